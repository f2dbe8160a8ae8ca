package com.lordavex.concentrato.db;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.LoaderManager;

import com.lordavex.concentrato.model.Pomodoro;
import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.providers.PomodoroDroidContract;

import java.util.Calendar;

/**
 * Inserts a pomodoro after resolving its name to a task id, creating the task first when no task
 * has that name.
 */
public class InsertPomodoroHandler extends TaskChangeHandler {

    protected final Pomodoro mPomodoro;

    /**
     * Constructor
     * 
     * @param context
     * @param listener can be null
     * @param loaderManager may be null, the task lookup then runs directly on
     *            the ContentResolver
     * @param pomodoro a <code>Pomodoro</code>
     * @param token passed to WriteListener
     * @param cookie passed to WriteListener
     */
    InsertPomodoroHandler(Context context, DBHelper.WriteListener listener,
            LoaderManager loaderManager,
            Pomodoro pomodoro,
            int token,
            Object cookie) {
        // The task lookup uses the pomodoro's name, so an existing task with that name is reused.
        super(context,
                listener,
                loaderManager,
                new Task(pomodoro.getName()),
                token,
                cookie);
        mPomodoro = pomodoro;
    }

    @Override
    protected void onTaskFound(long taskID) {
        // The task already exists, so the pomodoro is inserted straight away with its id.
        insertPomodoro(mContext,
                mPomodoro,
                taskID,
                mToken,
                mListener);
    }

    /**
     * The new task's id is read from the last path segment of the returned URI.
     */
    @Override
    protected void onTaskCreated(Uri uri) {
        // task has been created successfully, insert pomodoro with its now
        // correct taskID

        insertPomodoro(mContext,
                mPomodoro,
                ContentUris.parseId(uri),
                mToken,
                mListener);
    }

    private void insertPomodoro(
            Context context,
            Pomodoro pomodoro,
            long taskID,
            int token,
            final DBHelper.WriteListener listener) {

        ContentValues values = new ContentValues();
        // Stored in seconds since the epoch, matching the 'unixepoch' modifier used by
        // DBUtils.sqliteDate.
        long completionTime = (Calendar.getInstance().getTimeInMillis()) / 1000;
        values.put("date_time",
                completionTime);

        values.put("length",
                pomodoro.getWorkingPeriodLength());

        // FIXME have task table field in Pomodoro
        values.put("task_id", taskID);
        Uri uri = PomodoroDroidContract.Pomodori.CONTENT_URI;

        AsyncQueryHandler handler = new AsyncQueryHandler(
                context.getContentResolver()) {
            @Override
            protected void onInsertComplete(
                    int token,
                    Object cookie,
                    Uri inserted) {
                if (listener != null) {
                    listener.onInsertCompleted(inserted, token, cookie);
                }
            }
        };
        handler.startInsert(token, mCookie, uri, values);

    }
}
