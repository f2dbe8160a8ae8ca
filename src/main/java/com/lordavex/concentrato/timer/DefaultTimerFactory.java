/*
 * The factory the service falls back on when an intent supplies none; it builds a plain
 * PomodoroDroidTimer with the given arguments.
 */
package com.lordavex.concentrato.timer;

public class DefaultTimerFactory implements TimerFactory {
    @Override
    public PomodoroDroidTimer newInstance(PomodoroDroidTimer.Callback callback,
                                          long millisInFuture,
                                          long countDownInterval) {
        return new PomodoroDroidTimer(callback, millisInFuture, countDownInterval);
    }
}
