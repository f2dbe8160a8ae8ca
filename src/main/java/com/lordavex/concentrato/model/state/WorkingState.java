/*
 * Running work period. stop goes back to an idle InitialState, finish moves on to
 * BeforeBreakState, and start throws; the long-break flag is passed along either way.
 */
package com.lordavex.concentrato.model.state;

import com.lordavex.concentrato.model.StateEnum;

public class WorkingState extends AbstractPomodoroState implements PomodoroState {

	public WorkingState(boolean isLongBreak) {
		super(isLongBreak);
	}

	@Override
	public PomodoroState start() {
		throw new IllegalStateException("Cannot start() from InitialStatus");
	}

	@Override
	public PomodoroState stop() {
		return new InitialState(isLongBreak);
	}

	@Override
	public PomodoroState finish() {
		return new BeforeBreakState(isLongBreak);
	}

	@Override
	public StateEnum getState() {
		return StateEnum.WORKING;
	}

	@Override
	public boolean isRunning(){
		return true;
	}
}
