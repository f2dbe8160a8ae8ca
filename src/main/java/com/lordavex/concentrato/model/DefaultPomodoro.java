/*
 * One pomodoro with a name, a cycle count, a working-period length and a PomodoroState.
 * startPeriod, stopPeriod and completePeriod swap in whatever state the current one returns, so
 * the state classes decide which call order is legal. The long-break flag is fixed when the object
 * is built and carried through every state, and the next pomodoro is always a new object.
 */
package com.lordavex.concentrato.model;

import com.lordavex.concentrato.model.state.InitialState;
import com.lordavex.concentrato.model.state.PomodoroState;

import junit.framework.Assert;

/**
 * An incrementable bean class representing a "working period" and its status
 */
public class DefaultPomodoro implements Pomodoro {
	private String mName;
	private PomodoroState mState;
	/**
	 * Place in the long-break cycle: it starts at 1 and resets to 0 on the long-break pomodoro.
	 */
	private int mCount;
	private int mWorkingPeriodLength;

	private DefaultPomodoro(String name, int count, boolean isLongBreak, int workingPeriodLength) {
		// junit's assertTrue throws AssertionFailedError, so a null name fails here.
		Assert.assertTrue(name != null);
		mName = name;
		mState = InitialState.getInstance(isLongBreak);
		mCount = count;
		mWorkingPeriodLength = workingPeriodLength;
	}

	private DefaultPomodoro(String name, int count, boolean isLongBreak, int workingPeriodLength, PomodoroState state){
		this(name, count, isLongBreak, workingPeriodLength);
		Assert.assertTrue(state != null);
		mState = state;
	}

	public static DefaultPomodoro getInitialInstance(int longBreakFrequency, int workingPeriodLength) {
		return getInitialInstance("", longBreakFrequency, workingPeriodLength);
	}

	public static DefaultPomodoro getInitialInstance(String name, int longBreakFrequency, int workingPeriodLength){
		if(longBreakFrequency < 1){
			throw new IllegalArgumentException("Can't have a longBreakFrequency less than 1!");
		}
		if(longBreakFrequency == 1){
			return new DefaultPomodoro(name, 1, true, workingPeriodLength);
		}
		return new DefaultPomodoro(name, 1, false, workingPeriodLength);
	}

	@Override
	public DefaultPomodoro getNextInstance(String name, int longBreakFrequency, int workingPeriodLength){
		// Example with longBreakFrequency 4: counts go 1, 2, 3 with short breaks, then the
		// pomodoro after count 3 gets count 0 and a long break, and the cycle restarts at 1.
		if(mCount < longBreakFrequency - 1){
			return new DefaultPomodoro(name, mCount + 1, false, workingPeriodLength);
		}else{ // mCount >= longBreakFrequency - 1
			// It is time for a long break
			return new DefaultPomodoro(name, 0, true, workingPeriodLength);
		}

	}

	@Override
	public Pomodoro setName(String name){
		// The copy shares the current state object. Every transition returns a new state, so later
		// calls on either pomodoro don't affect the other.
		return new DefaultPomodoro(name, mCount, mState.isBreakLong(), mWorkingPeriodLength, mState);
	}

	@Override
	public void startPeriod() {
		// If the transition throws, the assignment is skipped and the old state stays.
		mState = mState.start();
	}

	@Override
	public void stopPeriod() {
		mState = mState.stop();
	}

	@Override
	public void completePeriod() {
		mState = mState.finish();
	}

	@Override
	public StateEnum getState() {
		return mState.getState();
	}

	@Override
	public boolean isRunning(){
		return mState.isRunning();
	}

	/* (non-Javadoc)
	 * @see com.lordavex.concentrato.model.Pomodoro#getName()
	 */
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public boolean isBreakLong() {
		return mState.isBreakLong();
	}

	/* (non-Javadoc)
	 * @see com.lordavex.concentrato.model.Pomodoro#hasCompleted()
	 */
	@Override
	public boolean hasCompleted(){
		switch(mState.getState()){
		case COMPLETED:
			return true;
		default:
			return false;
		}
	}

	@Override
	public int getWorkingPeriodLength() {
		return mWorkingPeriodLength;
	}

}
