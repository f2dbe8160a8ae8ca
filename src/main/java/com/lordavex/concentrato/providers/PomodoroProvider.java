/*
 * Serves the pomodoro data through Android's ContentProvider API, backed by a SQLite database that
 * SQLiteAssetHelper provides from the app's bundled assets. Each operation matches the URI with
 * the contract's shared matcher and picks a table or view, plus an optional _id or name filter,
 * then runs the SQL. Queries set a notification URI on the returned cursor, and writes notify
 * observers of the changed URI. Inserts are accepted only for the pomodori and tasks tables, and
 * updates and deletes only for those tables and their single rows. Queries may also read the
 * view_pomodori and view_tasks views.
 */
package com.lordavex.concentrato.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class PomodoroProvider extends ContentProvider {

    /**
     * Opens concentrato_data.db with schema version 2, the number the helper compares with the
     * installed database.
     */
    private static class PomodoroDB extends SQLiteAssetHelper {
        PomodoroDB(Context context) {
            super(context,"concentrato_data.db", null, 2);
        }
    }

    private PomodoroDB dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is created here. The database itself is opened on the first get*Database
        // call in an operation.
        dbHelper = new PomodoroDB(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final String type;
        // URIs naming a collection report the dir MIME type, URIs naming one row or a filter
        // report the item type, and unknown URIs throw.
        switch (PomodoroDroidContract.URI_MATCHER.match(uri)) {
        case PomodoroDroidContract.Uris.POMODORI: // fall through
        case PomodoroDroidContract.Uris.POMODORI_DATES: // fall through
        case PomodoroDroidContract.Uris.VIEW_POMODORI: // fall through
        case PomodoroDroidContract.Uris.POMODORI_TASKS: // fall through
        case PomodoroDroidContract.Uris.VIEW_POMODORI_DATES: // fall through
        case PomodoroDroidContract.Uris.TASKS:
            type = "vnd.android.cursor.dir/vnd.com.lordavex.concentrato.providers.PomodoroProvider.view_tasks";
            break;
        case PomodoroDroidContract.Uris.POMODORI_ID: // fall through
        case PomodoroDroidContract.Uris.POMODORI_TASKS_LIKE: // fall through
        case PomodoroDroidContract.Uris.VIEW_POMODORI_ID: // fall through
        case PomodoroDroidContract.Uris.TASKS_ID:
            type = "vnd.android.cursor.item/vnd.com.lordavex.concentrato.providers.PomodoroProvider.pomodori";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);

        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String tableName;
        final Uri contentUri;
        // Only the two base table URIs accept inserts, so an id, dates or view URI throws here
        // before the database is opened.
        switch (PomodoroDroidContract.URI_MATCHER.match(uri)) {
        case PomodoroDroidContract.Uris.POMODORI:

            tableName = "pomodori";
            contentUri = PomodoroDroidContract.Pomodori.CONTENT_URI;
            break;
        case PomodoroDroidContract.Uris.TASKS:

            tableName = "tasks";
            contentUri = PomodoroDroidContract.Tasks.CONTENT_URI;
            break;
        default:
            throw new IllegalArgumentException("Cannot insert into unknown URI " + uri);

        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newRowId = db.insert(tableName, null, values);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the
        // failure is turned into an SQLException here.
        if (newRowId <= -1) {
            throw new SQLException("Failed to insert row into " + uri +
                    " with content values " + values.toString());
        }
        // A row inserted into tasks with id 42 yields .../pomodori/tasks/42.
        Uri newRowUri = ContentUris.withAppendedId(contentUri, newRowId);
        // Notifies observers of the URI that was inserted into, such as cursors watching
        // Pomodori.CONTENT_URI when the insert is into pomodori.
        getContext().getContentResolver().notifyChange(uri, null);

        return newRowUri;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // defaults
        String groupBy = null;
        String having = null;
        // Starts from the pomodori table, which the cases below replace for views and tasks.
        queryBuilder.setTables("pomodori");
        // Cursors watch the requested URI unless a case below redirects them.
        Uri notificationUri = uri;
        switch (PomodoroDroidContract.URI_MATCHER.match(uri)) {
        case PomodoroDroidContract.Uris.POMODORI:
            // fall through
        case PomodoroDroidContract.Uris.POMODORI_DATES:
            // defaults are fine, do nothing
            break;

        // Filters the view by id, then falls through so the view table and notification URI are
        // set below.
        case PomodoroDroidContract.Uris.VIEW_POMODORI_ID:
            // appendWhereEscapeString quotes the segment, so .../pomodori-view/7 gives the clause
            // _id = '7'.
            queryBuilder.appendWhere("_id = ");
            queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
            // fall through
        case PomodoroDroidContract.Uris.VIEW_POMODORI:
            queryBuilder.setTables("view_pomodori");
            // View cursors watch the pomodori URI because no write is ever notified on a view
            // path, since insert, update and delete all reject view URIs.
            notificationUri = PomodoroDroidContract.Pomodori.CONTENT_URI;
            break;

        case PomodoroDroidContract.Uris.POMODORI_ID:
            queryBuilder.appendWhere("_id = ");
            queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
            break;

        // Prefix search on task names: .../pomodori/tasks-view/ab gives taskname LIKE 'ab%'
        // against view_tasks.
        case PomodoroDroidContract.Uris.POMODORI_TASKS_LIKE:
            final String likeArg = uri.getLastPathSegment();
            queryBuilder.appendWhere("taskname LIKE ");
            queryBuilder.appendWhereEscapeString(likeArg + "%");
            // fall through
        case PomodoroDroidContract.Uris.POMODORI_TASKS:
            queryBuilder.setTables("view_tasks");
            notificationUri = PomodoroDroidContract.Pomodori.CONTENT_URI;
            break;

        // Task ids come from the "*" pattern as text and are quoted like the other id filters.
        case PomodoroDroidContract.Uris.TASKS_ID:
            queryBuilder.appendWhere("_id = ");
            queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
            // fall through
        case PomodoroDroidContract.Uris.TASKS:
            queryBuilder.setTables("tasks");
            break;

        // URIs the contract's matcher does not register are rejected before the database is
        // opened.
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);

        }
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The query builder combines the caller's selection with any appendWhere clause; groupBy
        // and having always stay null.
        final Cursor returnCursor = queryBuilder.query(db, projection, selection,
                                                      selectionArgs, groupBy,
                                                      having, sortOrder);
        // Ties the cursor to notificationUri, so a notifyChange on that URI reaches the cursor's
        // observers.
        returnCursor.setNotificationUri(getContext().getContentResolver(), notificationUri);
        return returnCursor;
    }

    @Override
    public int update(Uri uri,
                    ContentValues values,
                    String selection,
                    String[] selectionArgs) {
        final int rows;
        final StringBuilder sb;
        // A null selection becomes an empty builder, so the id filter can be appended in either
        // case.
        if (selection == null) {
            sb = new StringBuilder();
        } else {
            sb = new StringBuilder(selection);
        }
        final String tableName;
        switch (PomodoroDroidContract.URI_MATCHER.match(uri)) {
        case PomodoroDroidContract.Uris.POMODORI_ID:
            // Joins the id filter to the caller's selection, in parentheses, with AND, or uses it
            // alone when there is no selection.
            if (sb.length() > 0) {
                sb.insert(0, "(").append(") AND ");
            }
            // A selection "x = ?" on .../pomodori/5 becomes "(x = ?) AND _id = 5"; the segment is
            // numeric because of the "#" pattern.
            sb.append("_id = " + uri.getLastPathSegment());
            tableName = "pomodori";
            break;
        case PomodoroDroidContract.Uris.POMODORI:
            tableName = "pomodori";
            break;

        // Dates URIs map to the pomodori table for queries but are refused for updates.
        case PomodoroDroidContract.Uris.POMODORI_DATES:
            throw new IllegalArgumentException("Cannot change dates of existing Pomodori");

        case PomodoroDroidContract.Uris.TASKS_ID:
            if (sb.length() > 0) {
                sb.insert(0, "(").append(") AND ");
            }
            // Text ids are quoted with sqlEscapeString, so tasks/abc gives _id = 'abc'.
            sb.append("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
            tableName = "tasks";
            break;
        case PomodoroDroidContract.Uris.TASKS:
            tableName = "tasks";
            break;
        default:
            throw new IllegalArgumentException("URI: " + uri + " not supported for updates");
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // selectionArgs bind only to "?" placeholders in the caller's part, because the id is
        // written directly into the clause text.
        rows = db.update(tableName, values, sb.toString(), selectionArgs);

        // Notifies the requested URI even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int delete(Uri uri,
                    String selection,
                    String[] selectionArgs) {
        final int rows;
        final StringBuilder sb;
        if (selection == null) {
            sb = new StringBuilder();
        } else {
            sb = new StringBuilder(selection);
        }
        final String tableName;
        switch (PomodoroDroidContract.URI_MATCHER.match(uri)) {
        // Joins the id the same way as update, then falls through to set the table name.
        case PomodoroDroidContract.Uris.POMODORI_ID:
            if (sb.length() > 0) {
                sb.insert(0, "(").append(") AND ");
            }
            sb.append("_id = " + uri.getLastPathSegment());
        case PomodoroDroidContract.Uris.POMODORI: // fall-through
            tableName = "pomodori";
            break;

        case PomodoroDroidContract.Uris.TASKS_ID:
            if (sb.length() > 0) {
                sb.insert(0, "(").append(") AND ");
            }
            sb.append("_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
        case PomodoroDroidContract.Uris.TASKS: // fall-through
            tableName = "tasks";
            break;

        // Dates and view URIs land here, so they cannot be deleted through the provider.
        default:
            throw new IllegalArgumentException("Uri:" + uri.toString() +
                    " not supported for deletion");
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of deleted rows, and the notification below is sent whatever that
        // count is.
        rows = db.delete(tableName, sb.toString(), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

}
