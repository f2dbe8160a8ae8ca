/*
 * Handler that leaves a preference's summary untouched, for preferences whose summary needs no
 * update.
 */
package com.lordavex.concentrato.preferences.summaryhandler;

import android.preference.Preference;

/**
 * Does nothing.
 */
public class TrivialPrefSummaryHandler implements PrefChangeSummaryHandler {

    @Override
    public void handle(Preference pref) {
    }
}
