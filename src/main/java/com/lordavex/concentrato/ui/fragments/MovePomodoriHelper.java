package com.lordavex.concentrato.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lordavex.concentrato.R;
import com.lordavex.concentrato.db.DBHelper;
import com.lordavex.concentrato.ui.views.TasksListDialog;
import com.lordavex.concentrato.util.Utils;

import java.util.Set;

import junit.framework.Assert;

/**
 * Represents supporting Fragment and everything else needed to moving pomodori
 * from one task to another
 */
public class MovePomodoriHelper {
    /**
     * Views and the database are reached only through the Context and DBHelper handed to the
     * constructor.
     */
    private final Context mContext;
    private final DBHelper mDBHelper;
    private final Listener mOnResultListener;
    private final long mInitialTaskID;
    private CharSequence mTitle;
    private final DBHelper.WriteListener mDBWriteListener;
    private final String mEmptyReplacement;
    protected SimpleCursorAdapter mTasksAdapter;
    /**
     * Receives the cursor of candidate tasks. The id is ignored because this helper starts only
     * one query.
     */
    private DBHelper.Listener mDBListener = new DBHelper.Listener() {

        @Override
        public void update(Cursor cursor, int id) {
            mTasksAdapter.swapCursor(cursor);
        }

        @Override
        public void reset(int id) {
            mTasksAdapter.swapCursor(null);
        }

    };

    /**
     * Loader id passed to getTasks for the destination-task query.
     */
    private final int TASKS_ID = 1;

    /**
     * 
     * Constructor for this class.
     * 
     * @param context The Activity context
     * @param dbHelper The DBHelper instance
     * @param listener The Listener
     * @param dbWriteListener The DBWriteListener to respond to actual moving of
     *            tasks. If null, {@link DBHelper.DefaultWriteListener} will be
     *            provided instead
     * @param initialTaskID The ID of the task currently selected, which will be
     *            excluded from possible destinations
     */
    public MovePomodoriHelper(Context context, DBHelper dbHelper, Listener listener,
            DBHelper.WriteListener dbWriteListener, long initialTaskID) {
        // Each of these fails at once with an AssertionFailedError when given null.
        Assert.assertNotNull(context);
        Assert.assertNotNull(dbHelper);
        Assert.assertNotNull(listener);

        this.mContext = context;
        this.mDBHelper = dbHelper;
        this.mOnResultListener = listener;
        this.mInitialTaskID = initialTaskID;

        // If no DBWriteListener is given, use the default one
        if (dbWriteListener == null) {
            this.mDBWriteListener = new DBHelper.DefaultWriteListener() {};
        } else {
            this.mDBWriteListener = dbWriteListener;
        }
        // The text shown for an empty task name is read once, here.
        this.mEmptyReplacement = context.getString(R.string.move_empty_task);
    }

    /**
     * Do whatever needs to be done to start getting user to select a new Task
     * for the selected pomodori, and take further action by using the methods
     * in the {@link Listener} interface.
     * 
     * @param fragmentManager The fragment manager to use
     * @param tag A tag for this Fragment
     */
    public void execute(FragmentManager fragmentManager, String tag) {
        // A new adapter, query and dialog are built on every call. setTitle must come first, or
        // the dialog gets a null title.
        final TasksListDialog<SimpleCursorAdapter> dialog = this.initEditTaskDialog();
        dialog.setTitle(this.mTitle);
        dialog.show(fragmentManager, tag);
    }

    private TasksListDialog<SimpleCursorAdapter> initEditTaskDialog() {
        // The adapter is created before the query starts, so the listener has an adapter to swap
        // the cursor into.
        this.mTasksAdapter = new TasksCursorAdapter(this.mContext, R.layout.item_move_task,
                null, new String[] {
                    "taskname"
                },
                new int[] {
                    android.R.id.text1
                }, 0);
        // Leaves out the starting task, so pomodori cannot be moved onto the task they already
        // belong to.
        this.mDBHelper.getTasks(this.mDBListener, this.TASKS_ID, "_id!=?",
                new String[] {
                    String.valueOf(this.mInitialTaskID)
                }, DBHelper.TaskSortOrder.LAST_DATETIME_DESC);
        final TasksListDialog<SimpleCursorAdapter> tasksDialog = TasksListDialog.newInstance(
                new TasksListDialog.Listener() {

                    @Override
                    public void onListClick(Object cursor) {
                        Cursor c = (Cursor) cursor;

                        // The chosen destination is identified by its name, not its row id.
                        String newTaskName = c.getString(c
                                .getColumnIndexOrThrow("taskname"));

                        if (MovePomodoriHelper.this.mOnResultListener != null) {
                            Set<Long> ids = MovePomodoriHelper.this.mOnResultListener
                                    .getIdsToMove();
                            // A null or empty set skips the write, but onPositiveResult is still
                            // called.
                            if (ids != null && !ids.isEmpty()) {
                                MovePomodoriHelper.this.mDBHelper.changeTaskForPomodoriByTaskname(
                                        MovePomodoriHelper.this.mDBWriteListener, HistoryListFragment.UPDATE_TASK_TOKEN, newTaskName,
                                        ids, newTaskName);
                            }
                            MovePomodoriHelper.this.mOnResultListener.onPositiveResult();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        if (MovePomodoriHelper.this.mOnResultListener != null) {
                            MovePomodoriHelper.this.mOnResultListener.onCancel();
                        }
                    }

                }, this.mTasksAdapter);

        return tasksDialog;
    }

    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    public interface Listener {
        public void onPositiveResult();

        public void onCancel();

        public Set<Long> getIdsToMove();
    }

    private class TasksCursorAdapter extends SimpleCursorAdapter {

        public TasksCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public void setViewText(TextView view, String text) {
            view.setText(Utils.replaceIfEmpty(text,
                    MovePomodoriHelper.this.mEmptyReplacement));
        }

    }
}
