/*
 * Defines the content URIs the pomodoro provider serves, all under one authority, and a shared
 * UriMatcher that turns an incoming URI into an integer code. The provider switches on those codes
 * in each operation. The CONTENT_URI constants give clients the base paths to query, insert into
 * or observe.
 */
package com.lordavex.concentrato.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * A class to link the APIs of the other android components
 */
public final class PomodoroDroidContract {

    /**
     * Every URI below is built from this, and its authority is the one the matcher registers, so
     * changing it moves all paths together.
     */
    private static final Uri BASE_URI = Uri.parse(
            "content://com.lordavex.concentrato.providers.PomodoroProvider");

    /**
     * Patterns use "#" for a numeric segment and "*" for any text. So pomodori/5 gives
     * POMODORI_ID, pomodori/dates gives POMODORI_DATES, and pomodori/tasks-view/ab gives
     * POMODORI_TASKS_LIKE. Unmatched URIs give NO_MATCH.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = BASE_URI.getAuthority();
        matcher.addURI(authority, "pomodori", Uris.POMODORI);
        matcher.addURI(authority, "pomodori/#", Uris.POMODORI_ID);
        matcher.addURI(authority, "pomodori/dates", Uris.POMODORI_DATES);
        matcher.addURI(authority, "pomodori/tasks-view", Uris.POMODORI_TASKS);
        matcher.addURI(authority, "pomodori/tasks-view/*", Uris.POMODORI_TASKS_LIKE);
        matcher.addURI(authority, "pomodori/tasks", Uris.TASKS);
        matcher.addURI(authority, "pomodori/tasks/*", Uris.TASKS_ID);
        matcher.addURI(authority, "pomodori-view", Uris.VIEW_POMODORI);
        matcher.addURI(authority, "pomodori-view/#", Uris.VIEW_POMODORI_ID);
        matcher.addURI(authority, "pomodori-view/dates", Uris.VIEW_POMODORI_DATES);

        return matcher;
    }

    /**
     * Built at class load; it must stay below BASE_URI, because static fields initialise in
     * textual order and buildUriMatcher reads BASE_URI.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * These are match codes only, so the values need to be distinct but not ordered.
     */
    static interface Uris {

        // table access
        public static final int POMODORI = 1200;
        public static final int POMODORI_ID = 1300;
        public static final int POMODORI_DATES = 1500;
        // tasks-related queries
        public static final int POMODORI_TASKS = 1400;
        public static final int POMODORI_TASKS_LIKE = 1450;

        public static final int TASKS = 1600;
        public static final int TASKS_ID = 1650;

        // view of the pomodori table
        public static final int VIEW_POMODORI = 1250;

        // filtered view
        public static final int VIEW_POMODORI_ID = 1350;
        public static final int VIEW_POMODORI_DATES = 1550;

    }

    public static final class Pomodori {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon()
                .appendPath("pomodori").build();
    }

    public static final class PomodoriView {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon()
                .appendPath("pomodori-view").build();
    }

    /**
     * Resolves to .../pomodori/tasks-view, which the matcher maps to POMODORI_TASKS.
     */
    public static final class TasksView {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon()
                .appendPath("pomodori").appendPath("tasks-view").build();
    }

    public static final class Tasks {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon()
                .appendPath("pomodori").appendPath("tasks").build();
    }
}
