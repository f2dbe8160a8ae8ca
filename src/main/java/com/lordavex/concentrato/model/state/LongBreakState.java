/*
 * Break state with the long-break flag set. It inherits stop and finish from BreakState and still
 * reports BREAK rather than LONG_BREAK.
 */
package com.lordavex.concentrato.model.state;

import com.lordavex.concentrato.model.StateEnum;

public class LongBreakState extends BreakState {

	public LongBreakState() {
		super(true);
	}

	@Override
	public PomodoroState start() {
		throw new IllegalStateException("Cannot start() from LongBreakStatus");
	}

	@Override
	public StateEnum getState() {
		return StateEnum.BREAK;
	}

}
