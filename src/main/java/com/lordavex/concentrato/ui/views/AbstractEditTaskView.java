package com.lordavex.concentrato.ui.views;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.lordavex.concentrato.R;
import com.lordavex.concentrato.providers.PomodoroDroidContract;

import java.lang.ref.WeakReference;

import junit.framework.Assert;

/**
 * Views supporting the creation of new tasks should extend this class.
 */
public abstract class AbstractEditTaskView {

    /**
     * Only the name column is requested, because the result is used just for its row count.
     */
    private static final String[] PROJECTION = {"taskname"};
    private NewTaskDialogFragment mNewTaskDialog;
    private CharSequence mNewTaskName;

    public interface OnResultListener {
        void onResult(Result result, CharSequence taskName);
    }

    public enum Result {
        POSITIVE,
        NEGATIVE
    }

    private final OnResultListener mResultListener;
    private final Context mContext;
    private final NewTaskDialogFragment.OnResultListener mDialogOnResultListener =
            new NewTaskDialogFragment.OnResultListener() {

                @Override
                public void onResult(NewTaskDialogFragment.Result r,
                                     CharSequence taskname) {
                    // Only interested in positive result
                    if (r == NewTaskDialogFragment.Result.POSITIVE) {
                        // Trimming means surrounding spaces count neither for emptiness nor for
                        // uniqueness, so "  read " is checked and reported as "read".
                        String chosenTaskname = taskname.toString().trim();
                        validateTaskname(chosenTaskname);
                    }
                }
            };
    private final FragmentManager mFragmentManager;

    // Re-shows the dialog with a warning message
    private Handler mHandler = new EditTaskViewHandler(this);
    private final static int RETRY_WITH_MESSAGE = 1;

    protected AbstractEditTaskView(FragmentManager supportFragmentManager,
                                   Context context,
                                   OnResultListener resultListener) {
        // Fragment manager and context must be non-null; the result listener is not checked.
        Assert.assertTrue(supportFragmentManager != null);
        Assert.assertTrue(context != null);
        mFragmentManager = supportFragmentManager;
        mContext = context;
        mResultListener = resultListener;
    }

    /**
     * The default of null opens the dialog empty. Subclasses override this to prefill a name.
     */
    protected String getInitialTaskname() {
        return null;
    }

    public final void show() {
        showInternal(false, null);
    }

    /**
     * Show the new task dialog with the (possibly restored) current task name. If not restoring,
     * shows an initial task name as well and selects it for editing.
     *
     * @param restore whether to show the last entered task name
     * @param message optional message to show
     */
    private void showInternal(boolean restore, CharSequence message) {
        // Restore the last entered taskname, or an initial name if given in subclass
        final CharSequence initialTaskName = restore ? mNewTaskName : getInitialTaskname();
        // Each show builds a fresh fragment, which holds the listener directly.
        mNewTaskDialog = NewTaskDialogFragment.newInstance(mDialogOnResultListener,
                                                           initialTaskName,
                                                           message,
                                                           getDialogTitle());
        mNewTaskDialog.show(mFragmentManager, "new_task_dialog");
    }

    public abstract String getDialogTitle();

    /**
     * An empty name re-shows the dialog with a warning. Otherwise the tasks view is queried
     * asynchronously: no match reports POSITIVE, and any match re-shows with a warning. Negative
     * dialog results never reach mResultListener.
     */
    private void validateTaskname(CharSequence taskName) {
        // Hold on to the name so the dialog can be shown again with it
        mNewTaskName = taskName;

        if (TextUtils.isEmpty(taskName)) {
            final CharSequence message = mContext.getString(R.string.warning_new_task_empty);
            // Going through the handler queues the retry, so the dialog's click handling returns
            // before that dialog is dismissed and replaced.
            mHandler.sendMessage(mHandler.obtainMessage(RETRY_WITH_MESSAGE, message));
        } else {
            final AsyncQueryHandler asyncQueryHandler =
                    new AsyncQueryHandler(mContext.getContentResolver()) {

                        @Override
                        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

                            // This is an exact match on the stored name, so a count of 1 or more
                            // rejects it, unless it is the edited task's own name.
                            final boolean taskNameNotUnique = cursor.getCount() != 0
                                    && !TextUtils.equals(mNewTaskName, getInitialTaskname());
                            if (taskNameNotUnique) {
                                // Tell the user they can't have a duplicated task name
                                final CharSequence message =
                                        mContext.getString(R.string.warning_new_task_not_unique);
                                mHandler.sendMessage(mHandler.obtainMessage(RETRY_WITH_MESSAGE, message));
                            } else {
                                // mNewTaskName holds the trimmed name saved in validateTaskname.
                                mResultListener.onResult(Result.POSITIVE, mNewTaskName);
                            }
                            // The cursor is closed on both branches, after its count has been
                            // read.
                            cursor.close();
                        }
                    };
            asyncQueryHandler.startQuery(
                    0,
                    null,
                    PomodoroDroidContract.TasksView.CONTENT_URI,
                    PROJECTION,
                    "taskname=?",
                    new String[]{mNewTaskName.toString()},
                    null);
        }
    }

    /**
     * The view is held weakly so a pending retry does not keep it alive. If it has been collected,
     * the message is dropped.
     */
    static class EditTaskViewHandler extends Handler {
        private final WeakReference<AbstractEditTaskView> mParent;

        EditTaskViewHandler(AbstractEditTaskView parent) {
            mParent = new WeakReference<AbstractEditTaskView>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RETRY_WITH_MESSAGE:
                    final AbstractEditTaskView parent = mParent.get();
                    if (parent != null) {
                        // The old dialog is dismissed before the new one is shown under the same
                        // tag, so only one is on screen.
                        parent.mNewTaskDialog.dismiss();
                        // restore=true shows the last entered name instead of the initial one.
                        parent.showInternal(true, (CharSequence) msg.obj);
                    }
                    break;
            }
        }
    }

    public final Context getContext() {
        return mContext;
    }
}
