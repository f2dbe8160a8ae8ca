/*
 * Checks the rules of the task and pomodoro data layer by writing and reading back through the
 * content resolver. InsertTaskHandler must find a task by name or insert it, and report its uri to
 * the WriteListener, whether or not a LoaderManager is given. DBHelper must refuse empty id sets.
 * The provider must refuse writes to views and filters, and must keep a selection on a row uri
 * within that row. The two views must join pomodori to their tasks, with counts and latest times.
 */
package com.lordavex.concentrato.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.LoaderManager;

import com.lordavex.concentrato.AppTestCase;
import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.providers.PomodoroDroidContract;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The provider, DBHelper and TaskChangeHandler rules that the task and history jobs rest on. */
public class DataRulesTest extends AppTestCase {
    private static final Uri TASKS = PomodoroDroidContract.Tasks.CONTENT_URI;
    private static final Uri POMODORI = PomodoroDroidContract.Pomodori.CONTENT_URI;
    /**
     * The view uris are read-only joins, so the tests here only query them and expect every write
     * to them to throw.
     */
    private static final Uri POMODORI_VIEW = PomodoroDroidContract.PomodoriView.CONTENT_URI;
    private static final Uri TASKS_VIEW = PomodoroDroidContract.TasksView.CONTENT_URI;

    /**
     * Collects every uri passed to onInsertCompleted, in order, for one test;
     * checkFoundThenCreated compares the whole list, so each lookup must report exactly once.
     */
    private final List<Uri> reported = new ArrayList<>();
    /**
     * Only insert completions are recorded; the other callbacks keep the default listener's
     * behaviour.
     */
    private final DBHelper.WriteListener listener = new DBHelper.DefaultWriteListener() {
        @Override
        public void onInsertCompleted(Uri inserted, int token, Object cookie) {
            reported.add(inserted);
        }
    };

    /**
     * Runs the handler with token 0 and a null cookie, then calls settle() so one lookup has
     * finished before the next starts; the expected ids depend on that order.
     */
    private void lookUp(LoaderManager loaderManager, String name) {
        new InsertTaskHandler(app, listener, loaderManager, new Task(name), 0, null).execute();
        settle();
    }

    private void checkFoundThenCreated(LoaderManager loaderManager) {
        // Worked example: with Read stored as id r, looking up Read reports r, Write is new and
        // gets r+1, and the empty name is also treated as a name and gets r+2.
        long read = insertTask("Read");
        lookUp(loaderManager, "Read");
        lookUp(loaderManager, "Write");
        lookUp(loaderManager, "");
        assertEquals(Arrays.asList(ContentUris.withAppendedId(TASKS, read),
                ContentUris.withAppendedId(TASKS, read + 1), ContentUris.withAppendedId(TASKS, read + 2)), reported);
        // Exactly three rows, so finding Read created no duplicate row.
        assertEquals(Arrays.asList("Read", "Write", ""), names(TASKS, null, "_id"));
    }

    @Test
    public void aTaskNameIsFoundOrCreatedWithoutALoaderManager() {
        // A null LoaderManager must still let the handler finish and report.
        checkFoundThenCreated(null);
    }

    @Test
    public void aTaskNameIsFoundOrCreatedWithALoaderManager() {
        // The same rules must hold when the handler is given the main activity's support
        // LoaderManager.
        checkFoundThenCreated(startMain().getSupportLoaderManager());
    }

    @Test
    public void anEmptySetOfPomodoriIsRefused() {
        DBHelper helper = DBHelper.getInstance(app, null);
        try {
            // An empty set must throw IllegalArgumentException; fail is only reached when nothing
            // is thrown.
            helper.deletePomodori(null, Collections.<Long>emptySet(), 0, null);
            fail("delete");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Moving no pomodori to a task by name is refused in the same way.
            helper.changeTaskForPomodoriByTaskname(null, 0, null, Collections.<Long>emptySet(), "Read");
            fail("move");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theProviderRefusesWritesToViewsAndFilters() {
        // The values do not matter; the uri alone decides the refusal.
        ContentValues values = new ContentValues();
        values.put("length", 1);
        // Inserts are refused on both views, on a single pomodoro row uri and on the dates path.
        for (Uri uri : new Uri[] {POMODORI_VIEW, TASKS_VIEW, Uri.withAppendedPath(POMODORI, "1"),
                Uri.withAppendedPath(POMODORI, "dates")}) {
            try {
                app.getContentResolver().insert(uri, values);
                fail("insert into " + uri);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Updates and deletes are refused only here; a single row uri is left out because the next
        // test updates and deletes through one.
        for (Uri uri : new Uri[] {POMODORI_VIEW, TASKS_VIEW, Uri.withAppendedPath(POMODORI, "dates")}) {
            try {
                app.getContentResolver().update(uri, values, null, null);
                fail("update of " + uri);
            } catch (IllegalArgumentException expected) {
            }
            try {
                app.getContentResolver().delete(uri, null, null);
                fail("delete from " + uri);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void aSelectionOnOneRowsUriStaysWithinThatRow() {
        long read = insertTask("Read");
        long write = insertTask("Write");
        ContentValues colour = new ContentValues();
        colour.put("colour", 5);
        // The selection matches both tasks, yet only one row changes, so the id in the uri must
        // bound whatever selection is passed.
        assertEquals(1, app.getContentResolver().update(ContentUris.withAppendedId(TASKS, read), colour,
                "taskname=? OR taskname=?", new String[] {"Write", "Read"}));
        insertPomodoro(read, 1000);
        long last = insertPomodoro(write, 2000);
        // Both pomodori match the selection, but only the one named by the uri is deleted, which
        // leaves Read's pomodoro.
        assertEquals(1, app.getContentResolver().delete(ContentUris.withAppendedId(POMODORI, last),
                "task_id=? OR task_id=?", new String[] {String.valueOf(read), String.valueOf(write)}));
        assertEquals(Arrays.asList("Read"), names(POMODORI_VIEW, null, null));
    }

    @Test
    public void theViewsJoinPomodoriAndTasks() {
        long read = insertTask("Read");
        long reply = insertTask("Reply");
        insertTask("Write");
        insertPomodoro(read, 1000);
        long last = insertPomodoro(read, 5000);
        insertPomodoro(reply, 3000);

        // One row per pomodoro, named after its task; Write has no pomodori and so no row here.
        assertEquals(Arrays.asList("Read", "Read", "Reply"), names(POMODORI_VIEW, null, "_id"));
        assertEquals(Arrays.asList("Read"), names(ContentUris.withAppendedId(POMODORI_VIEW, last), null, null));
        // The appended path acts as a name filter: it keeps Read and Reply and drops Write.
        assertEquals(Arrays.asList("Read", "Reply"), names(Uri.withAppendedPath(TASKS_VIEW, "Re"), null, "_id"));

        Cursor tasks = app.getContentResolver().query(TASKS_VIEW, null, null, null, "_id");
        // Worked numbers: Read has two pomodori, the latest at 5000, and Reply has one at 3000.
        // Write has none yet is still listed, with frequency 0 and a null last time.
        int[] frequencies = {2, 1, 0};
        Long[] lastTimes = {5000L, 3000L, null};
        for (int i = 0; i < 3; i++) {
            tasks.moveToPosition(i);
            assertEquals(frequencies[i], tasks.getInt(tasks.getColumnIndexOrThrow("frequency")));
            int lastColumn = tasks.getColumnIndexOrThrow("last_date_time");
            // A null column is compared as null, so a 0 read from it cannot pass for a missing
            // time.
            assertEquals(lastTimes[i], tasks.isNull(lastColumn) ? null : tasks.getLong(lastColumn));
        }
        tasks.close();

        ContentValues rename = new ContentValues();
        rename.put("taskname", "Study");
        assertEquals(1, app.getContentResolver().update(ContentUris.withAppendedId(TASKS, read), rename, null, null));
        // Both of Read's pomodori go, but the task rows stay: the tasks view still lists all
        // three, with the renamed Study first.
        assertEquals(2, app.getContentResolver().delete(POMODORI, "task_id=?", new String[] {String.valueOf(read)}));
        assertEquals(Arrays.asList("Study", "Reply", "Write"), names(TASKS_VIEW, null, "_id"));
    }
}
