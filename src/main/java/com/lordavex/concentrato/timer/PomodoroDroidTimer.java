/*
 * Wraps an Android CountDownTimer so callers receive ticks and the finish event through a Callback
 * instead of subclassing. The inner MCountDownTimer forwards each event to whatever callback is
 * current, which can be given at construction or later through setCallback. start and cancel
 * delegate to the inner timer.
 */
package com.lordavex.concentrato.timer;

import android.os.CountDownTimer;

public class PomodoroDroidTimer {
    private CountDownTimer mTimer;
    protected Callback mCallback;

    protected PomodoroDroidTimer() {}

    protected PomodoroDroidTimer(Callback callback,
                                 long millisInFuture,
                                 long countDownInterval) {
        this(millisInFuture, countDownInterval);
        setCallback(callback);
    }

    /**
     * Builds a timer with no callback; its events are dropped until setCallback supplies one.
     */
    protected PomodoroDroidTimer(long millisInFuture,
                                 long countDownInterval) {
        mTimer = new MCountDownTimer(millisInFuture, countDownInterval);
    }

    public void start() {
        mTimer.start();
    }


    public void cancel() {
        mTimer.cancel();
    }

    public interface Callback {
        public void onTick(long millisUntilFinished);
        public void onFinish();
    }

    private final class MCountDownTimer extends CountDownTimer {
        public MCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Null checks let the timer run with no callback set; such events are discarded.
            if (mCallback != null) {
                mCallback.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (mCallback != null) {
                mCallback.onFinish();
            }
        }

    }

    /**
     * Null is ignored, so once a callback is set it cannot be cleared, only replaced.
     */
    public final void setCallback(Callback callback) {
        if (callback != null) {
            mCallback = callback;
        }
    }
}
