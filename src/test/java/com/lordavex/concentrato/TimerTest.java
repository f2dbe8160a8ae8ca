/*
 * Tests the pomodoro timer end to end. The round button on the main screen starts and stops
 * PomodoroService's countdown, and advance moves the looper clock to fire ticks. The tests read
 * the time text, the circular progress drawn to a canvas, the ongoing and finished notifications,
 * and the break screen that the end of work opens. A pomodoro is stored once its break is over,
 * skipped or left, and every fourth period gets a long break. The binder and the bindings are also
 * checked across service and activity teardown.
 */
package com.lordavex.concentrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordavex.concentrato.providers.PomodoroDroidContract;
import com.lordavex.concentrato.service.PomodoroBinder;
import com.lordavex.concentrato.service.PomodoroService;
import com.lordavex.concentrato.ui.BreakActivity;
import com.lordavex.concentrato.ui.PomodoroDroidActivity;
import com.lordavex.concentrato.ui.views.CustomViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2 to 6 and 15: the timer, the break screen and the notifications. */
public class TimerTest extends AppTestCase {
    /**
     * Notification ids that notification() looks up: one for the running timer, and one for a
     * finished work period or break.
     */
    private static final int RUNNING = 1977;
    private static final int FINISHED = 1981;

    private PomodoroDroidActivity main;

    private String timeText() {
        return ((TextView) main.findViewById(R.id.timer_time_text_view)).getText().toString();
    }

    private View roundButton() {
        return main.findViewById(R.id.text_round_button);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * The view draws arcs, and arc 1's sweep over 360 degrees is the share of time left; for
     * example, 24 of 25 minutes gives 0.96.
     */
    private float drawnProgress() {
        Canvas canvas = new Canvas();
        main.findViewById(R.id.circular_progress_view).draw(canvas);
        return shadowOf(canvas).getDrawnArc(1).sweepAngle / 360;
    }

    private boolean pagerTakesTouches() {
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
        // A fresh ACTION_DOWN at (10, 10). CustomViewPager returns false without passing it on
        // while paging is off.
        long now = SystemClock.uptimeMillis();
        return pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void aClickStartsTheCountdownAndLocksNavigation() {
        main = startMain();
        assertEquals(1f, drawnProgress(), 0f);
        roundButton().performClick();
        // One minute into the default 25, the text reads 24:00 and the action bar hides. The pager
        // stays on the timer page and ignores touches, and the ongoing notification counts elapsed
        // milliseconds out of 1500000.
        advance(Duration.ofMinutes(1));

        assertEquals("24:00", timeText());
        assertEquals(24f / 25, drawnProgress(), 0.01f);
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(1, ((CustomViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(pagerTakesTouches());
        Notification ongoing = notification(RUNNING);
        assertEquals(1500000, ongoing.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(60000, ongoing.extras.getInt(Notification.EXTRA_PROGRESS), 1000);

        // A second click while the timer runs only shows a toast and leaves the time as it was.
        roundButton().performClick();
        assertEquals(app.getString(R.string.toast_text_already_running), ShadowToast.getTextOfLatestToast());
        assertEquals("24:00", timeText());
    }

    @Test
    public void aLongClickStopsAndBringsNavigationBack() {
        main = startMain();
        // While the timer is idle, a long click does nothing and is not consumed.
        assertFalse(roundButton().performLongClick());
        roundButton().performClick();
        advance(Duration.ofMinutes(2));

        // While running, the long click is consumed and resets the timer to 25:00. It also shows
        // the action bar, frees the pager and removes the ongoing notification.
        assertTrue(roundButton().performLongClick());
        settle();
        assertEquals("25:00", timeText());
        assertTrue(main.getSupportActionBar().isShowing());
        assertTrue(pagerTakesTouches());
        assertNull(notification(RUNNING));
    }

    @Test
    public void theEndOfWorkNotifiesAndOpensTheBreakScreen() {
        main = startMain();
        BreakActivity breakScreen = workThenOpenBreak(main);
        Notification finished = notification(FINISHED);
        assertNotNull(finished);
        assertEquals(app.getString(R.string.notification_finished_message_title),
                finished.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification(RUNNING));
        breakScreen.findViewById(R.id.break_skip_btn).performClick();
        settle();

        // The work-end notification preference is turned off and old notifications are cleared, so
        // the second period must post none. commit writes synchronously before that run.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_timer_notification_work_end_enabled), false).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        workThenOpenBreak(main);
        assertNull(notification(FINISHED));
    }

    @Test
    public void theBreakRunsToItsEndAndThePomodoroIsStored() {
        main = startMain();
        BreakActivity breakScreen = workThenOpenBreak(main);
        TextView message = (TextView) breakScreen.findViewById(R.id.break_message_text_view);
        assertEquals(app.getString(R.string.break_message_text_short), message.getText().toString());

        // Clicking the image starts the short break. Two minutes in, the bar shows 120000 of
        // 300000 ms, and nothing is stored yet.
        breakScreen.findViewById(R.id.break_image_view).performClick();
        advance(Duration.ofMinutes(2));
        ProgressBar progress = (ProgressBar) breakScreen.findViewById(R.id.break_progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(300000, progress.getMax());
        assertEquals(120000, progress.getProgress(), 1000);
        assertEquals(0, storedPomodori().getCount());

        // Three more minutes end the five-minute break. The texts switch to the motivator and the
        // replay prompt, and the finished notification now carries the break title.
        advance(Duration.ofMinutes(3));
        TextView action = (TextView) breakScreen.findViewById(R.id.break_action_text_view);
        assertEquals(app.getString(R.string.break_motivator), message.getText().toString());
        assertEquals(app.getString(R.string.break_replay_text), action.getText().toString());
        assertEquals(app.getString(R.string.notification_break_finished_title),
                notification(FINISHED).extras.getString(Notification.EXTRA_TITLE));
        action.performClick();
        assertTrue(breakScreen.isFinishing());
        // Opening the break screen again with a bare intent and clicking its action also just
        // finishes it. The one stored pomodoro has the full 25 minutes and an empty task name,
        // since no task exists in this test.
        BreakActivity reopened = start(BreakActivity.class, new Intent(app, BreakActivity.class));
        reopened.findViewById(R.id.break_action_text_view).performClick();
        assertTrue(reopened.isFinishing());

        Cursor stored = storedPomodori();
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals(1500000, stored.getLong(stored.getColumnIndexOrThrow("length")));
        assertEquals("", stored.getString(stored.getColumnIndexOrThrow("taskname")));
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void skippingOrLeavingTheBreakStoresThePomodoro() {
        main = startMain();
        BreakActivity breakScreen = workThenOpenBreak(main);
        breakScreen.findViewById(R.id.break_image_view).performClick();
        advance(Duration.ofMinutes(1));
        breakScreen.findViewById(R.id.break_skip_btn).performClick();
        settle();
        assertTrue(breakScreen.isFinishing());
        assertEquals(1, storedPomodori().getCount());

        breakScreen = workThenOpenBreak(main);
        // Back during the break also finishes it, with the exit toast, and stores the second
        // pomodoro.
        breakScreen.onBackPressed();
        settle();
        assertEquals(app.getString(R.string.toast_exit_now), ShadowToast.getTextOfLatestToast());
        assertTrue(breakScreen.isFinishing());
        assertEquals(2, storedPomodori().getCount());
    }

    @Test
    public void theFourthPeriodIsFollowedByALongBreak() {
        main = startMain();
        // Periods 1 to 3 end in short breaks, each skipped. The fourth period shows the long break
        // message with 4 and a 900000 ms bar.
        for (int period = 1; period < 4; period++) {
            BreakActivity breakScreen = workThenOpenBreak(main);
            assertEquals(app.getString(R.string.break_message_text_short),
                    ((TextView) breakScreen.findViewById(R.id.break_message_text_view)).getText().toString());
            breakScreen.findViewById(R.id.break_skip_btn).performClick();
            settle();
        }
        BreakActivity longBreak = workThenOpenBreak(main);
        assertEquals(app.getString(R.string.break_message_text_long, 4),
                ((TextView) longBreak.findViewById(R.id.break_message_text_view)).getText().toString());
        longBreak.findViewById(R.id.break_image_view).performClick();
        settle();
        assertEquals(900000, ((ProgressBar) longBreak.findViewById(R.id.break_progress_bar)).getMax());
    }

    @Test
    public void aNewWorkingTimeShowsWhileTheTimerIsIdle() {
        main = startMain();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_key_timer_working_time), 30).commit();
        // The new value is picked up from the preferences while the timer is idle, with no restart
        // of the activity.
        settle();
        assertEquals("30:00", timeText());
    }

    @Test
    public void theTimerPageUnbindsOnDestroyEvenAfterLosingTheService() {
        ActivityController<PomodoroDroidActivity> controller =
                Robolectric.buildActivity(PomodoroDroidActivity.class, new Intent(app, PomodoroDroidActivity.class)).setup();
        settle();
        // The connection is told the service disconnected before the activity is destroyed, and
        // destroy must still unbind it.
        controller.pause().stop();
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(app, PomodoroService.class));
        controller.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aDestroyedServiceStopsItsTimer() {
        // The binder is driven directly, with no activity. After the service is destroyed, another
        // minute passes, but the time left stays near 1440000 ms (24 minutes) because the
        // countdown stopped.
        PomodoroBinder binder = (PomodoroBinder) serviceController.get().onBind(new Intent(app, PomodoroService.class));
        binder.start();
        advance(Duration.ofMinutes(1));
        serviceController.destroy();
        advance(Duration.ofMinutes(1));
        assertEquals(1440000, binder.getTimeRemaining(), 1000);
    }

    /**
     * The binder throws IllegalStateException when stop comes before any start.
     */
    @Test(expected = IllegalStateException.class)
    public void stopBeforeAnyStartIsRefused() {
        ((PomodoroBinder) serviceController.get().onBind(new Intent(app, PomodoroService.class))).stop();
    }

    /**
     * Returns every stored pomodoro through the pomodori view, which also carries a taskname
     * column.
     */
    private Cursor storedPomodori() {
        return app.getContentResolver().query(PomodoroDroidContract.PomodoriView.CONTENT_URI,
                null, null, null, null);
    }
}
