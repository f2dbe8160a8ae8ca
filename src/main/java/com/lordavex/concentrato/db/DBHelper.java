package com.lordavex.concentrato.db;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.lordavex.concentrato.model.Pomodoro;
import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.providers.PomodoroDroidContract;
import com.lordavex.concentrato.util.ErrorHandling;

import java.util.Set;

import junit.framework.Assert;

/**
 * A wrapper for Cursor- and Loader- based database queries
 * <p>
 * This class provides a simpler interface to querying its Content Provider than
 * Loaders or ContentResolver. Write operations can also be used without a
 * LoaderManager (e.g. from a Service or BroadcastReceiver).
 * <p>
 * The constructor is protected, use a factory {@link DBHelperFactory} instead.
 * 
 */
public class DBHelper {

    /**
     * Columns read from the tasks view by both getTasks overloads.
     */
    private static final String[] TASKS_DEFAULT_PROJECTION = new String[] {
        "_id",
        "taskname",
        "frequency",
        "last_date_time"
    };

    /** a Loader Manager, if available */
    protected final LoaderManager mLoaderManager;

    /** a suitable Context */
    protected final Context mContext;

    /**
     * Only the Context is required. A null LoaderManager limits the instance to writes and to task
     * lookups made directly on the ContentResolver.
     */
    protected DBHelper(Context context, LoaderManager loaderManager) {
        ErrorHandling.nullCheck(context,
                "Null Context passed into constructor of DBHelper");
        mLoaderManager = loaderManager;
        mContext = context;
    }

    /**
     * Creates and returns a {@link DBHelper} object. If it is best practice for
     * the calling object to also act as the loaderManager (such as an Activity
     * or Fragment), then consider using a {@link DBHelperFactory}
     * 
     * @param context
     *            any context in which the necessary services can be obtained
     *            (e.g. context.getContentResolver())
     * @param loaderManager may be null
     * @return a new {@link DBHelper}
     */
    public static DBHelper getInstance(Context context, LoaderManager loaderManager) {
        return new DBHelper(context, loaderManager);
    }

    /**
     * Uses {@link LoaderManager.LoaderCallbacks} to forward the return data to a listener.
     * It also does error handling and wraps up our {@link Uri}
     * 
     * @param listener
     * @param id A unique id for the Loader
     * @param uri
     * @param projection
     * @param selection
     * @param sortOrder
     */
    public void query(final Listener listener, int id, final Uri uri,
            final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        // Reads depend on the LoaderManager, so an instance created without one cannot call query.
        ErrorHandling.nullCheck(mLoaderManager,
                "LoaderManager is null, probably because this instance"
                        + " was created from a class without access to a "
                        + "LoaderManager (e.g. Service)");

        // The callback captures this call's arguments, so each query runs with exactly the
        // parameters it was given.
        LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(mContext, uri, projection, selection, selectionArgs, sortOrder);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The loader id is passed on so one listener can tell several concurrent queries
                // apart.
                listener.update(data, loader.getId());
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                listener.reset(loader.getId());
            }
        };
        // restartLoader is used rather than initLoader because an existing loader with the same id
        // would otherwise keep its old selection and sort order.
        mLoaderManager.restartLoader(id, null, callback);
    }

    /**
     * Looks up or creates the task named by the pomodoro, then inserts the pomodoro against that
     * task's id.
     */
    public void insertPomodoro(WriteListener listener,
            Pomodoro pomodoro,
            int token,
            Object cookie) {
        InsertPomodoroHandler handler = new InsertPomodoroHandler(mContext,
                listener,
                mLoaderManager,
                pomodoro,
                token,
                cookie);
        handler.execute();
    }

    /**
     * If a task with this name already exists, no row is inserted and the listener gets the
     * existing row's URI.
     */
    public void insertTask(WriteListener listener,
            Task task,
            int token,
            Object cookie) {

        InsertTaskHandler handler = new InsertTaskHandler(mContext, 
                listener,
                mLoaderManager,
                task,
                token,
                cookie);
        handler.execute();
    }

    public void deletePomodori(
            WriteListener listener,
            Set<Long> indices,
            int token,
            Object cookie) {
        // An empty set is rejected because the IN list built below would be empty.
        if (indices.size() < 1) {
            throw new IllegalArgumentException(
                    "Cannot delete with an empty set of indices");
        }
        // Ids are joined straight into the SQL, e.g. {3, 7} gives "_id IN (3,  7)". They are
        // Longs, so only numbers appear in the list.
        String selection = "_id"
                + " IN (" + TextUtils.join(",  ", indices) + ")";

        delete(listener,
                token,
                cookie,
                PomodoroDroidContract.Pomodori.CONTENT_URI,
                selection,
                null);
    }

    public void deleteTasks(
            WriteListener listener,
            long taskID,
            int token,
            Object cookie) {

        // A single row is deleted by id, which is passed as a bound argument.
        delete(listener,
                token,
                cookie,
                PomodoroDroidContract.Tasks.CONTENT_URI,
                "_id" + "=?",
                new String[]{String.valueOf(taskID)});
    }

    private void delete(
            final WriteListener listener,
            int token,
            Object cookie,
            Uri uri,
            String selection,
            String[] selectionArgs) {
        ErrorHandling.nullCheck(uri, "null Uri passed to delete method");

        // AsyncQueryHandler delivers its callback on the thread that created it, so that thread
        // needs a Looper.
        AsyncQueryHandler deleteHandler =
                new AsyncQueryHandler(mContext.getContentResolver()) {
                    @Override
                    protected void onDeleteComplete(
                            int token,
                            Object cookie,
                            int result) {
                        // The listener is optional; with a null one the result is dropped.
                        if (listener != null)
                            listener.onDeleteCompleted(result,
                                    token,
                                    cookie);
                    }
                };
        deleteHandler.startDelete(token, cookie, uri, selection, selectionArgs);
    }

    /**
     * Changes the task for each of the specified Pomodori to an existing or
     * new Task, depending on whether one already exists with the specified task
     * name
     * 
     * @param listener
     * @param token
     * @param cookie
     * @param indices
     * @param newTaskName
     */
    public void changeTaskForPomodoriByTaskname(
            WriteListener listener,
            int token,
            Object cookie,
            Set<Long> indices,
            String newTaskName) {

        Assert.assertNotNull(newTaskName, "Cannot change task name to null");
        // Indices must be non-null and non-empty, because the IN clause is built from them.
        Assert.assertNotNull(indices);
        if (indices.size() < 1) {
            throw new IllegalArgumentException(
                    "Cannot change task names with empty set of indices");
        }

        // Resolves the name to a task id first, creating the task when it is absent, then repoints
        // every listed pomodoro to it.
        UpdateTaskHandler handler = new UpdateTaskHandler(mContext, 
                mLoaderManager,
                new Task(newTaskName),
                listener,
                token,
                cookie,
                indices);
        handler.execute();
    }

    public void changeTaskName(
            WriteListener listener,
            int token,
            Object cookie,
            long taskID,
            CharSequence newTaskName) {
        Assert.assertNotNull(newTaskName);
        // taskID must be non-negative.
        Assert.assertTrue(taskID >= 0);

        // The row is addressed by appending the id to the URI, so no selection is passed.
        ContentValues values = new ContentValues();
        values.put("taskname",
                newTaskName.toString());
        update(listener,
                token,
                cookie,
                PomodoroDroidContract.Tasks.CONTENT_URI.buildUpon().appendPath(String.valueOf(taskID)).build(),
                values,
                null,
                null);
    }

    /**
     * General asynchronous update. Token and cookie come back unchanged in onUpdateCompleted.
     */
    public void update(
            final WriteListener listener,
            int token,
            Object cookie,
            Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs) {

        AsyncQueryHandler updateHandler =
                new AsyncQueryHandler(mContext.getContentResolver()) {

                    @Override
                    protected void onUpdateComplete(
                            int token,
                            Object cookie,
                            int result) {

                        if (listener != null) {
                            listener.onUpdateCompleted(result, token, cookie);
                        }
                    }
                };
        updateHandler.startUpdate(token,
                cookie,
                uri,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Gets entries from {@link PomodoroDroidContract.PomodoriView}
     * 
     * @param listener
     * @param id a unique ID for the Loader
     * @param selection SQL snippet to refine the query, or null
     *            to get all the data
     * @param selectionArgs substituted for the '?'s in selection
     * @param sortOrder {@link PomodoriSortOrder}
     */
    public void getPomodori(Listener listener,
            int id,
            String selection,
            String[] selectionArgs,
            PomodoriSortOrder sortOrder) {

        String[] projection = {
                "_id",
                "date_time",
                "length",
                "task_id",
                "taskname"
        };

        // Maps the constant to itself by name. sortOrder must not be null here, unlike in
        // getTasks.
        String sortBy = PomodoriSortOrder.fromDBHelperSortOrder(sortOrder).sqlString();
        query(listener, id, PomodoroDroidContract.PomodoriView.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortBy);
    }

    /**
     * Gets entries from {@link PomodoroDroidContract.TasksView}
     * 
     * @param listener
     * @param id a unique ID for the Loader
     * @param selection SQL snippet to refine the query, or null
     *            to select all
     * @param selectionArgs substituted for the '?'s in selection
     * @param order {@link DBHelper.TaskSortOrder}, or null
     */
    public void getTasks(Listener listener,
            int id,
            String selection,
            String[] selectionArgs,
            TaskSortOrder order
            ) {
        // A null order passes a null sort string, leaving row order to the provider.
        String orderStr = (order != null ? order.sqlString() : null);
        getTasks(listener, id, selection, selectionArgs, orderStr);
    }

    public void getTasks(Listener listener, int id, String selection, String[] selectionArgs, String strOrder) {
        query(listener, id, PomodoroDroidContract.TasksView.CONTENT_URI, TASKS_DEFAULT_PROJECTION, selection, selectionArgs, strOrder);
    }

    /**
     * Receives cursors from loaders started by query.
     */
    public interface Listener {
        /**
         * placeholder for code to be executed when new data comes in
         * 
         * @param loaderId
         * @param data
         */
        void update(Cursor data, int loaderId);

        /**
         * placeholder for code to be executed when data source is
         * unexpectedly needed to reset
         * 
         * @param loaderId
         */
        void reset(int loaderId);
    }

    /**
     * Callback interface for write-based database queries
     * 
     */
    public interface WriteListener {

        /**
         * Executed when an insertion has completed
         * 
         * @param inserted the Uri of the inserted row
         * @param token the token passed into the query
         * @param cookie the cookie object passed into the query
         */
        void onInsertCompleted(Uri inserted,
                int token,
                Object cookie);

        /**
         * Executed when a deletion confirms the rows were deleted
         * 
         * @param result number of rows deleted
         * @param token the token passed into the query
         * @param cookie the cookie object passed into the query
         */
        void onDeleteCompleted(int result,
                int token,
                Object cookie);

        /**
         * Executed when an update confirms the rows were updated
         * 
         * @param result number of rows updated
         * @param token the token passed into the query
         * @param cookie the cookie object passed into the query
         */
        void onUpdateCompleted(int result,
                int token,
                Object cookie);
    }

    /**
     * Every callback is a no-op, so subclasses override only the events they need.
     */
    public static abstract class DefaultWriteListener implements WriteListener {

        @Override
        public void onInsertCompleted(Uri inserted, int token,
                Object cookie) {
            // do nothing
        }

        @Override
        public void onDeleteCompleted(int result, int token,
                Object cookie) {
            // do nothing

        }

        @Override
        public void onUpdateCompleted(int result, int token,
                Object cookie) {
            // do nothing
        }
    }

    /**
     * SQL sort conditions for a combined {@link PomodoroDroidContract.Pomodori}
     * and {@link PomodoroDroidContract.Tasks} table
     * 
     */
    public enum PomodoriSortOrder {
        DATE_ASC("date_time" + " ASC"),
        DATE_DESC("date_time" + " DESC"),
        TASK_ASC("taskname" + " ASC"),
        TASK_DESC("taskname" + " DESC");

        private String sqlString;

        PomodoriSortOrder(String sqlString) {
            this.sqlString = sqlString;
        }

        public String sqlString() {
            return sqlString;
        }

        /**
         * Looks up the <code>PomodoriSortOrder</code> constant with the same
         * name as the one passed in.
         * 
         * @param order a <code>DBHelper.PomodoriSortOrder</code> object.
         * @return a <code>PomodoriSortOrder</code>, depending on the value of
         *         order.
         */
        public static PomodoriSortOrder fromDBHelperSortOrder(
                PomodoriSortOrder order) {
            // valueOf on the constant's own name returns that same constant; a null order throws
            // NullPointerException.
            return valueOf(order.toString());

        }

    }

    /**
     * SQL sort conditions for a {@link PomodoroDroidContract.Tasks}
     * 
     */
    // TODO move to contract class?
    public enum TaskSortOrder {
        TASK_ASC("taskname" + " ASC"),
        TASK_DESC("taskname" + " DESC"),
        /**
         * Frequency ties are broken by task name ascending, in both directions.
         */
        FREQ_ASC("frequency"
                + " ASC, "
                + "taskname" + " ASC"),
        FREQ_DESC("frequency"
                + " DESC, "
                + "taskname" + " ASC"),
        LAST_DATETIME_ASC("last_date_time" + " ASC"),
        LAST_DATETIME_DESC("last_date_time" + " DESC");
        private String sqlString;

        TaskSortOrder(String sqlString) {
            this.sqlString = sqlString;
        }

        public String sqlString() {
            return sqlString;
        }
    }
}
