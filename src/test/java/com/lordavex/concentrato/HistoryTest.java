/*
 * Tests the history screen that a task card opens. insertPomodori fills the provider with three
 * tasks and four pomodori, and openHistory opens the screen from a card. The tests check ordering,
 * reverse sorting, up navigation, the placeholder title for an unnamed task, and deleting or
 * moving pomodori chosen by long press. Row helpers read the list through its adapter, and
 * actionMode reaches into the multi-choice adapter by reflection to get the action mode that the
 * selection started.
 */
package com.lordavex.concentrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.lordavex.concentrato.providers.PomodoroDroidContract;
import com.lordavex.concentrato.ui.HistoryListActivity;
import com.lordavex.concentrato.ui.PomodoroDroidActivity;
import com.manuelpeinado.multichoiceadapter.MultiChoiceSimpleCursorAdapter;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 12 and 13: a task's history, opened from its card. */
public class HistoryTest extends AppTestCase {
    /**
     * Epoch seconds, taken once when the class loads; every pomodoro time is an offset from it.
     */
    private static final long NOW = Calendar.getInstance().getTimeInMillis() / 1000;
    private static final long HOUR = 60 * 60;

    private HistoryListActivity history;
    /**
     * Row id of Read, set by insertPomodori.
     */
    private long read;

    /** Clicks the task's card on the tasks page and opens the screen that it starts. */
    private void openHistory(String taskName) {
        PomodoroDroidActivity main = startMain();
        showTasksPage(main);
        taskCard(main, taskName).performClick();
        // The card click must start HistoryListActivity, and its intent is started as it stands,
        // with whatever it carries to name the task.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryListActivity.class.getName(), intent.getComponent().getClassName());
        history = start(HistoryListActivity.class, intent);
    }

    private ListView rows() {
        return (ListView) history.findViewById(android.R.id.list);
    }

    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows().getAdapter().getCount(); i++) {
            // Each row is rendered through getView to read the text the user would see.
            View row = rows().getAdapter().getView(i, null, rows());
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void select(int... positions) {
        for (int position : positions) {
            // Calls the long-click listener directly with a null view. The first long press starts
            // the action mode, and later ones add rows to the selection.
            rows().getOnItemLongClickListener().onItemLongClick(rows(), null, position, rows().getItemIdAtPosition(position));
        }
        settle();
    }

    /** The action mode that the long press started, as the list's adapter holds it. */
    private ActionMode actionMode() throws Exception {
        // The adapter keeps a private helper, and the action mode sits in a field of the helper's
        // superclass; null means no action mode is active.
        Field helperField = MultiChoiceSimpleCursorAdapter.class.getDeclaredField("helper");
        helperField.setAccessible(true);
        Object helper = helperField.get(rows().getAdapter());
        Field modeField = helper.getClass().getSuperclass().getDeclaredField("actionMode");
        modeField.setAccessible(true);
        return (ActionMode) modeField.get(helper);
    }

    private void moveSelectedTo(String taskName) throws Exception {
        actionMode().getMenu().performIdentifierAction(R.id.menu_move, 0);
        settle();
        // The move dialog lists the other tasks, Write then Cook, so a name's index in that list
        // is the item clicked; this assumes Read is the open task.
        shadowOf(latestDialog()).clickOnItem(Arrays.asList("Write", "Cook").indexOf(taskName));
        settle();
    }

    private void insertPomodori() {
        read = insertTask("Read");
        long write = insertTask("Write");
        insertTask("Cook");
        // Read gets pomodori 3, 1 and 5 hours old, inserted out of order so the screen's sort is
        // tested; Write gets one 2 hours old, and Cook none.
        insertPomodoro(read, NOW - 3 * HOUR);
        insertPomodoro(write, NOW - 2 * HOUR);
        insertPomodoro(read, NOW - HOUR);
        insertPomodoro(read, NOW - 5 * HOUR);
    }

    @Test
    public void aCardOpensItsTasksPomodoriNewestFirst() {
        insertPomodori();
        openHistory("Read");
        assertEquals("Read", history.getSupportActionBar().getTitle());
        // Newest first by default: 1, 3, then 5 hours. Each 1500000 ms length shows as 25m.
        assertEquals(Arrays.asList("1 hour ago", "3 hours ago", "5 hours ago"), column(R.id.datetime_text));
        assertEquals(Arrays.asList("25m", "25m", "25m"), column(R.id.length_text));

        // Reverse sort flips the order and leaves the menu item checked, which is read back
        // through a freshly prepared menu.
        assertTrue(clickMenuItem(history, R.id.sort_history_reverse));
        assertEquals(Arrays.asList("5 hours ago", "3 hours ago", "1 hour ago"), column(R.id.datetime_text));
        assertTrue(optionsMenu(history).findItem(R.id.sort_history_reverse).isChecked());

        // A synthetic home item must start the main screen with CLEAR_TOP and finish the history
        // screen.
        history.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(history).getNextStartedActivity();
        assertEquals(PomodoroDroidActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(history.isFinishing());
    }

    @Test
    public void anUnnamedTaskShowsThePlaceholderTitle() {
        // For a task with an empty name, its card shows the empty_task string, while the history
        // title shows empty_reference.
        insertPomodoro(insertTask(""), NOW);
        openHistory(app.getString(R.string.empty_task));
        assertEquals(app.getString(R.string.empty_reference), history.getSupportActionBar().getTitle());
        assertEquals(1, rows().getAdapter().getCount());
    }

    @Test
    public void selectedPomodoriAreDeletedAfterAConfirm() throws Exception {
        insertPomodori();
        openHistory("Read");
        // Rows 0 and 2 are the 1 hour and 5 hour pomodori in newest-first order, so only the 3
        // hour one is left.
        select(0);
        assertTrue(actionMode() != null);
        select(2);
        actionMode().getMenu().performIdentifierAction(R.id.menu_delete, 0);
        settle();
        // Confirming deletes the rows, ends the action mode and shows a count toast. The remaining
        // pomodori, in _id order, belong to Read (3 h) and Write (2 h).
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 pomodori deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("3 hours ago"), column(R.id.datetime_text));
        assertNull(actionMode());
        assertEquals(Arrays.asList("Read", "Write"), names(PomodoroDroidContract.PomodoriView.CONTENT_URI, null, "_id"));
    }

    @Test
    public void selectedPomodoriMoveToThePickedTaskEachTime() throws Exception {
        insertPomodori();
        openHistory("Read");
        // Rows 0 and 1 are 1 and 3 hours old; moving them leaves only the 5 hour row under Read.
        select(0, 1);
        moveSelectedTo("Write");
        assertEquals("2 pomodori moved to Write", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("5 hours ago"), column(R.id.datetime_text));
        assertNull(actionMode());

        select(0);
        // The second move runs in a new action mode and empties Read. In _id order the pomodori
        // then read Write (3 h), Write (2 h), Write (1 h), Cook (5 h).
        moveSelectedTo("Cook");
        assertEquals("1 pomodori moved to Cook", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().getAdapter().getCount());
        assertEquals(Arrays.asList("Write", "Write", "Write", "Cook"),
                names(PomodoroDroidContract.PomodoriView.CONTENT_URI, null, "_id"));
    }
}
