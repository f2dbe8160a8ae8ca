/*
 * Reads the timer and notification settings from the context's default SharedPreferences, using
 * keys resolved from string resources in the constructor. Each accessor reads its key on demand,
 * so results reflect the current stored values and nothing is cached. Missing booleans and strings
 * fall back to fixed defaults, and missing counts and durations fall back to values from
 * Constants.Defaults. Durations are stored in minutes and returned in milliseconds.
 */
package com.lordavex.concentrato.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.lordavex.concentrato.Constants;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.util.Utils;

import junit.framework.Assert;

public class PreferenceHelper {

    /**
     * One minute as an int, 60000, so durations are computed in int arithmetic.
     */
    private static final int MINUTE_IN_MILLIS_INT = Utils.safeLongToInt(DateUtils.MINUTE_IN_MILLIS);

    private final Context mContext;
    private final SharedPreferences sharedPref;

    /**
     * Preference keys, read from string resources once per instance.
     */
    private final String WORK_NOTIFICATION_ENABLED;
    private final String WORK_NOTIFICATION_VIBRATE;
    private final String WORK_FINISHED_RINGTONE;
    private final String BREAK_NOTIFICATION_ENABLED;
    private final String BREAK_NOTIFICATION_VIBRATE;
    private final String BREAK_FINISHED_RINGTONE;
    private final String WORKING_TIME;
    private final String BREAK_TIME;
    private final String LONG_BREAK_FREQ;
    private final String LONG_BREAK_TIME;
    private final String PLAY_TICK;

    public enum PlayTickingSound {
        NEVER,
        ONCE,
        CONTINUOUSLY
    }

    protected PreferenceHelper(Context context){
        // A null context fails here with an AssertionFailedError before anything uses it.
        Assert.assertTrue (context != null);
        mContext = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        WORK_NOTIFICATION_ENABLED =
                mContext.getString(R.string.pref_key_timer_notification_work_end_enabled);
        WORK_NOTIFICATION_VIBRATE =
                mContext.getString(R.string.pref_key_timer_notification_work_end_vibrate);
        WORK_FINISHED_RINGTONE =
                mContext.getString(R.string.pref_key_timer_notification_work_end_ringtone);
        BREAK_NOTIFICATION_ENABLED =
                mContext.getString(R.string.pref_key_timer_notification_break_end_enabled);
        BREAK_NOTIFICATION_VIBRATE =
                mContext.getString(R.string.pref_key_timer_notification_break_end_vibrate);
        BREAK_FINISHED_RINGTONE =
                mContext.getString(R.string.pref_key_timer_notification_break_end_ringtone);
        WORKING_TIME =
                mContext.getString(R.string.pref_key_timer_working_time);
        BREAK_TIME =
                mContext.getString(R.string.pref_key_timer_break_time);
        LONG_BREAK_FREQ =
                mContext.getString(R.string.pref_key_timer_long_break_frequency);
        LONG_BREAK_TIME =
                mContext.getString(R.string.pref_key_timer_long_break_time);
        PLAY_TICK =
                mContext.getString(R.string.pref_key_tick_sound);
    }

    /**
     * Builds a new helper on every call; no instance is shared.
     */
    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public boolean workNotificationEnabled() {
        return sharedPref.getBoolean(WORK_NOTIFICATION_ENABLED, true);
    }

    public Uri getWorkFinishedSoundUri() {
        return Uri.parse(sharedPref.getString(WORK_FINISHED_RINGTONE, ""));
    }

    public boolean vibrateOnWorkEnd() {
        return sharedPref.getBoolean(WORK_NOTIFICATION_VIBRATE, false);
    }

    public boolean breakNotificationEnabled() {
        return sharedPref.getBoolean(BREAK_NOTIFICATION_ENABLED, true);
    }

    public boolean vibrateOnBreakEnd() {
        return sharedPref.getBoolean(BREAK_NOTIFICATION_VIBRATE, false);
    }

    public Uri getBreakFinishedSoundUri() {
        return Uri.parse(sharedPref.getString(BREAK_FINISHED_RINGTONE, ""));
    }

    public int getLongBreakFrequency() {
        // A plain count, so unlike the durations it is not scaled to milliseconds.
        return sharedPref.getInt(
                LONG_BREAK_FREQ,
                Constants.Defaults.getLongBreakFrequencyFromResources(mContext));
    }

    public PlayTickingSound getPlayTickingSound() {
        // Maps the stored list value: "loop" gives CONTINUOUSLY, "once" gives ONCE, and anything
        // else, including the "never" fallback, gives NEVER.
        String fromPref = sharedPref.getString(PLAY_TICK, "never");
        return "loop".equals(fromPref)?
                PlayTickingSound.CONTINUOUSLY :
                "once".equals(fromPref)?
                        PlayTickingSound.ONCE :
                        PlayTickingSound.NEVER;

    }

    public int getWorkingTime() {
        // Minutes times 60000 in int arithmetic. For example, 25 gives 1,500,000 ms; values above
        // 35791 minutes wrap around.
        return MINUTE_IN_MILLIS_INT *
                sharedPref.getInt(WORKING_TIME,
                        Constants.Defaults.getWorkingTimeFromResources(mContext));
    }
    public int getShortBreakTime() {
        // Same minute-to-millisecond conversion as getWorkingTime, with the short break key and
        // default.
        return MINUTE_IN_MILLIS_INT *
                sharedPref.getInt(BREAK_TIME,
                        Constants.Defaults.getShortBreakTimeFromResources(mContext));
    }
    public int getLongBreakTime() {
        // Same conversion again, with the long break key and default.
        return MINUTE_IN_MILLIS_INT *
                sharedPref.getInt(LONG_BREAK_TIME,
                        Constants.Defaults.getLongBreakTimeFromResources(mContext));
    }

}
