/*
 * Shows every task as a card with its total, this week's and today's pomodoro counts, read through
 * a DBHelper query whose results are swapped into a card cursor adapter. Card taps open a task's
 * history, the edit button renames the task, and the menu adds a new task and reports its id to
 * the host activity. Deleting a task first queries its pomodori: with none it asks for
 * confirmation and deletes the task; with some it offers deleting them (token 191, then the task
 * with token 181) or moving them to another task through MovePomodoriHelper before the task is
 * deleted. One shared write listener turns these tokens into follow-up deletes and toasts, so the
 * tokens passed by the callers must match its switch cases.
 */
package com.lordavex.concentrato.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.db.DBHelper;
import com.lordavex.concentrato.db.DBHelperFactory;
import com.lordavex.concentrato.db.DBUtils;
import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.providers.PomodoroDroidContract;
import com.lordavex.concentrato.ui.HistoryListActivity;
import com.lordavex.concentrato.ui.views.AbstractEditTaskView;
import com.lordavex.concentrato.ui.views.EditTaskView;
import com.lordavex.concentrato.ui.views.NewTaskView;
import com.lordavex.concentrato.ui.views.TaskCard;
import com.lordavex.concentrato.util.Utils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardCursorAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Needs a host activity implementing OnTaskSelectedListener, and relies on onCreateView,
 * onViewCreated and onActivityCreated running before any click handler, since those set the view,
 * DBHelper and Resources the handlers use.
 */
public class TaskListFragment extends PagerFragment {
    /**
     * Set by the generated view injector in onCreateView and nulled again in onDestroyView.
     */
    CardListView cardsList;
    CardCursorAdapter mCardsAdapter;
    /**
     * Assigned in onAttach; used only to report the id of a newly inserted task.
     */
    OnTaskSelectedListener mCallback;
    DBHelper mDBHelper;
    /**
     * Kept in a field so the helper and its dialog callbacks stay reachable while the move dialog
     * is open.
     */
    MovePomodoriHelper mMoveHelper;
    /**
     * Null until onActivityCreated; every dialog and toast message below reads its strings from
     * here.
     */
    private Resources mRes;

    Card.OnCardClickListener mCardClickListener = new Card.OnCardClickListener() {

        @Override
        public void onClick(Card card, View view) {
            long taskID = ((TaskCard) card).getID();
            String taskName = ((TaskCard) card).getTaskName();

            // The task's id and name travel as extras so the history screen can show and filter
            // that task.
            Intent intent = new Intent(getActivity(), HistoryListActivity.class);
            intent.putExtra("task_id", taskID);
            intent.putExtra("task_name", taskName);
            startActivity(intent);
        }

    };

    /**
     * Decides how to delete a task by first looking up its pomodori asynchronously on the content
     * resolver.
     */
    TasksCardListAdapter.OnDeleteClickListener mDeleteClickListener = new TasksCardListAdapter.OnDeleteClickListener() {

        @Override
        public void onClick(final long taskID, final String taskName) {
            AsyncQueryHandler handler = new AsyncQueryHandler(getActivity().getContentResolver()) {

                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    // A null or empty cursor means the task has no pomodori, handled by the else
                    // branch as a plain confirmed delete.
                    if (cursor != null && cursor.getCount() > 0) {
                        int pomodoroCount = cursor.getCount();
                        // Defaults to 2 so the Move option stays enabled if the first row cannot
                        // be read; since getCount() > 0 here, moveToFirst normally succeeds and
                        // the real count replaces it.
                        int taskCount = 2;
                        // task_count comes from a scalar subquery in the projection, so every row
                        // carries the same total of tasks in view_tasks.
                        if (cursor.moveToFirst()) {
                            taskCount = cursor.getInt(cursor
                                    .getColumnIndexOrThrow("task_count"));
                        }

                        // Collects the pomodoro ids before the cursor is closed, because both the
                        // delete and the move choices need them after the dialog returns.
                        final Set<Long> indicesFound = new HashSet<Long>();

                        int col = cursor.getColumnIndexOrThrow("_id");
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            indicesFound.add(cursor.getLong(col));
                        }

                        cursor.close();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                        // One listener serves both buttons and branches on which button was
                        // pressed; Cancel is given a null listener and just dismisses.
                        DialogInterface.OnClickListener chooseDialogListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Token 191 makes mWriteListener record how many pomodori
                                        // went and then delete the task itself, using the id and
                                        // name carried in the Pair cookie.
                                        TaskListFragment.this.mDBHelper.deletePomodori(
                                                TaskListFragment.this.mWriteListener, indicesFound,
                                                191,
                                                new Pair<Long, String>(taskID, taskName));
                                        break;
                                    // Moving opens a second dialog; the task is deleted only after
                                    // the user picks a destination.
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        TaskListFragment.this.movePomodori(taskID, indicesFound,
                                                TaskListFragment.this.mRes, taskName);
                                        break;

                                    default:
                                        // Do nothing;
                                }

                            }
                        };

                        // Builds the message from string resources with plural forms; with 3
                        // pomodori the quantity string is chosen for 3 and 3 is also the format
                        // argument.
                        String msg = TaskListFragment.this.mRes.getString(
                                R.string.delete_task_has_pomodori, taskName,
                                TaskListFragment.this.mRes.getQuantityString(
                                        R.plurals.pomodoro_count, pomodoroCount, pomodoroCount));
                        // Plural pronoun resource picked by the pomodoro count, inserted twice in
                        // the move variant and once in the delete variant.
                        String itOrThem = TaskListFragment.this.mRes.getQuantityString(
                                R.plurals.it_them, pomodoroCount);
                        // taskCount includes the task being deleted, so more than 1 means another
                        // task exists to receive the pomodori; with exactly 1 the text only says
                        // that deleting removes them.
                        msg += (taskCount > 1) ? TaskListFragment.this.mRes.getString(
                                R.string.delete_task_or_move_pomodori, itOrThem, itOrThem)
                                : TaskListFragment.this.mRes.getString(
                                        R.string.delete_task_deletes_pomodori, itOrThem);
                        // The combined resource text is parsed as HTML, so the strings may carry
                        // markup such as bold.
                        CharSequence styledMsg = Html.fromHtml(msg
                                + TaskListFragment.this.mRes
                                        .getString(R.string.delete_cannot_undo));
                        dialog.setTitle(
                                TaskListFragment.this.mRes.getString(
                                        R.string.delete_task_pomodori_title,
                                        TaskListFragment.this.mRes.getQuantityString(
                                                R.plurals.pomodoro_count, pomodoroCount,
                                                pomodoroCount))).setMessage(styledMsg)
                                .setPositiveButton(R.string.delete_btn, chooseDialogListener)
                                .setNegativeButton(android.R.string.cancel, null);
                        // The Move button is offered only under the same condition as the move
                        // wording, so a lone task can only be deleted or kept.
                        if (taskCount > 1) {
                            dialog.setNeutralButton(R.string.move_btn, chooseDialogListener);
                        }
                        dialog.show();
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // No pomodori to handle, so the user only confirms deleting the task
                        // itself.
                        confirmAndDeleteTask(taskID, taskName);
                    }
                }

            };

            // The second column is a subquery counting all rows of view_tasks, repeated on each
            // returned pomodoro row.
            String[] projection = new String[] {
                    "_id",
                    "(SELECT count(_id) FROM view_tasks) AS task_count"
            };
            // Selects the pomodori whose task_id equals this task, with query token 1 and no
            // cookie, since onQueryComplete ignores both.
            handler.startQuery(1, null, PomodoroDroidContract.Pomodori.CONTENT_URI, projection,
                    "task_id=?", new String[] {
                        String.valueOf(taskID)
                    }, null);

        }
    };

    /**
     * Shared by delete, rename and chained delete requests; the token passed with each request
     * selects its branch below.
     */
    DBHelper.WriteListener mWriteListener = new DBHelper.DefaultWriteListener() {

        // Carries the pomodori count from the 191 delete into the toast shown when the 181 task
        // delete completes.
        int mDeletedPomodoroCount = 0;

        @Override
        public void onDeleteCompleted(int result, int token, Object cookie) {
            switch (token) {
                // Token 181 is the task delete from deleteTask; its cookie is the task name shown
                // in the toast.
                case 181:
                    if (cookie instanceof CharSequence) {
                        String pomodoroMsg;
                        // Nonzero only when pomodori were deleted just before, so a task deleted
                        // on its own gets an empty pomodori part.
                        if (this.mDeletedPomodoroCount > 0) {
                            pomodoroMsg = TaskListFragment.this.mRes.getString(
                                    R.string.task_deleted_pomodori_msg,
                                    TaskListFragment.this.mRes.getQuantityString(
                                            R.plurals.pomodoro_count,
                                            this.mDeletedPomodoroCount,
                                            this.mDeletedPomodoroCount));
                        } else {
                            pomodoroMsg = "";
                        }

                        CharSequence styledMsg = Html.fromHtml(TaskListFragment.this.mRes
                                .getString(R.string.task_deleted_msg, cookie
                                        .toString(), pomodoroMsg));

                        Toast.makeText(TaskListFragment.this.getActivity(), styledMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Reset after every task delete so a later delete without pomodori does not
                    // report an old count.
                    this.mDeletedPomodoroCount = 0;
                    break;
                // Token 191 is the pomodori delete; its completion starts the task delete, keeping
                // the order pomodori first, task second.
                case 191:
                    // result is the number of deleted pomodoro rows, stored for the 181 toast that
                    // follows.
                    this.mDeletedPomodoroCount = result;
                    if (cookie instanceof Pair) {
                        @SuppressWarnings("unchecked")
                        Pair<Long, String> cookiePair = (Pair<Long, String>) cookie;
                        deleteTask(cookiePair.first, cookiePair.second);
                    }
                    break;
            }
        }

        @Override
        public void onUpdateCompleted(int result, int token, Object cookie) {
            switch (token) {
                // Token 131 is the rename from mEditClickListener; the cookie holds the old and
                // new names.
                case 131:
                    // No toast when no row was updated, for example result 0.
                    if (result > 0 && cookie instanceof Pair) {
                        @SuppressWarnings("unchecked")
                        Pair<CharSequence, CharSequence> tasks = (Pair<CharSequence, CharSequence>) cookie;
                        String msg = String.format("Changed name of task %s to %s", tasks.first,
                                tasks.second);
                        Toast.makeText(getSherlockActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };

    /**
     * Opens an edit dialog prefilled with the current name and renames the task only on a positive
     * result.
     */
    TasksCardListAdapter.OnEditClickListener mEditClickListener = new TasksCardListAdapter.OnEditClickListener() {

        @Override
        public void onClick(final long taskID, final String taskName) {
            AbstractEditTaskView editTaskView = EditTaskView.newInstance(
                    getSherlockActivity().getSupportFragmentManager(), getSherlockActivity(),
                    new AbstractEditTaskView.OnResultListener() {

                        @Override
                        public void onResult(AbstractEditTaskView.Result result, CharSequence newTask) {

                            if (result == AbstractEditTaskView.Result.POSITIVE) {
                                // The Pair cookie carries old and new names through to
                                // onUpdateCompleted for the toast text.
                                TaskListFragment.this.mDBHelper.changeTaskName(
                                        TaskListFragment.this.mWriteListener, 131,
                                        new Pair<CharSequence, CharSequence>(taskName, newTask),
                                        taskID, newTask);
                            }

                        }

                    }, taskName);
            editTaskView.show();
        }

    };

    /**
     * Implemented by the host activity, which is told the id of a task just added from this
     * fragment.
     */
    public interface OnTaskSelectedListener {
        public void onTaskSelected(long taskId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a message naming
        // the interface, not later in addNewTask.
        try {
            this.mCallback = (OnTaskSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + OnTaskSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_task_list, container, false);
        // Fills cardsList from the inflated layout; initData depends on this having run.
        ButterKnife.inject(this, layout);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built with this fragment's loader manager, so the cursor queries below are tied to the
        // fragment's lifecycle.
        this.mDBHelper = new DBHelperFactory().getInstance(getActivity(), this.getLoaderManager());
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resources are cached once the activity exists; the click handlers run later and read
        // them from here.
        this.mRes = getActivity().getResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view field so the destroyed views are not kept.
        ButterKnife.reset(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.task_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Only the add task item is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_add_new_task:
                addNewTask();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void addNewTask() {
        AbstractEditTaskView newTaskView = NewTaskView.newInstance(getSherlockActivity()
                .getSupportFragmentManager(), getSherlockActivity(), new AbstractEditTaskView.OnResultListener() {

            @Override
            public void onResult(AbstractEditTaskView.Result result, CharSequence newTask) {
                if (result == AbstractEditTaskView.Result.POSITIVE) {

                    // Inserts the task with token 0 and no cookie; the inserted row's id is parsed
                    // from the returned URI, so the host can select the new task at once.
                    TaskListFragment.this.mDBHelper.insertTask(new DBHelper.DefaultWriteListener() {

                        @Override
                        public void onInsertCompleted(Uri uri, int token, Object cookie) {
                            // Notify the activity that the new task was
                            // selected
                            TaskListFragment.this.mCallback
                                    .onTaskSelected(ContentUris.parseId(uri));
                        }

                    }, new Task(newTask), 0, null);
                }
            }

        });

        newTaskView.show();
    }

    @Override
    public void notifyPageIsSelected(boolean isThisPageSelected, SherlockFragmentActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Only sets the title when this page becomes selected; deselection leaves the action bar
        // to the new page.
        if (isThisPageSelected) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.title_tasks);
        }
    }

    /**
     * Attaches the card adapter and starts a query whose cursor the adapter receives on every
     * update.
     */
    private void initData() {
        this.mCardsAdapter = new TasksCardListAdapter(getActivity(), this.mCardClickListener,
                this.mEditClickListener, this.mDeleteClickListener);

        this.cardsList.setAdapter(this.mCardsAdapter);

        // today serves both for the daily count and as the start of the one-week offset.
        Calendar today = Calendar.getInstance();
        Calendar firstDayOfThisWeek = Utils.getFirstDayOfWeek(today);
        // Cloned so that adding a week does not change today, which count_day still uses.
        Calendar firstDayOfNextWeek = (Calendar) today.clone();
        firstDayOfNextWeek.add(Calendar.WEEK_OF_YEAR, 1);

        // The three counts come from correlated subqueries on pomodori per task row; count_week
        // compares dates against the range from the first day of this week to today plus one week.
        String[] projection = {
                "_id",
                "taskname",
                "colour",
                "last_date_time",
                "frequency AS count_total",
                countSubQuery(DBUtils.sqliteDate("date_time")
                        + " BETWEEN " + DBUtils.sqliteDate(firstDayOfThisWeek) + " AND "
                        + DBUtils.sqliteDate(firstDayOfNextWeek)) + " AS count_week",
                countSubQuery(DBUtils.sqliteDate("date_time")
                        + "=" + DBUtils.sqliteDate(today)) + " AS count_day",
        };

        // Query id 12345 tags this load; the listener ignores updates and resets for any other id.
        this.mDBHelper.query(new DBHelper.Listener() {

            @Override
            public void update(Cursor cursor, int id) {
                // Swapping in the new cursor refreshes the cards; a reset swaps null so the
                // adapter lets go of the old cursor.
                if (id == 12345) {
                    TaskListFragment.this.mCardsAdapter.swapCursor(cursor);
                }
            }

            @Override
            public void reset(int id) {
                if (id == 12345) {
                    TaskListFragment.this.mCardsAdapter.swapCursor(null);
                }
            }

        }, 12345, PomodoroDroidContract.TasksView.CONTENT_URI, projection, null, null,
                "last_date_time DESC");
    }

    /**
     * Example: a clause of X gives (SELECT count(task_id) FROM pomodori WHERE
     * task_id=view_tasks._id AND X); an empty or null clause drops the AND part and counts all
     * pomodori of the task.
     */
    private String countSubQuery(String whereClause) {
        String fmtString = "(SELECT count(task_id) FROM pomodori";
        fmtString += " WHERE task_id=view_tasks._id";
        fmtString += TextUtils.isEmpty(whereClause) ? "" : " AND " + whereClause;
        fmtString += ")";
        return fmtString;
    }

    /**
     * Used only for tasks found to have no pomodori; the task is deleted only on the positive
     * button.
     */
    private void confirmAndDeleteTask(final long taskID, final CharSequence taskName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        String msg = this.mRes.getString(R.string.delete_task_confirm_msg, taskName);
        CharSequence styledMsg = Html.fromHtml(msg
                + this.mRes.getString(R.string.delete_cannot_undo));

        dialog.setTitle(R.string.delete_task_confirm_title).setMessage(styledMsg);

        dialog.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteTask(taskID, taskName);
                        break;
                    default:
                        // Do nothing;
                }

            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();

    }

    /**
     * Token 181 routes completion to the toast branch of mWriteListener, with the task name as the
     * cookie.
     */
    private void deleteTask(long taskID, CharSequence taskName) {
        this.mDBHelper.deleteTasks(this.mWriteListener, taskID, 181,
                taskName);
    }

    /**
     * Moves the given pomodori to a task the user picks, excluding this task, and deletes this
     * task once a destination is chosen.
     */
    private void movePomodori(final long taskID, final Set<Long> indicesFound, Resources res,
            final CharSequence taskName) {
        this.mMoveHelper = new MovePomodoriHelper(getActivity(), this.mDBHelper,
                new MovePomodoriHelper.Listener() {

                    // Runs right after the move request is issued for the chosen task; cancelling
                    // instead keeps the task and its pomodori.
                    @Override
                    public void onPositiveResult() {
                        deleteTask(taskID, taskName);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public Set<Long> getIdsToMove() {
                        return indicesFound;
                    }

                }, new DBHelper.DefaultWriteListener() {

                    // Empty override, so a completed move shows no message of its own; the later
                    // task delete shows the toast.
                    @Override
                    public void onUpdateCompleted(int result, int token, Object cookie) {
                    }

                }, taskID);
        // The title must be set before execute, which reads it when building the dialog.
        this.mMoveHelper.setTitle(res.getText(R.string.move_pomodori_title));
        this.mMoveHelper.execute(getSherlockActivity().getSupportFragmentManager(),
                "move_task_dialog");
    }
}
