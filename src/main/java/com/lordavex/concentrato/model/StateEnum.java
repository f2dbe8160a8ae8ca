/*
 * Pomodoro phases, each with its display text. toString returns that text, so LONG_BREAK prints
 * with a space.
 */
package com.lordavex.concentrato.model;

public enum StateEnum {
	WORKING("WORKING"),
	BREAK("BREAK"),
	LONG_BREAK("LONG BREAK"),
	COMPLETED("COMPLETED");

	private String stringRepresentation;

	private StateEnum(String string) {
		stringRepresentation = string;
	}

	@Override
	public String toString(){
		return stringRepresentation;
	}
}
