package com.lordavex.concentrato.db;

import java.util.Calendar;

/**
 * Convenience functions related to the database
 *
 */
public class DBUtils {

    /**
     * Formats an object into a SQLite date function
     * @param epoch seconds in unix epoch
     * @return a substring suitable for passing to SQL methods
     */
    public static String sqliteDate(Object epoch) {
        // The value is inserted unquoted, e.g. 86400 gives "date(86400,'unixepoch')". It must be
        // epoch seconds, given as a number or a column name.
        return String.format("date(%s,'unixepoch')", epoch);
    }

    public static String sqliteDate(Calendar cal) {
        // Milliseconds are truncated to whole seconds, e.g. 86,400,999 ms gives 86400.
        long epoch = cal.getTimeInMillis() / 1000;
        return DBUtils.sqliteDate(String.valueOf(epoch));
    }
}
