/*
 * Contract for code that recomputes and sets a given preference's summary.
 */
package com.lordavex.concentrato.preferences.summaryhandler;

import android.preference.Preference;

public interface PrefChangeSummaryHandler {
    void handle(Preference pref);
}
