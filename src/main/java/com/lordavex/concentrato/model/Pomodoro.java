package com.lordavex.concentrato.model;

/**
 * The Pomodoro interface
 */
public interface Pomodoro {

	/**
	 * In DefaultPomodoro these three throw IllegalStateException when the current state forbids
	 * the step.
	 */
	void startPeriod();

	void stopPeriod();

    void completePeriod();

	boolean hasCompleted();

    boolean isRunning();

	boolean isBreakLong();

	StateEnum getState();

    /**
     * The name of this period. An empty String for unnamed periods
     */
	String getName();

	int getWorkingPeriodLength();

	/**
	 * Returns a new Pomodoro instance which represents the next Pomodoro, taking into account the
	 * long break configuration option. The existing instance will not change.
	 * @param longBreakFrequency The number of working periods for each long break.
	 * @return A new instance representing the next Pomodoro in the series.
	 */
	Pomodoro getNextInstance(String name, int longBreakFrequency, int workingPeriodLength);

	/**
	 * DefaultPomodoro returns a new instance and leaves the receiver unchanged, so callers must
	 * use the return value.
	 */
	Pomodoro setName(String name);
}
