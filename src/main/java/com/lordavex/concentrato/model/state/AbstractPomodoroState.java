/*
 * Base state that stores whether the current pomodoro ends in a long break and answers isBreakLong
 * from it.
 */
package com.lordavex.concentrato.model.state;

public abstract class AbstractPomodoroState implements PomodoroState {

	protected boolean isLongBreak;

	public AbstractPomodoroState(boolean isLongBreak){
		this.isLongBreak = isLongBreak;
	}

	@Override
	public boolean isBreakLong() {
		return isLongBreak;
	}

}
