/*
 * Keeps the status-bar notifications in step with the pomodoro service, using one shared instance
 * that registers itself on the binder as a listener. A period start posts an ongoing countdown
 * with a progress bar. Each update re-posts it from the cached Builder with new progress and
 * sound. A period end replaces it with a finished notice whose presence, sound and vibration come
 * from the preferences. The countdown and the finished notice each have a fixed id, so every post
 * replaces the earlier one of its kind. mBuilder and counter are shared by the start and update
 * paths, so an update relies on a start having created the builder first.
 */
package com.lordavex.concentrato.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat.Builder;

import com.lordavex.concentrato.Constants;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.model.StateEnum;
import com.lordavex.concentrato.preferences.PreferenceHelper;
import com.lordavex.concentrato.preferences.PreferenceHelperFactory;
import com.lordavex.concentrato.service.PomodoroBinder;
import com.lordavex.concentrato.service.ServiceListener;
import com.lordavex.concentrato.util.Utils;

import junit.framework.Assert;

/*
Singleton class
 */
public class DefaultNotificationHandler implements ServiceListener, NotificationHandler {
    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments, so
     * the binder, context and preferences from that first call stay in use.
     */
    private static DefaultNotificationHandler notificationHandlerInstance = null;

    private final PomodoroBinder mService;

    private final Context mContext;
    private NotificationManager mNotificationManager;
    private Builder mBuilder;
    private final PreferenceHelper mPrefs;
    private final Uri TICKING_SOUND_URI;


    /**
     * Fixed ids; every countdown post reuses TIMER_RUNNING, so the notification updates in place.
     */
    enum Notifications {
        TIMER_RUNNING(1977),
        TIMER_FINISHED(1981),
        ;
        private int num;
        Notifications(int in) {
            num=in;
        }
        public int getID() { return num; }
    }

    public static DefaultNotificationHandler getInstance(PomodoroBinder service, Context context, PreferenceHelper prefs) {
        if(notificationHandlerInstance == null) {
            notificationHandlerInstance = new DefaultNotificationHandler(service, context, prefs);
        }

        return notificationHandlerInstance;
    }

    /**
     * The PreferenceHelper built here is only used if no instance exists yet.
     */
    public static DefaultNotificationHandler getInstance(PomodoroBinder service, Context context) {
        return getInstance(service, context, new PreferenceHelperFactory().getInstance(context));
    }

    /**
     * The binder and context are checked for null; prefs is not checked and is first read when a
     * notification is built.
     */
    private DefaultNotificationHandler(PomodoroBinder service, Context context, PreferenceHelper prefs) {
        if(service == null) {
            throw new NullPointerException("Passed binder was null");
        }

        mService = service;

        if(context == null) {
            throw new NullPointerException("Passed context was null");
        }
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Registering in the constructor means events start arriving as soon as the instance
        // exists; onServiceBeingDestroyed undoes it.
        mService.registerListener(this);

        mPrefs = prefs;

        // The sound URI is the app's resource path followed by the raw resource id.
        TICKING_SOUND_URI = Uri.parse(Constants.resourcePath(mContext) + R.raw.ticking_sound);
    }

    /*
    Service Listener methods
     */
    @Override
    public void onPeriodStarted() {
        // Clears any leftover finished notice before posting the new countdown.
        mNotificationManager.cancel(Notifications.TIMER_FINISHED.getID());
        generateCountdownNotification();
    }

    public void onUpdate() {
        // Only a running period refreshes the countdown.
        if(mService != null && mService.isRunning()) {
            updateCountdownNotification();
        }
    }

    public void onPeriodStopped() {
        // Removes every notification the app has posted, including the countdown.
        mNotificationManager.cancelAll();
    }

    public void onPeriodEnded() {
        generateFinishedNotification();
    }

    public void onServiceBeingDestroyed() {
        mService.unRegisterListener(this);
    }

    /**
     * Generates a progress bar notification. Will generate either a work
     * countdown or a break countdown depending on the current service state
     */
    private void generateCountdownNotification() {
        // A new builder for each period, kept in mBuilder so that updates only change progress and
        // sound without rebuilding the text.
        mBuilder = new Builder(mContext);
        mBuilder.setOngoing(true);

        // For any other state, only the ongoing flag and the progress are set.
        switch (mService.getState()) {
            case WORKING:
                mBuilder = workOngoingNotification(mBuilder);
                break;
            case BREAK:
            case LONG_BREAK:
                boolean longBreak = mService.isBreakLong();
                mBuilder = breakOngoingNotification(mBuilder,longBreak);
                break;
            default:
                break;
        }

        // Sets the starting progress before the first post.
        updateProgress(mBuilder);

        mNotificationManager.notify(Notifications.TIMER_RUNNING.getID(), mBuilder.build());
    }

    private Builder workOngoingNotification(Builder builder) {
        builder.setContentTitle(mContext.getString(R.string.notification_started_message_title)).
                setSmallIcon(R.drawable.concentrato_notification).
                setContentText(mContext.getString(R.string.notification_started_message_text,
                        Utils.formatTimePeriod(mContext.getResources(), mService.getPeriodLength(), false, true))).
                setVibrate(null);

        // CONTINUOUSLY resets the tick counter and, like ONCE, makes the first post tick; NEVER
        // keeps it silent.
        switch (mPrefs.getPlayTickingSound()) {
            case CONTINUOUSLY:
                counter = 0;
                // fall through
            case ONCE:
                builder.setSound(TICKING_SOUND_URI);
                break;
            case NEVER:
                builder.setSound(null);
                break;
        }

        // SINGLE_TOP makes a tap reuse the activity if it is already on top instead of stacking
        // another.
        final Intent intent = new Intent(mContext, PomodoroDroidActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        setNotificationIntent(builder, intent);

        return builder;
    }

    private Builder breakOngoingNotification(Builder builder, boolean longBreak) {
        // junit's assertTrue throws AssertionFailedError if the builder is null.
        Assert.assertTrue(builder != null);
        CharSequence startTime = Utils.formatTimePeriod(mContext.getResources(),
                mService.getPeriodLength(),
                false, /* not summarised */
                true /* use words */);
        final int titleId;
        final int textId;
        if (longBreak) {
            titleId = R.string.notification_long_break_started_title;
            textId = R.string.notification_long_break_started_text;
        } else {
            titleId = R.string.notification_break_started_title;
            textId = R.string.notification_break_started_text;
        }
        builder.setSmallIcon(R.drawable.concentrato_notification_break);
        builder.setContentTitle(mContext.getString(titleId)).
                setContentText(mContext.getString(textId, startTime)).
                setSound(null).
                setVibrate(null);

        final Intent intent = new Intent(mContext, BreakActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setNotificationIntent(builder, intent);

        return builder;
    }

    /**
     * Counts countdown updates since the last work start; only CONTINUOUS ticking reads it.
     */
    private int counter;
    private void updateCountdownNotification() {
        updateProgress(mBuilder);


        // Break countdowns keep the silent sound they were started with.
        if(mService.getState() == StateEnum.WORKING) {
            switch (mPrefs.getPlayTickingSound()) {
                case CONTINUOUSLY:
                    /* tick on every eighth update */
                    if(++counter % 8 == 0) {
                        mBuilder.setSound(TICKING_SOUND_URI);
                    } else {
                        mBuilder.setSound(null);
                    }
                    break;
                // ONCE already ticked on the first post, so later updates clear the sound; NEVER
                // needs no case because the start set no sound.
                case ONCE:
                    mBuilder.setSound(null);
                    break;
            }
        }

        mNotificationManager.notify(Notifications.TIMER_RUNNING.getID(), mBuilder.build());
    }

    private void updateProgress(Builder builder) {
        // Progress shows elapsed time: with a length of 1500 and 600 remaining, the bar stands at
        // 900 of 1500.
        int max = mService.getPeriodLength();
        int remaining = mService.getTimeRemaining();
        builder.setProgress(max, max - remaining, false);
    }


    private void generateFinishedNotification() {
        // The countdown is removed first, so a disabled preference below leaves no notification at
        // all.
        mNotificationManager.cancel(Notifications.TIMER_RUNNING.getID());

        Builder b = new Builder(mContext);
        b.setAutoCancel(true);

        // BREAK or LONG_BREAK means work has just ended and COMPLETED means the break has; WORKING
        // throws.
        switch (mService.getState()) {
            case WORKING:
                throw new IllegalStateException("Tried to generate a finished notation whilst in the WORKING state");
            case BREAK:
            case LONG_BREAK:
                // A disabled preference returns before anything is posted.
                if (!mPrefs.workNotificationEnabled()) {
                    //Do nothing
                    return;
                } else {
                    b = workFinishedNotification(b);
                }
                break;
            case COMPLETED:
                if (!mPrefs.breakNotificationEnabled()) {
                    return;
                } else {
                    b = breakFinishedNotification(b);
                }
                break;
        }


        mNotificationManager.notify(Notifications.TIMER_FINISHED.getID(), b.build());
    }

    private Builder workFinishedNotification(Builder builder) {
        // Lights are always on; vibration is added only when the preference asks for it.
        int defaults = Notification.DEFAULT_LIGHTS;
        if(mPrefs.vibrateOnWorkEnd()) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        builder.
                setContentTitle(mContext.getString(R.string.notification_finished_message_title)).
                setContentText(mContext.getString(R.string.notification_finished_message_text)).
                setDefaults(defaults).
                setSound(mPrefs.getWorkFinishedSoundUri()).
                setSmallIcon(R.drawable.concentrato_notification_break);

        // Tapping opens the break screen, where the break can be started.
        final Intent intent = new Intent(mContext, BreakActivity.class);


        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        setNotificationIntent(builder, intent);

        return builder;
    }

    private Builder breakFinishedNotification(Builder builder) {
        final int defaults;

        if(mPrefs.vibrateOnBreakEnd()) {
            defaults = Notification.DEFAULT_LIGHTS |
                    Notification.DEFAULT_VIBRATE;
        } else {
            defaults = Notification.DEFAULT_LIGHTS;
        }

        builder.
                setContentTitle(mContext.getString(R.string.notification_break_finished_title)).
                setContentText(mContext.getString(R.string.notification_break_finished_text)).
                setDefaults(defaults).
                setSound(mPrefs.getBreakFinishedSoundUri()).
                setSmallIcon(R.drawable.concentrato_notification);


        final Intent intent = new Intent(mContext, PomodoroDroidActivity.class);
        // CLEAR_TOP closes any activities above an existing PomodoroDroidActivity, unlike the
        // SINGLE_TOP intents used elsewhere.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setNotificationIntent(builder, intent);

        return builder;
    }

    private void setNotificationIntent(Builder builder, Intent intent) {
        // Every intent uses request code 0; FLAG_CANCEL_CURRENT cancels any matching PendingIntent
        // and creates a new one, so the latest intent is the one delivered.
        final PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);

    }



}
