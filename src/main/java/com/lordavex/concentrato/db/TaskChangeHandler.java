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

import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.providers.PomodoroDroidContract;

/**
 * Shared first step for task writes: find the task whose name matches, or insert it, then hand its
 * id to the subclass.
 */
public abstract class TaskChangeHandler implements LoaderManager.LoaderCallbacks<Cursor> {
    protected final Context mContext;
    protected final LoaderManager mLoaderManager;
    protected final DBHelper.WriteListener mListener;
    protected final Object mCookie;
    protected final Task mTask;
    protected final String mTaskName;
    protected final int mToken;

    /**
     * A Projection for a Query of the Task column, to determine if the task is
     * already in the database
     */
    protected static final String[] PROJECTION = new String[] { "_id" };

    protected final String[] mTaskNamesArray;
    private long mTaskID;

    public TaskChangeHandler(Context context, DBHelper.WriteListener listener,
            LoaderManager loaderManager,
            Task task,
            int token,
            Object cookie) {
        mContext = context;
        mListener = listener;
        mLoaderManager = loaderManager;
        mToken = token;
        mTask = task;
        // The task name must be non-null. It is also the single bound argument of the lookup.
        mTaskName = mTask.getTaskName().toString();
        mTaskNamesArray =
                new String[] { mTaskName };
        mCookie = cookie;
    }

    /**
     * Tests whether the task name in question is already in the Tasks table,
     * then calls {@link #onTaskFound(long)} or, after inserting the task,
     * {@link #onTaskCreated(Uri)}. Uses the LoaderManager if one is
     * available, otherwise queries the ContentResolver directly.
     */
    public void execute() {

        // With a LoaderManager the lookup runs in a loader; without one it runs synchronously on
        // the calling thread. The loader is restarted so that this lookup, not a cursor left by an
        // earlier one, is delivered.
        if (mLoaderManager != null) {
            mLoaderManager.restartLoader(0, null, this);
        } else {
            // query whether a Task with the specified name already exists
            Cursor data = mContext.getContentResolver().query(
                    PomodoroDroidContract.Tasks.CONTENT_URI, // Table
                    PROJECTION,
                    "ifnull(" + "taskname" + ",'')=?", // query
                                                       // on
                                                       // the
                                                       // task
                                                       // name
                    mTaskNamesArray,
                    null);
            checkIfTaskWasFound(data);
            data.close();
        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // ifnull maps a NULL taskname to '', so an empty name matches tasks that have no name.
        return new CursorLoader(mContext,
                PomodoroDroidContract.Tasks.CONTENT_URI,
                PROJECTION,
                "ifnull(" + "taskname" + ",'')=?",
                mTaskNamesArray,
                null);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        checkIfTaskWasFound(data);
        // Abandoning the loader stops it from delivering another cursor when the Tasks table
        // changes, which would repeat the insert or update.
        loader.abandon();
    }

    /**
     * For the Task name in question, cursor should contain either the specified
     * task name or <code>ifnull(task,'')</code> i.e. an empty text field
     * 
     * @param data
     */
    private void checkIfTaskWasFound(Cursor data) {
        // No match, so the task is inserted; onTaskCreated follows once the insert completes.
        if (data.getCount() == 0) {
            // task isn't in database yet, create it
            insertTaskThenCall(mTask);
        } else {
            // get taskID from passed cursor and call onTaskFound(taskID)
            data.moveToFirst();
            // When several rows match, the first row's id is used.
            int column = data.getColumnIndexOrThrow("_id") ;
            mTaskID = data.getLong(column);
            onTaskFound(mTaskID);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // no-op
    }

    /**
     * Called by checkIfTaskWasFound when task can be found in table
     * task_id = id will work. The id can be used in places where a
     * <code>INTEGER FOREIGN KEY</code> is needed.
     * 
     * @param taskID integer index of task in database
     */
    protected abstract void onTaskFound(long taskID);

    /**
     * Called once task has been successfully inserted, useful if you need its
     * now correct taskID. You must check whether the task was inserted
     * succesfully (i.e. task_id >= 0) yourself
     * 
     * @param uri The URI of the inserted task
     */
    protected abstract void onTaskCreated(Uri uri);

    /**
     * Insert a new task into the {@link PomodoroDroidContract.Tasks} table,
     * then call {@link #onTaskCreated(Uri)} once the insertion completes
     * 
     * @param newTask
     */
    protected void insertTaskThenCall(Task newTask) {
        // Only the name and colour are written for a new task.
        ContentValues values = new ContentValues();
        values.put("taskname",
                newTask.getTaskName().toString());

        values.put("colour",
                newTask.getColour());

        AsyncQueryHandler handler = new AsyncQueryHandler(
                mContext.getContentResolver()) {
            @Override
            protected void onInsertComplete(
                    int token,
                    Object cookie,
                    Uri uri) {
                onTaskCreated(uri);

            }
        };

        // The insert carries the caller's token; its cookie is null.
        handler.startInsert(mToken,
                null,
                PomodoroDroidContract.Tasks.CONTENT_URI,
                values);

    }
}
