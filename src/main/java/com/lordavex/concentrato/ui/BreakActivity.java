/*
 * Shows the break between work periods and lets the user start it, watch its countdown, skip it,
 * or leave once it has ended. It binds to PomodoroService in onStart and unbinds in onStop.
 * mListener is registered while the activity is resumed and again right after the connection
 * arrives. The listener's callbacks set mStarted and mFinished and redraw through updateViews.
 * Those two flags decide what a click or Back does, and they survive recreation through the saved
 * instance state.
 */
package com.lordavex.concentrato.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lordavex.concentrato.R;
import com.lordavex.concentrato.model.StateEnum;
import com.lordavex.concentrato.preferences.PreferenceHelper;
import com.lordavex.concentrato.preferences.PreferenceHelperFactory;
import com.lordavex.concentrato.service.PomodoroService;
import com.lordavex.concentrato.service.ServiceListener;
import com.lordavex.concentrato.util.Utils;

/**
 * The Activity for breaks between work periods
 */
public class BreakActivity extends Activity implements ServiceConnection
{
    @InjectView(R.id.break_action_text_view) TextView mBreakActionTextView;
    @InjectView(R.id.break_progress_bar) ProgressBar mProgressBar;
    @InjectView(R.id.break_message_text_view) TextView mBreakMessageTextView;
    @InjectView(R.id.break_image_view) ImageView mBreakImageView;
    @InjectView(R.id.break_skip_btn) Button mSkipBtn;

    /**
     * Null while unbound; set in onServiceConnected and cleared in onStop.
     */
    private PomodoroService.ServiceBinder mService;
    /**
     * Is the current break finished?
     */
    private boolean mFinished = false;
    /**
     * Have we started the pomodoro timer?
     */
    private boolean mStarted = false;
    private PreferenceHelper mPreferences;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_break);
        ButterKnife.inject(this);

        // SRC_IN paints the progress drawable white while keeping its shape from the drawable's
        // alpha.
        mProgressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // A fresh launch starts with both flags false; a recreated activity restores them so the
        // screen matches how far the break has gone.
        if (savedInstanceState != null) {
            mStarted = savedInstanceState.getBoolean("started");
            mFinished = savedInstanceState.getBoolean("finished");
        } else {
            mStarted = false;
            mFinished = false;
        }

        // Only the finished layout can be drawn here, because the started layout reads the period
        // length and time remaining from mService, which is not bound until later.
        if (mFinished) {
            updateViews(mStarted, mFinished);
        }

        // Must exist before onServiceConnected, which reads the long break frequency from it.
        mPreferences = new PreferenceHelperFactory().getInstance(this);
    }


    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", mStarted);
        outState.putBoolean("finished", mFinished);
    }

    @Override protected void onStart()
    {
        super.onStart();

        // BIND_AUTO_CREATE creates the service if needed; a refused bind is treated as fatal.
        if (mService == null) {
            boolean success = bindService(new Intent(this, PomodoroService.class), this, Context.BIND_AUTO_CREATE);

            if (!success) {
                throw new RuntimeException("Unable to bind to the app's service!");
            }
        }
    }

    @Override protected void onResume()
    {
        super.onResume();
        // On the first resume mService is usually still null, so onServiceConnected registers the
        // listener instead.
        if (mService != null) {
            mService.registerListener(mListener);
        }
    }

    @Override protected void onPause()
    {
        super.onPause();

        // Stops UI callbacks while paused; the binding itself is kept until onStop.
        if (mService != null) {
            mService.unRegisterListener(mListener);
        }
    }

    @Override protected void onStop()
    {
        // Nulling mService after unbinding lets the next onStart bind again; super.onStop runs
        // last.
        if (mService != null) {
            unbindService(this);
            mService = null;
        }

        super.onStop();
    }

    @OnClick(R.id.break_action_text_view) public void clickText()
    {
        /* the text view does the same as the icon */
        clickIcon();
    }

    @OnClick(R.id.break_image_view) public void clickIcon()
    {
        // Not started and not finished starts the break, finished closes the screen, and started
        // but still running does nothing.
        if (!mStarted && !mFinished) {
            /* we haven't started yet, we're expecting to start the pomodoro timer */
            startBreak();
        } else if (mFinished) {
            finish();
        }
    }

    private void startBreak()
    {
        if (mService == null) {
            Log.e("PomodoroDroid.BreakActivity", "Trying to start break, but service isn't bound");
            return;
        }

        // Starting is only accepted while the service is in BREAK; any other state throws.
        if (mService.getState() != StateEnum.BREAK) {
            throw new IllegalStateException("The current Pomodoro isn't in the BREAK state!");
        }

        if (!mFinished) {
            mService.start();
        } else {
            finish();
        }
    }

    @OnClick(R.id.break_skip_btn)
    public void skipBreak()
    {
        // Does nothing while unbound or after the break has ended; otherwise it stops the
        // service's period and closes the screen.
        if (mService != null) {
            if (!mFinished) {
                mService.stop();
                this.finish();
            }
        }
    }

    @Override public void onBackPressed()
    {
        // Before the end, Back shows a toast that depends on whether the countdown began, then
        // acts like skip. After the end, it clears the app's notifications and closes.
        if (!mFinished) {
            final Toast toast;
            if (mStarted) {
                toast = Toast.makeText(this, getString(R.string.toast_exit_early), Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(this, getString(R.string.toast_exit_now), Toast.LENGTH_SHORT);
            }
            toast.show();
            skipBreak();
        } else {
            // cancelAll removes every notification this app has posted, including the
            // finished-break notice.
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            this.finish();
        }
    }

    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        mService = (PomodoroService.ServiceBinder) service;
        // The connection can arrive after onResume, which skipped registering while mService was
        // null.
        mService.registerListener(mListener);
        // Replays what the activity missed while unbound, in order: started, then ended if the
        // state is COMPLETED, then an update so the progress shows the current time.
        if (mService.isRunning()) {
            /* the service is already running, so replay the start callback */
            mListener.onPeriodStarted();
        }

        // A long break gets its own background and a message built from the long break frequency.
        if (mService.isBreakLong()) {
            getWindow().setBackgroundDrawableResource(R.drawable.break_background_long);
            mBreakMessageTextView.setText(getString(R.string.break_message_text_long, mPreferences.getLongBreakFrequency()));
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.break_background_short);
            mBreakMessageTextView.setText(R.string.break_message_text_short);
        }

        if (mService.getState() == StateEnum.COMPLETED) {
            mListener.onPeriodEnded();
        }

        // Redraws the progress only if the replay above set mStarted.
        mListener.onUpdate();

    }

    /**
     * Only logged; mService keeps the old binder until onStop clears it.
     */
    @Override public void onServiceDisconnected(ComponentName name)
    {
        Log.e("PomodoroDroid.BreakActivity", "Service has been disconnected!");
    }

    /**
     * Each callback sets the flags before redrawing, so updateViews and later clicks see the same
     * state.
     */
    private ServiceListener mListener = new ServiceListener() {
        @Override public void onPeriodStarted()
        {
            mStarted = true;
            mFinished = false;
            updateViews(mStarted, mFinished);
        }

        @Override public void onUpdate()
        {
            // Updates that arrive before the break starts are ignored, which keeps the pre-start
            // layout.
            if (mStarted) {
                updateViews(mStarted, mFinished);
            }
        }

        @Override public void onPeriodStopped()
        {
            // A stop closes the screen, whether it came from skipBreak or from elsewhere.
            finish();
        }

        @Override public void onPeriodEnded()
        {
            mFinished = true;
            updateViews(mStarted, mFinished);
        }

        @Override public void onServiceBeingDestroyed()
        {
            // Unregisters the listener but keeps mService; onStop still unbinds.
            mService.unRegisterListener(mListener);
        }
    };

    private void updateViews(boolean started, boolean finished)
    {
        // finished takes priority over started; with neither set, nothing changes and the layout
        // keeps its initial views.
        if (finished) {
            mProgressBar.setVisibility(View.GONE);
            mBreakMessageTextView.setText(R.string.break_motivator);
            mBreakActionTextView.setText(R.string.break_replay_text);
            // After the end only the text stays clickable, and clickText routes through clickIcon,
            // which then finishes the activity.
            mBreakActionTextView.setClickable(true);
            mBreakImageView.setClickable(false);
            mSkipBtn.setVisibility(View.GONE); /* hide the skip button */
        } else if (started) {
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // The max is the period length; the progress below counts elapsed time against it.
            if (mProgressBar.getMax() != mService.getPeriodLength()) {
                mProgressBar.setMax(mService.getPeriodLength());
            }
            mBreakActionTextView.setClickable(false);
            mBreakImageView.setClickable(false);
            updateProgressAndText(mService.getTimeRemaining());
        }
    }

    private void updateProgressAndText(long timeRemaining)
    {
        /*  we add on a minute, so that if we round to the nearest
         * minute, we get that number - rather than one less
         */
        long remainingWithRoundUpForDisplay = DateUtils.MINUTE_IN_MILLIS + timeRemaining - 1L;
        // Adding a minute less one millisecond turns 60,000 ms into 119,999 and 60,001 ms into
        // 120,000, so the shown minute changes exactly on whole minutes.
        mBreakActionTextView.setText(Utils.formatTimePeriod(getResources(),remainingWithRoundUpForDisplay ,false, false));
        // Example: with a max of 300,000 and 120,000 remaining, the bar sits at 180,000.
        // safeLongToInt converts the remaining time to the int that setProgress takes.
        mProgressBar.setProgress(mProgressBar.getMax() - Utils.safeLongToInt(timeRemaining));
    }

}
