/*
 * Base for the Robolectric tests. Before each test it resets the notification handler singleton,
 * creates PomodoroService and registers its binder, so every bindService in the app gets that one
 * service; after each test it tears down started activities newest first, then the service.
 * Helpers drive the UI (menus, dialogs, task cards, the pager) and the content provider. Every
 * action that can start background work ends with settle, which runs the main looper until it and
 * the query and loader threads stay quiet, while advance moves the looper clock to fire timer
 * ticks.
 */
package com.lordavex.concentrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lordavex.concentrato.providers.PomodoroDroidContract;
import com.lordavex.concentrato.service.PomodoroService;
import com.lordavex.concentrato.ui.BreakActivity;
import com.lordavex.concentrato.ui.DefaultNotificationHandler;
import com.lordavex.concentrato.ui.PomodoroDroidActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the manifest's application, the launcher activity, and the
 * service that Robolectric builds from the manifest, whose binder every bindService receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected ServiceController<PomodoroService> serviceController;
    /**
     * Controllers of activities opened through start, kept in start order so stopAll can destroy
     * them newest first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The notification handler is a process-wide singleton holding the first binder it saw.
        Field instance = DefaultNotificationHandler.class.getDeclaredField("notificationHandlerInstance");
        instance.setAccessible(true);
        // Setting the static to null makes the next use build a fresh handler for this test's
        // binder. The field is found by its name through reflection, so renaming it breaks every
        // test here.
        instance.set(null, null);
        Intent intent = new Intent(app, PomodoroService.class);
        // Only onCreate runs here; the binder is taken from onBind directly below.
        serviceController = Robolectric.buildService(PomodoroService.class, intent).create();
        // Every bindService for this component name now receives this one binder, so the
        // activities and the tests share the same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PomodoroService.class), serviceController.get().onBind(intent));
    }

    @After
    public void stopAll() {
        // Activities are torn down newest first; the service is destroyed after them, and settle
        // lets any work they queued finish before the next test.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        serviceController.destroy();
        settle();
    }

    protected PomodoroDroidActivity startMain() {
        return start(PomodoroDroidActivity.class, new Intent(app, PomodoroDroidActivity.class));
    }

    protected <T extends android.app.Activity> T start(Class<T> activityClass, Intent intent) {
        // setup drives the activity through creation to visible, then settle waits for the loaders
        // and queries that the screen starts.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** Runs a whole work period from the round button; returns the break screen it opens. */
    protected BreakActivity workThenOpenBreak(PomodoroDroidActivity main) {
        // The click starts a work period, and advancing the default 25 minutes runs it to its end,
        // which must launch BreakActivity.
        main.findViewById(R.id.text_round_button).performClick();
        advance(Duration.ofMinutes(25));
        // getNextStartedActivity only returns the recorded intent; it is then started for real so
        // the break screen exists as an activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BreakActivity.class.getName(), next.getComponent().getClassName());
        return start(BreakActivity.class, next);
    }

    /** The options menu as Android builds it for the activity. */
    protected static RoboMenu optionsMenu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // Creating and then preparing the panel mirrors how Android builds the menu, so items that
        // onPreparePanel checks or hides show their current state.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Swipes the main screen to its tasks page. */
    protected static void showTasksPage(PomodoroDroidActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Page 0 is the tasks page; false skips smooth scrolling so the change is immediate, and
        // settle lets the page's list load.
        settle();
    }

    /** The card that the tasks page shows for the task with this title. */
    protected static View taskCard(PomodoroDroidActivity main, String title) {
        ListView cards = (ListView) main.findViewById(R.id.task_cards_list);
        // Each card is built fresh through getView with no recycled view and matched by the text
        // of its temp view. If none matches, fail ends the test, so the null return is never
        // reached.
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            View card = cards.getAdapter().getView(i, null, cards);
            if (title.equals(((TextView) card.findViewById(R.id.temp)).getText().toString())) {
                return card;
            }
        }
        fail("no card for " + title);
        return null;
    }

    /** Opens the options menu and picks the item, through the activity. */
    protected static boolean clickMenuItem(Activity activity, int id) {
        RoboMenu menu = optionsMenu(activity);
        // This goes through onMenuItemSelected rather than the item's own listener, so the
        // activity's menu routing decides, and the returned flag tells whether it handled the
        // item.
        boolean handled = activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        settle();
        return handled;
    }

    protected static AlertDialog latestDialog() {
        // Robolectric records the last dialog shown; callers assume it is an AlertDialog, or the
        // cast throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        settle();
    }

    /** Types a name into the task dialog and confirms it. */
    protected static void enterTaskName(String name) {
        AlertDialog dialog = latestDialog();
        // Takes the first EditText found depth first in the dialog's views, so the dialog is
        // assumed to hold just one.
        findView(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    protected static <V extends View> V findView(View root, Class<V> type) {
        // Depth first and pre-order: the root is tested before its children, and the first match
        // in child order wins. Null is returned when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected long insertTask(String name) {
        ContentValues values = new ContentValues();
        values.put("taskname", name);
        // parseId reads the new row id from the last path segment of the URI that insert returns.
        return ContentUris.parseId(app.getContentResolver().insert(PomodoroDroidContract.Tasks.CONTENT_URI, values));
    }

    protected long insertPomodoro(long taskId, long epochSeconds) {
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("date_time", epochSeconds);
        // The length is in milliseconds: 1500000 is 25 minutes, the same value the timer tests
        // read back.
        values.put("length", 1500000);
        return ContentUris.parseId(app.getContentResolver().insert(PomodoroDroidContract.Pomodori.CONTENT_URI, values));
    }

    /** The names in a column of a provider URI, in the order given. */
    protected List<String> names(Uri uri, String selection, String order) {
        List<String> names = new ArrayList<>();
        // A null projection fetches every column; the rows must have a taskname column, or
        // getColumnIndexOrThrow throws.
        Cursor cursor = app.getContentResolver().query(uri, null, selection, null, order);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow("taskname")));
        }
        cursor.close();
        return names;
    }

    /** Runs the main looper until the background query and write threads have all answered. */
    protected static void settle() {
        // quiet counts consecutive quiet rounds and drops to 0 on any activity. Five in a row,
        // with 20 ms sleeps between them, are needed to return, so short gaps between chained
        // background steps are not mistaken for the end.
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !backgroundBusy() ? quiet + 1 : 0;
        }
    }

    /** Whether AsyncQueryHandler's worker or a loader's thread is still at work. */
    private static boolean backgroundBusy() {
        // Threads are found by name: AsyncQueryWorker for AsyncQueryHandler and the
        // ModernAsyncTask prefix for loader tasks. Only a RUNNABLE one counts as busy; a blocked
        // or waiting thread counts as idle.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.equals("AsyncQueryWorker") || name.startsWith("ModernAsyncTask"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app's clock run on, firing the timer's ticks. */
    protected static void advance(Duration duration) {
        // idleFor moves the looper's clock forward and runs every message that falls due in that
        // span, so delayed ticks fire as if the time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }
}
