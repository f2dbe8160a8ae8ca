/*
 * Builds the parent activity's intent with NavUtils, starts it and finishes the caller, so the
 * current screen leaves the back stack.
 */
package com.lordavex.concentrato.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

/**
 * Up navigation to the parent activity that the manifest names.
 */
public class AppNavUtils {

    /**
     * CLEAR_TOP brings back the parent instance already in the task instead of stacking a new one.
     */
    public static void navUp(Activity activity) {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(upIntent);
        // Finishing after startActivity removes this child, so back does not return to it.
        activity.finish();
    }
}
