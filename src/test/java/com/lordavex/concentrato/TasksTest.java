/*
 * Tests the task list on the timer page and the task cards on the tasks page. Data goes in through
 * insertTask and insertPomodoro, and the UI is driven through the base class's menu, dialog and
 * card helpers. taskList finds the one Spinner in the main window, and shown and taskname read the
 * taskname column from the cursor row each adapter item is. The cases cover list order and the
 * task given to the next pomodoro, checked add and rename dialogs, per-period counts on the cards,
 * and deleting a task with or without moving its pomodori.
 */
package com.lordavex.concentrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordavex.concentrato.providers.PomodoroDroidContract;
import com.lordavex.concentrato.ui.PomodoroDroidActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 7 to 11: the timer's task list, adding, the cards, renaming and deleting tasks. */
public class TasksTest extends AppTestCase {
    /**
     * Epoch seconds, captured once; pomodori are inserted at offsets from it.
     */
    private static final long NOW = Calendar.getInstance().getTimeInMillis() / 1000;
    private static final long DAY = 24 * 60 * 60;

    private PomodoroDroidActivity main;

    private Spinner taskList() {
        // Takes the first Spinner found depth first, so the main window must hold only the task
        // list spinner.
        return findView(main.getWindow().getDecorView(), Spinner.class);
    }

    private static List<String> shown(Spinner list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(taskname(list.getAdapter().getItem(i)));
        }
        return names;
    }

    private static String taskname(Object row) {
        // getItem returns the adapter's cursor moved to that row, so the name comes from that
        // row's taskname column.
        Cursor cursor = (Cursor) row;
        return cursor.getString(cursor.getColumnIndexOrThrow("taskname"));
    }

    private List<String> tasks() {
        return names(PomodoroDroidContract.Tasks.CONTENT_URI, null, "_id");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    @Test
    public void theTimersListShowsNamedTasksRecentFirstAndNamesTheNextPomodoro() {
        long read = insertTask("Read");
        long write = insertTask("Write");
        // A name of only blanks is stored but must not appear in the spinner. Write's pomodoro a
        // minute ago puts it ahead of Read's from a day ago.
        insertTask("  ");
        insertPomodoro(read, NOW - DAY);
        insertPomodoro(write, NOW - 60);
        main = startMain();
        Spinner list = taskList();
        assertEquals(Arrays.asList("Write", "Read"), shown(list));

        // Position 1 is Read. After a full work period and a skipped break, the new pomodoro is
        // stored under Read, as the third row by _id.
        list.setSelection(1);
        settle();
        workThenOpenBreak(main).findViewById(R.id.break_skip_btn).performClick();
        settle();
        assertEquals(Arrays.asList("Read", "Write", "Read"),
                names(PomodoroDroidContract.PomodoriView.CONTENT_URI, null, "_id"));
    }

    @Test
    public void addingATaskChecksTheNameAndSelectsTheNewTask() {
        insertTask("Read");
        main = startMain();
        assertTrue(clickMenuItem(main, R.id.menu_add));
        // Blank input and a duplicate name each bring up a dialog whose message is the matching
        // warning; the next name is typed into that latest dialog.
        enterTaskName("   ");
        assertEquals(app.getString(R.string.warning_new_task_empty), dialogMessage());
        enterTaskName("Read");
        assertEquals(app.getString(R.string.warning_new_task_not_unique), dialogMessage());
        enterTaskName("Write");
        assertEquals(Arrays.asList("Read", "Write"), tasks());
        // The newly added task becomes the spinner's selected item.
        assertEquals("Write", taskname(taskList().getSelectedItem()));

        showTasksPage(main);
        // The tasks page has its own add item, with the same checks.
        assertTrue(clickMenuItem(main, R.id.action_add_new_task));
        enterTaskName("Write");
        assertEquals(app.getString(R.string.warning_new_task_not_unique), dialogMessage());
        enterTaskName("Cook");
        assertEquals(Arrays.asList("Read", "Write", "Cook"), tasks());
    }

    @Test
    public void aTaskAddedJustBeforeLeavingIsSelectedAtTheNextStart() {
        // Built directly instead of through start, so its controller is not in the teardown list
        // and can be destroyed partway through the test.
        ActivityController<PomodoroDroidActivity> first =
                Robolectric.buildActivity(PomodoroDroidActivity.class, new Intent(app, PomodoroDroidActivity.class)).setup();
        settle();
        main = first.get();
        clickMenuItem(main, R.id.menu_add);
        findView(latestDialog().getWindow().getDecorView(), EditText.class).setText("Write");
        // The confirm and the animated page change come back to back with no settle between them,
        // and the activity is then destroyed; the fresh start must still select Write.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, true);
        settle();
        first.pause().stop().destroy();

        main = startMain();
        assertEquals("Write", taskname(taskList().getSelectedItem()));
    }

    @Test
    public void eachTaskHasACardWithItsCounts() {
        long read = insertTask("Read");
        insertTask("");
        Calendar today = Calendar.getInstance();
        // On the first day of the week, yesterday belongs to the previous week, so the week count
        // is 2 only on other days.
        boolean yesterdayInThisWeek = today.get(Calendar.DAY_OF_WEEK) != today.getFirstDayOfWeek();
        // Read has pomodori now, a day ago and 40 days ago, giving 1 today and 3 all time.
        insertPomodoro(read, NOW);
        insertPomodoro(read, NOW - DAY);
        insertPomodoro(read, NOW - 40 * DAY);
        main = startMain();

        View card = taskCard(main, "Read");
        assertEquals("1 today", text(card, R.id.tasks_list_item_day_count_view));
        assertEquals((yesterdayInThisWeek ? 2 : 1) + " this week", text(card, R.id.tasks_list_item_week_count_view));
        assertEquals("3 all time", text(card, R.id.tasks_list_item_all_time_count_view));
        assertTrue(text(card, R.id.tasks_list_last_pomodoro_view).startsWith("Last Pomodoro: "));
        assertTrue(!text(card, R.id.tasks_list_last_pomodoro_view).endsWith("never"));

        // The card of the task with the empty name shows the empty_task string and no pomodori.
        View unnamed = taskCard(main, app.getString(R.string.empty_task));
        assertEquals("0 all time", text(unnamed, R.id.tasks_list_item_all_time_count_view));
        assertEquals("Last Pomodoro: never", text(unnamed, R.id.tasks_list_last_pomodoro_view));
    }

    @Test
    public void aCardsEditButtonRenamesTheTask() {
        insertTask("Read");
        insertTask("Write");
        main = startMain();
        taskCard(main, "Read").findViewById(R.id.edit_action).performClick();
        settle();
        // The rename dialog opens filled with the current name.
        assertEquals("Read", findView(latestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        enterTaskName("");
        assertEquals(app.getString(R.string.warning_new_task_empty), dialogMessage());
        enterTaskName("Write");
        assertEquals(app.getString(R.string.warning_new_task_not_unique), dialogMessage());
        enterTaskName("Study");
        // Renaming keeps the row's _id, so Study stays first in _id order.
        assertEquals(Arrays.asList("Study", "Write"), tasks());
        assertEquals("Changed name of task Read to Study", ShadowToast.getTextOfLatestToast());
        taskCard(main, "Study");
    }

    @Test
    public void aCardsDeleteButtonDeletesOrMovesThePomodoriFirst() {
        insertTask("Empty");
        long read = insertTask("Read");
        long write = insertTask("Write");
        insertPomodoro(read, NOW - 120);
        insertPomodoro(read, NOW - 60);
        insertPomodoro(write, NOW);
        main = startMain();

        // A task with no pomodori is deleted after one confirm.
        taskCard(main, "Empty").findViewById(R.id.delete_action).performClick();
        settle();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Read", "Write"), tasks());
        assertEquals("Deleted task Empty", ShadowToast.getTextOfLatestToast());

        taskCard(main, "Read").findViewById(R.id.delete_action).performClick();
        settle();
        // Read has two pomodori, so the title asks about them. The neutral button moves them
        // instead, and the list that follows offers the other tasks, here only Write.
        assertEquals("Delete 2 pomodori?", shadowOf(latestDialog()).getTitle().toString());
        clickButton(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, latestDialog().getListView().getCount());
        shadowOf(latestDialog()).clickOnItem(0);
        settle();
        assertEquals(Arrays.asList("Write"), tasks());
        // Both of Read's pomodori now belong to Write, which makes three in all by _id.
        assertEquals(Arrays.asList("Write", "Write", "Write"),
                names(PomodoroDroidContract.PomodoriView.CONTENT_URI, null, "_id"));
        assertEquals("Deleted task Read", ShadowToast.getTextOfLatestToast());

        taskCard(main, "Write").findViewById(R.id.delete_action).performClick();
        settle();
        AlertDialog lastTask = latestDialog();
        // With no other task to move to, the neutral button is hidden, and the positive one
        // deletes the task together with its three pomodori.
        assertEquals(View.GONE, lastTask.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        clickButton(lastTask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, tasks().size());
        assertEquals(0, names(PomodoroDroidContract.PomodoriView.CONTENT_URI, null, null).size());
        assertEquals("Deleted task Write and 3 pomodori", ShadowToast.getTextOfLatestToast());
    }
}
