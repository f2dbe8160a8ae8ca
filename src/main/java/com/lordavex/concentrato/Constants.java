package com.lordavex.concentrato;

import android.content.ContentResolver;
import android.content.Context;

public class Constants {

    /**
     * Fallback values, used when no Context is available to read the resource values.
     */
    public static class Defaults {
        /**
         * 25 * 60 * 1000 = 1,500,000 ms; the break times below work out to 300,000 and 900,000 ms.
         */
        public static final int WORKING_TIME = 25 * 60 * 1000; // default 25 Min
                                                               // in milliseconds
        public static final int SHORT_BREAK_TIME = 5 * 60 * 1000; // default 5
                                                                  // Min in
                                                                  // milliseconds
        public static final int LONG_BREAK_TIME = 15 * 60 * 1000; // default 15
                                                                  // Min in
                                                                  // milliseconds
        public static final int LONG_BREAK_FREQUENCY = 4; // default: every 4th
                                                          // break is a long one

        public static final int getWorkingTimeFromResources(Context context) {
            // A null context returns the compiled-in default instead of reading resources; the
            // three getters below do the same.
            return context != null ? context.getResources().getInteger(
                    R.integer.working_time) : WORKING_TIME;
        }

        public static final int getShortBreakTimeFromResources(Context context) {
            return context != null ? context.getResources().getInteger(
                    R.integer.short_break_time) : SHORT_BREAK_TIME;
        }

        public static final int getLongBreakTimeFromResources(Context context) {
            return context != null ? context.getResources().getInteger(
                    R.integer.long_break_time) : LONG_BREAK_TIME;
        }

        public static final int getLongBreakFrequencyFromResources(
                Context context) {
            return context != null ? context.getResources().getInteger(
                    R.integer.long_break_frequency) : LONG_BREAK_FREQUENCY;
        }
    }

    /**
     * Provides the Android resource path on the supplied context
     * 
     * @param context
     * @return The Android content URI for the resources in passed application
     *         context
     */
    public static String resourcePath(Context context) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getApplicationContext().getPackageName() + "/";
    }

}
