/*
 * State after a working period finishes and before its break begins; it reports BREAK but is not
 * running. start picks the long or short break state from the carried flag, stop skips straight to
 * completed, and finish throws.
 */
package com.lordavex.concentrato.model.state;

import com.lordavex.concentrato.model.StateEnum;

public class BeforeBreakState extends AbstractPomodoroState implements PomodoroState {

	public BeforeBreakState(boolean isLongBreak){
		super(isLongBreak);
	}

	@Override
	public PomodoroState start() {
		return isLongBreak ? new LongBreakState() : new BreakState();
	}

	@Override
	public PomodoroState stop() {
		return new CompleteState(isLongBreak);
	}

	@Override
	public PomodoroState finish() {
		throw new IllegalStateException("Cannot stop() from BeforeBreakStatus");
	}

	@Override
	public StateEnum getState() {
				return StateEnum.BREAK;
	}

	@Override
	public boolean isRunning(){
		return false;
	}

}
