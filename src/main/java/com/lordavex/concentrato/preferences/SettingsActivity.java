/*
 * Shows the settings screen and keeps each preference's summary in step with its stored value. It
 * listens for shared-preference changes only while resumed, registering in onResume and
 * unregistering in onPause. On resume it also refreshes the summary of every key already stored. A
 * nested factory maps keys to summary handlers: the ringtone and tick-sound keys get dedicated
 * handlers and every other key a trivial one.
 */
package com.lordavex.concentrato.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.preferences.summaryhandler.ListPrefSummaryHandler;
import com.lordavex.concentrato.preferences.summaryhandler.PrefChangeSummaryHandler;
import com.lordavex.concentrato.preferences.summaryhandler.RingtonePrefSummaryHandler;
import com.lordavex.concentrato.preferences.summaryhandler.TrivialPrefSummaryHandler;
import com.lordavex.concentrato.util.AppNavUtils;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class SettingsActivity extends SherlockPreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created in onCreate and used by onResume and the change listener, which both run after it.
     */
    private PrefChangeSummaryHandlerFactory mHandlerFactory;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.preferences);
        String versionName;
        try {
            // If the package cannot be found, the version summary shows a fixed message instead.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "Error getting version";
        }
        // Throws NullPointerException if the loaded preferences have no entry with this key.
        findPreference("pref_key_about_version")
                .setSummary(versionName);
        // The handlers receive the application context, not this activity.
        mHandlerFactory = new PrefChangeSummaryHandlerFactory(getApplicationContext());
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onResume() {
        super.onResume();
        // Set up a listener whenever a preference changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // for each stored preference, set the initial summary
        for (String key :  getPreferenceScreen().getSharedPreferences().getAll().keySet()) {
            // For a stored key with no preference on this screen, findPreference returns null and
            // that null goes to the handler.
            mHandlerFactory.getHandler(key).handle(findPreference(key));
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every changed key, including keys with no preference on screen, where the
        // handler receives null.
        mHandlerFactory.getHandler(key).handle(findPreference(key));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's Up button goes to the parent screen through AppNavUtils.
            case android.R.id.home:
                AppNavUtils.navUp(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* Below Honeycomb, gives a nested preference screen's dialog the
    * background of the parent preference screen.
    * */
    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && preference != null)
        {
            if (preference instanceof PreferenceScreen)
            {
                // Only a nested screen whose dialog already exists is changed. newDrawable gives
                // the dialog its own drawable instead of sharing the activity's.
                if (((PreferenceScreen) preference).getDialog() != null)
                {
                    ((PreferenceScreen) preference).getDialog()
                            .getWindow()
                            .getDecorView()
                            .setBackgroundDrawable(
                                    this.getWindow()
                                            .getDecorView()
                                            .getBackground()
                                            .getConstantState()
                                            .newDrawable());
                }
            }
        }
        // The superclass handling runs for every click, whether or not the background was changed.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @SuppressWarnings("deprecation")
    static class PrefChangeSummaryHandlerFactory {
        /**
         * Built once in the constructor and only read afterwards.
         */
        private final Map<String, PrefChangeSummaryHandler> mSummaryHandlerMap;

        public PrefChangeSummaryHandlerFactory(Context context) {
            Assert.assertTrue (context != null);
            mSummaryHandlerMap = buildMap(context);
        }

        public PrefChangeSummaryHandler getHandler(String key) {
            // A null key fails here with an AssertionFailedError.
            Assert.assertTrue(key != null);
            // Mapped handlers are reused, while each unmapped key gets a newly created trivial
            // handler.
            PrefChangeSummaryHandler preferenceChangeHandler = mSummaryHandlerMap.get(key);
            // If preference has no handler assigned,
            if (preferenceChangeHandler == null) {
                // give it a trivial handler
                preferenceChangeHandler = new TrivialPrefSummaryHandler();
            }
            return preferenceChangeHandler;
        }

        private Map<String, PrefChangeSummaryHandler> buildMap(Context context) {
            Map<String, PrefChangeSummaryHandler> map = new HashMap<String, PrefChangeSummaryHandler>();
            // Each ringtone key gets its own RingtonePrefSummaryHandler instance.
            map.put(context.getString(R.string.pref_key_timer_notification_break_end_ringtone),
                    new RingtonePrefSummaryHandler(context));
            map.put(context.getString(R.string.pref_key_timer_notification_work_end_ringtone),
                    new RingtonePrefSummaryHandler(context));
            // The tick-sound handler receives the entry labels of the tick-sound list from
            // resources.
            map.put(context.getString(R.string.pref_key_tick_sound),
                    new ListPrefSummaryHandler(
                            context,
                            context.getResources().
                                    getStringArray(R.array.pref_tick_sound_entries)));
            return map;
        }
    }
}
