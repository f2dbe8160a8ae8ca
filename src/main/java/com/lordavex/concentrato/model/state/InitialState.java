/*
 * Idle state a pomodoro starts in. It reports WORKING but is not running, and only start is
 * allowed: it moves to a WorkingState that keeps the long-break flag, while stop and finish throw.
 */
package com.lordavex.concentrato.model.state;

import com.lordavex.concentrato.model.StateEnum;

public class InitialState extends AbstractPomodoroState implements PomodoroState {

	public InitialState(){
		super(false);
	}
	public InitialState(boolean longBreak) {
		super(longBreak);
	}

	/**
	 * Returns a fresh object on each call; DefaultPomodoro uses it to build its first state.
	 */
	public static PomodoroState getInstance(boolean longBreak) {
		return new InitialState(longBreak);
	}

	@Override
	public PomodoroState start() {
		return new WorkingState(isLongBreak);
	}

	@Override
	public PomodoroState stop() {
		throw new IllegalStateException("Cannot stop() from InitialStatus");
	}

	@Override
	public PomodoroState finish() {
		throw new IllegalStateException("Cannot finish() from InitialStatus");
	}

	@Override
	public StateEnum getState() {
		return StateEnum.WORKING;
	}

	@Override
	public boolean isRunning(){
		return false;
	}

}
