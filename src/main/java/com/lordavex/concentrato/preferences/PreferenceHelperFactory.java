/*
 * Returns a new PreferenceHelper on each call, through an instance method rather than the static
 * one.
 */
package com.lordavex.concentrato.preferences;

import android.content.Context;

public class PreferenceHelperFactory {
    public PreferenceHelper getInstance(Context context) {
        return PreferenceHelper.getInstance(context);
    }
}
