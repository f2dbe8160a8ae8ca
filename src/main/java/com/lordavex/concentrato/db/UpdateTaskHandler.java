package com.lordavex.concentrato.db;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.providers.PomodoroDroidContract;

import java.util.Set;

/**
 * Moves a set of pomodori to the task with a given name, creating that task if none exists.
 */
public class UpdateTaskHandler extends TaskChangeHandler {

    private final Set<Long> mIndices;

    /**
     * 
     * @param context
     * @param loaderManager
     * @param newTask the {@link Task} whose taskname should be associated with
     *            the Pomodori passed in
     * @param listener can be null
     * @param token
     * @param cookie
     * @param indices a non-null, non-empty {@code Set} of Pomodori identified
     *            by their _IDs
     */
    public UpdateTaskHandler(
            Context context,
            LoaderManager loaderManager,
            Task newTask,
            DBHelper.WriteListener listener,
            int token,
            Object cookie,
            Set<Long> indices) {
        super(context, listener, loaderManager, newTask, token, cookie);
        mIndices = indices;
    }

    @Override
    protected void onTaskFound(long taskID) {
        updateTask(taskID, mIndices, mListener, mToken);
    }

    @Override
    protected void onTaskCreated(Uri uri) {
        // task has been created successfully, update Pomodori with its now
        // correct taskID
        updateTask(
                ContentUris.parseId(uri),
                mIndices,
                mListener,
                mToken);
    }

    /**
     * Sets task_id on every listed pomodoro. DBHelper rejects an empty set before constructing
     * this handler.
     */
    private void updateTask(
            long newTaskID,
            Set<Long> indices,
            final DBHelper.WriteListener listener,
            int token) {

        ContentValues newValues = new ContentValues();
        newValues.put("task_id",
                newTaskID);
        Uri uri = PomodoroDroidContract.Pomodori.CONTENT_URI;
        // Same id list form as DBHelper.deletePomodori, e.g. {3, 7} gives "_id IN (3,  7)".
        String selection = "_id"
                + " IN (" + TextUtils.join(",  ", indices) + ")";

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
        // The caller's cookie is passed through, so the listener receives it together with the
        // updated row count.
        updateHandler.startUpdate(token,
                mCookie,
                uri,
                newValues,
                selection, null);
    }
}
