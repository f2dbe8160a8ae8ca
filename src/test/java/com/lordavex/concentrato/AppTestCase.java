package com.lordavex.concentrato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lordavex.concentrato.service.PomodoroService;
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
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The notification handler is a process-wide singleton holding the first binder it saw.
        Field instance = DefaultNotificationHandler.class.getDeclaredField("notificationHandlerInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent intent = new Intent(app, PomodoroService.class);
        serviceController = Robolectric.buildService(PomodoroService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PomodoroService.class), serviceController.get().onBind(intent));
    }

    @After
    public void stopAll() {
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
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** Runs the main looper until the background query and write threads have all answered. */
    protected static void settle() {
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Lets the app's clock run on, firing the timer's ticks. */
    protected static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }
}
