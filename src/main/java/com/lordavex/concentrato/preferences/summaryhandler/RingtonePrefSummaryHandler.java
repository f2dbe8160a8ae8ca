/*
 * Shows the title of the chosen sound as a RingtonePreference's summary, reading the stored URI
 * string from the preference's own SharedPreferences under its key.
 */
package com.lordavex.concentrato.preferences.summaryhandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.provider.Settings;

import com.lordavex.concentrato.R;

import junit.framework.Assert;

public class RingtonePrefSummaryHandler extends AbstractPrefChangeSummaryHandler {

    public RingtonePrefSummaryHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Preference ringtonePreference) {
        Assert.assertTrue(ringtonePreference instanceof RingtonePreference);
        final SharedPreferences sp = ringtonePreference.getSharedPreferences();
        // The sentinel "not-set" is returned when the key has no stored value yet, and that case
        // is shown as the system default notification sound.
        final String ringtoneStr = sp.getString(ringtonePreference.getKey(), "not-set");
        final String summaryString;
        // An empty stored string means silence, so a fixed no-sound string is shown instead of
        // looking up a ringtone.
        if ("".equals(ringtoneStr)) {
            summaryString = getContext().getString(R.string.pref_ringtone_summary_nosound);
        } else {
            Uri ringtoneUri = (!"not-set".equals(ringtoneStr)) ?
                    Uri.parse(ringtoneStr) : Settings.System.DEFAULT_NOTIFICATION_URI;
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), ringtoneUri);

            // The summary is the ringtone's own title, or none for a sound that can't be opened.
            summaryString = ringtone != null ? ringtone.getTitle(getContext()) : null;
        }
        // A null summary, from a sound that could not be opened, leaves the preference with no
        // summary text.
        ringtonePreference.setSummary(summaryString);
    }
}
