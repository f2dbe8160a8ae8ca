/*
 * Defines the operations a bound client uses to control the pomodoro service: registering
 * listeners, starting and stopping periods, and reading remaining time, period length and state.
 */
package com.lordavex.concentrato.service;

import com.lordavex.concentrato.model.StateEnum;

public interface PomodoroBinder {

    public void registerListener(ServiceListener listener);

    public void unRegisterListener(ServiceListener listener);

    public int getTimeRemaining();

    public boolean isRunning();

    public void start();

    public void stop();

    public int getPeriodLength();

    public void setName(String name);

    public StateEnum getState();

    public boolean isBreakLong();

}
