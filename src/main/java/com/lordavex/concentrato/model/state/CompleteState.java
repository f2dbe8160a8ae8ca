/*
 * Terminal state that reports COMPLETED and is not running. Every transition throws
 * IllegalStateException, so a finished pomodoro cannot be restarted and a new one must be built,
 * for example with getNextInstance.
 */
package com.lordavex.concentrato.model.state;

import com.lordavex.concentrato.model.StateEnum;

public class CompleteState extends AbstractPomodoroState implements PomodoroState {

	/**
	 * The flag is kept so isBreakLong still answers after completion.
	 */
	public CompleteState(boolean isLongBreak){
		super(isLongBreak);
	}

	@Override
	public PomodoroState start() {
		throw new IllegalStateException("Cannot start() on CompleteStatus");
	}

	@Override
	public PomodoroState stop() {
		throw new IllegalStateException("Cannot stop() on CompleteStatus");
	}

	@Override
	public PomodoroState finish() {
		throw new IllegalStateException("Cannot finish() on CompleteStatus");
	}

	@Override
	public StateEnum getState() {
		return StateEnum.COMPLETED;
	}

	@Override
	public boolean isRunning(){
		return false;
	}

}
