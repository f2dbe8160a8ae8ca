/*
 * Inserts a task only when no task of that name exists. TaskChangeHandler.execute looks the name
 * up, and both outcomes reach the listener through onInsertCompleted.
 */
package com.lordavex.concentrato.db;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.LoaderManager;

import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.providers.PomodoroDroidContract;

public class InsertTaskHandler extends TaskChangeHandler {

    public InsertTaskHandler(Context context, DBHelper.WriteListener listener, LoaderManager loaderManager, Task newTask,
            int token, Object cookie) {
        super(context, listener, loaderManager, newTask, token, cookie);
    }

    @Override
    protected void onTaskFound(long taskID) {
        // No row is inserted here; the listener still gets a Tasks content Uri built from the
        // existing id, e.g. id 7 gives the Tasks Uri ending in /7.
        if (mListener != null) {
            mListener.onInsertCompleted(
                    ContentUris.withAppendedId(PomodoroDroidContract.Tasks.CONTENT_URI, taskID),
                    mToken,
                    mCookie);
        }
    }

    @Override
    protected void onTaskCreated(Uri uri) {
        // This Uri comes from the insert in insertTaskThenCall and is passed on with this
        // handler's token and cookie.
        if (mListener != null) {
            mListener.onInsertCompleted(uri, mToken, mCookie);
        }
    }
}
