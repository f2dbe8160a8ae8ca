/*
 * Transitions return the next state object, which the caller must keep. Each shown implementation
 * throws IllegalStateException for the transitions it forbids.
 */
package com.lordavex.concentrato.model.state;

import com.lordavex.concentrato.model.StateEnum;

public interface PomodoroState {

	public abstract PomodoroState start();

	public abstract PomodoroState stop();

	public abstract PomodoroState finish();

	public abstract StateEnum getState();

	public abstract boolean isRunning();

	public abstract boolean isBreakLong();

}
