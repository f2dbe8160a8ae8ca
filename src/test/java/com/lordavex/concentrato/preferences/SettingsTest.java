/*
 * Drives the settings screen under Robolectric. The tests open SettingsActivity from the main
 * menu, tap preferences at their position in the screen adapter, set pickers, confirm dialogs, and
 * then check both the value stored through PreferenceHelper or SharedPreferences and the summary
 * shown. Countdown and stepped number pickers are built alone from attribute sets and attached to
 * a fresh screen. ListPrefSummaryHandler must refuse a summary list that does not match the
 * entries.
 */
package com.lordavex.concentrato.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.Window;

import com.lordavex.concentrato.AppTestCase;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.preferences.summaryhandler.ListPrefSummaryHandler;
import com.lordavex.concentrato.ui.PomodoroDroidActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/** Jobs 14 and 16: the settings screen and the duration preferences. */
public class SettingsTest extends AppTestCase {
    /**
     * Set by openSettings, which each test calls first.
     */
    private SettingsActivity settings;

    private void openSettings() {
        PomodoroDroidActivity main = startMain();
        assertTrue(clickMenuItem(main, R.id.menu_settings));
        // The started intent comes from the menu click, so this also checks that the settings item
        // opens SettingsActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = start(SettingsActivity.class, intent);
    }

    @SuppressWarnings("deprecation")
    private Preference click(int keyId) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference preference = settings.findPreference(app.getString(keyId));
        for (int position = 0; position < screen.getRootAdapter().getCount(); position++) {
            if (screen.getRootAdapter().getItem(position) == preference) {
                screen.onItemClick(null, null, position, 0);
            }
        }
        settle();
        return preference;
    }

    /** Turns a picker's wheel as a finger does, so its change listener hears of it. */
    private static void turn(NumberPicker picker, int value) throws Exception {
        // Reaches a private method by reflection, so a rename in the picker library breaks this
        // helper at run time with NoSuchMethodException.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(picker, value, true);
    }

    private static void confirm(Preference preference) {
        // Pressing the positive button is what persists the picked value; without it the checks
        // below read the old value.
        clickButton((AlertDialog) ((android.preference.DialogPreference) preference).getDialog(),
                DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theSettingsScreenChangesWhatTheTimerReads() throws Exception {
        openSettings();
        PreferenceHelper helper = PreferenceHelper.getInstance(app);
        assertEquals("1.0", settings.findPreference("pref_key_about_version").getSummary());

        Preference workingTime = click(R.string.pref_key_timer_working_time);
        // Worked numbers: the default of 25 minutes shows in the summary and in the picker; 30
        // picked and confirmed is stored as 30 × 60000 = 1800000.
        assertEquals("25 minutes", workingTime.getSummary());
        NumberPicker picker = (NumberPicker) ((AlertDialog) ((MinutePickerPreference) workingTime).getDialog())
                .findViewById(R.id.pref_number_picker);
        assertEquals(25, picker.getValue());
        picker.setValue(30);
        confirm(workingTime);
        assertEquals(1800000, helper.getWorkingTime());
        assertEquals("30 minutes", workingTime.getSummary());

        Preference tickSound = click(R.string.pref_key_tick_sound);
        // Choosing the third list item sets its entry as the summary and makes the helper return
        // CONTINUOUSLY.
        shadowOf((AlertDialog) ((ListPreference) tickSound).getDialog()).clickOnItem(2);
        settle();
        assertEquals(app.getResources().getStringArray(R.array.pref_tick_sound_entries)[2], tickSound.getSummary());
        assertEquals(PreferenceHelper.PlayTickingSound.CONTINUOUSLY, helper.getPlayTickingSound());

        Preference ringtone = click(R.string.pref_key_timer_notification_work_end_ringtone);
        ShadowActivity.IntentForResult picking = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picking.intent.getAction());
        // A null picked uri means no sound, and the summary says so.
        shadowOf(settings).receiveResult(picking.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (android.net.Uri) null));
        settle();
        assertEquals(app.getString(R.string.pref_ringtone_summary_nosound), ringtone.getSummary());
        // A uri to a media row that does not exist is stored unchanged, yet the summary becomes
        // null.
        Uri missing = Uri.parse("content://media/internal/audio/media/404");
        click(R.string.pref_key_timer_notification_work_end_ringtone);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, missing));
        settle();
        assertEquals(missing, helper.getWorkFinishedSoundUri());
        assertNull(ringtone.getSummary());

        // The home item must start the main activity and finish the settings screen.
        settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertEquals(PomodoroDroidActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @SuppressWarnings("deprecation")
    private <P extends Preference> P attach(P preference) {
        PreferenceScreen screen = settings.getPreferenceManager().createPreferenceScreen(settings);
        screen.addPreference(preference);
        preference.performClick(screen);
        settle();
        return preference;
    }

    @Test
    public void aCountdownPreferencePicksMinutesAndSeconds() throws Exception {
        openSettings();
        // The default of 1500000 opens as 25 minutes and 0 seconds.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "countdown")
                .addAttribute(android.R.attr.defaultValue, "1500000")
                .addAttribute(R.attr.summaryFormat, "Lasts %s")
                .build();
        CountdownTimePickerPreference countdown = attach(new CountdownTimePickerPreference(settings, attrs));
        AlertDialog dialog = (AlertDialog) countdown.getDialog();
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.pref_counddown_timepicker_minutes);
        NumberPicker seconds = (NumberPicker) dialog.findViewById(R.id.pref_counddown_timepicker_seconds);
        assertEquals(25, minutes.getValue());
        assertEquals(0, seconds.getValue());

        // With 0 minutes the seconds start at 1, so the countdown is never zero; 60 minutes allows
        // 0 seconds at most, and any other minute allows 0 to 59.
        turn(minutes, 0);
        assertEquals(1, seconds.getMinValue());
        assertEquals(1, seconds.getValue());
        turn(minutes, 60);
        assertEquals(0, seconds.getMaxValue());
        turn(minutes, 25);
        assertEquals(59, seconds.getMaxValue());
        seconds.setValue(30);
        confirm(countdown);
        // 25 × 60000 + 30 × 1000 = 1530000, and summaryFormat fills %s with the long form of that
        // period.
        assertEquals(1530000, settings.getPreferenceManager().getSharedPreferences().getInt("countdown", 0));
        assertEquals("Lasts 25 minutes, 30 seconds", countdown.getSummary());
    }

    @Test
    public void aSteppedNumberPickerOffersEveryStep() throws Exception {
        openSettings();
        // From 5 to 20 in steps of 5 gives four choices; the picker's value is an index, so the
        // default 10 opens at 1 and turning to 3 stores 20.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "stepped")
                .addAttribute(R.attr.minValue, "5")
                .addAttribute(R.attr.maxValue, "20")
                .addAttribute(R.attr.step, "5")
                .addAttribute(R.attr.defaultValue, "10")
                .build();
        NumberPickerPreference stepped = attach(new NumberPickerPreference(settings, attrs));
        NumberPicker picker = (NumberPicker) stepped.getDialog().findViewById(R.id.pref_number_picker);
        // Displayed values are padded to two digits.
        assertArrayEquals(new String[] {"05", "10", "15", "20"}, picker.getDisplayedValues());
        assertEquals(1, picker.getValue());
        turn(picker, 3);
        confirm(stepped);
        assertEquals(20, settings.getPreferenceManager().getSharedPreferences().getInt("stepped", 0));
        assertEquals("20", stepped.getSummary());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aListSummaryNeedsOneSummaryPerEntry() {
        openSettings();
        ListPreference tickSound = (ListPreference) settings.findPreference(app.getString(R.string.pref_key_tick_sound));
        try {
            // The summary count must equal the entry count; two summaries for the tick sound
            // list's three entries throw.
            new ListPrefSummaryHandler(app, new String[] {"Never", "Once"}).handle(tickSound);
            fail("two summaries for three entries");
        } catch (IllegalArgumentException expected) {
        }
    }
}
