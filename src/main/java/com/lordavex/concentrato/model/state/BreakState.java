/*
 * Running break state. start throws, while stop and finish both end the pomodoro in a completed
 * state that keeps the long-break flag.
 */
package com.lordavex.concentrato.model.state;

import com.lordavex.concentrato.model.StateEnum;

public class BreakState extends AbstractPomodoroState implements PomodoroState {
	public BreakState(){
		super(false);
	}

	/**
	 * Package-private so LongBreakState can pass true. The public constructor always marks a short
	 * break.
	 */
	BreakState(boolean isLongBreak) {
		super(isLongBreak);
	}

	@Override
	public PomodoroState start() {
		throw new IllegalStateException("Cannot start() from BreakStatus");
	}

	@Override
	public PomodoroState stop() {
		return new CompleteState(isLongBreak);
	}

	@Override
	public PomodoroState finish() {
		return new CompleteState(isLongBreak);
	}

	@Override
	public StateEnum getState() {
		return StateEnum.BREAK;
	}

	@Override
	public boolean isRunning(){
		return true;
	}

}
