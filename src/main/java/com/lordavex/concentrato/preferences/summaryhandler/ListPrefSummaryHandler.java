/*
 * Sets a ListPreference's summary to a caller-supplied string that is matched by position to the
 * currently selected entry.
 */
package com.lordavex.concentrato.preferences.summaryhandler;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

import junit.framework.Assert;

public class ListPrefSummaryHandler extends AbstractPrefChangeSummaryHandler {

    private final String[] mSummaryStrings;

    public ListPrefSummaryHandler(Context context, String[] summaryStrings) {
        super(context);
        Assert.assertTrue(summaryStrings != null);
        mSummaryStrings = summaryStrings;
    }

    @Override
    public void handle(Preference listPreference) {
        Assert.assertTrue(listPreference instanceof ListPreference);
        ListPreference listPref = (ListPreference) listPreference;
        // Summaries are matched to entries by index, so both arrays must be the same length, and a
        // mismatch throws.
        if (listPref.getEntries().length != mSummaryStrings.length) {
            throw new IllegalArgumentException("The summaries string array must have the same" +
                    " length as the ListPreference entries array");
        }
        // The current value must be one of the entry values, because findIndexOfValue returns -1
        // otherwise and indexing with -1 throws; a value at entry 2 shows mSummaryStrings[2].
        final int ix = listPref.findIndexOfValue(listPref.getValue());
        final String newSummary = mSummaryStrings[ix];
        listPref.setSummary(newSummary);
    }

}
