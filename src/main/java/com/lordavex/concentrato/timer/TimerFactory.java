/*
 * Creates timers for the service, which can take a replacement factory from an intent.
 */
package com.lordavex.concentrato.timer;

public interface TimerFactory {
    PomodoroDroidTimer newInstance(
            PomodoroDroidTimer.Callback callback,
            long millisInFuture,
            long countDownInterval);
}
