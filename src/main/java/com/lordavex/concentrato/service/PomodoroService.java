/*
 * Runs pomodoro periods as an Android service. It builds its collaborators (timer factory,
 * preference helper, notification handler, database helper and the pomodoro itself) from intent
 * extras, or from defaults when an extra is absent. Clients bind to get the inner ServiceBinder,
 * call start and stop through it, and receive events through registered ServiceListeners. Timer
 * callbacks update the remaining time on each tick. When a period finishes, the callback advances
 * the pomodoro, recomputes the period length, notifies listeners and stores the pomodoro if it has
 * completed. stop requires an earlier start, because it needs the timer that start creates.
 */
package com.lordavex.concentrato.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.lordavex.concentrato.db.DBHelper;
import com.lordavex.concentrato.db.DBHelperFactory;
import com.lordavex.concentrato.model.DefaultPomodoro;
import com.lordavex.concentrato.model.Pomodoro;
import com.lordavex.concentrato.model.StateEnum;
import com.lordavex.concentrato.preferences.PreferenceHelper;
import com.lordavex.concentrato.preferences.PreferenceHelperFactory;
import com.lordavex.concentrato.timer.DefaultTimerFactory;
import com.lordavex.concentrato.timer.PomodoroDroidTimer;
import com.lordavex.concentrato.timer.TimerFactory;
import com.lordavex.concentrato.ui.NotificationHandler;
import com.lordavex.concentrato.ui.NotificationHandlerFactory;
import com.lordavex.concentrato.util.ErrorHandling;
import com.lordavex.concentrato.util.Utils;

import java.util.HashSet;
import java.util.Set;

public class PomodoroService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A HashSet, so a listener registered twice is held once and notified once per event.
     */
    private Set<ServiceListener> mListeners;
    private ServiceBinder mBinder;
    private PomodoroDroidTimer mTimer;
    private TimerFactory mTimerFactory;
    private PreferenceHelper mPrefsHelper;
    private NotificationHandler mNotificationHandler;
    private DBHelper mDBHelper;
    private Pomodoro mPomodoro;
    private SharedPreferences mSharedPreferences;
    /**
     * Passed to each next pomodoro instance; stays empty until setName is called.
     */
    private String mName = "";
    /**
     * Full length in milliseconds of the period for the current state, read from preferences and
     * passed to the timer; getTimeRemaining reports it while nothing is running.
     */
    private int mCurrentPeriodLength;
    /** The number of ms remaining on the timer */
    private int mTimeRemaining;

    public PomodoroService() {
        super();

        // Created in the constructor so the binder and listener set exist before onBind hands the
        // binder out.
        mListeners = new HashSet<ServiceListener>();
        mBinder = new ServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Lets onSharedPreferenceChanged recompute the period length when the user edits the
        // durations.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy so the preferences object stops calling back into a destroyed
        // service.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        if (null != mTimer) {
            mTimer.cancel();
        }
        // Runs after the timer is cancelled, so listeners get no further ticks after being told of
        // destruction.
        for (ServiceListener listener : mListeners) {
            listener.onServiceBeingDestroyed();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initialize(intent);
        // If the process is killed, Android restarts the service and redelivers the last intent,
        // so initialize sees the same factory extras again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        initialize(intent);
        // Computed here so getPeriodLength has a value before the first start.
        mCurrentPeriodLength = updateCurrentPeriodLength(mPomodoro);
        return mBinder;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // While a period is running, its countdown keeps the length it started with; only an idle
        // service picks up the new duration and tells listeners to refresh.
        if (!mPomodoro.isRunning()) {
            mCurrentPeriodLength = updateCurrentPeriodLength(mPomodoro);
            updateListeners();
        }
    }

    /**
     * Each collaborator except the notification handler is created only once; the handler is
     * rebuilt on every call so a later intent can swap it. mPrefsHelper is set first because the
     * handler factories and the initial pomodoro both read it, and the pomodoro is built only once
     * so later intents keep its progress.
     */
    private void initialize(Intent intent) {
        if (null == mTimerFactory) {
            mTimerFactory = getTimerFactory(intent);
        }
        if (null == mPrefsHelper) {
            mPrefsHelper = getPreferenceHelper(intent);
        }
        mNotificationHandler = getNotificationHandler(intent);
        if (null == mDBHelper) {
            mDBHelper = getDBHelper(intent);
        }
        if (null == mPomodoro) {
            mPomodoro = DefaultPomodoro.getInitialInstance(
                            mPrefsHelper.getLongBreakFrequency(),
                            mPrefsHelper.getWorkingTime());
        }
    }

    /**
     * Uses a DBHelperFactory from the "db_helper_extra" extra if present, otherwise the default
     * factory.
     */
    private DBHelper getDBHelper(Intent intent) {
        if (null != intent) {
            DBHelperFactory f = intent.getParcelableExtra("db_helper_extra");
            if (null != f) {
                return f.getInstance(this);
            }
        }
        return (new DBHelperFactory()).getInstance(this);
    }

    /**
     * Three cases: a null intent keeps the current handler; a true
     * "notification_helper_change_extra" flag takes the factory from "notification_helper_extra",
     * or null if that extra is absent; any other intent gets a new default handler.
     */
    private NotificationHandler getNotificationHandler(Intent intent) {
        NotificationHandler notificationHandler;
        if (intent == null) {
            notificationHandler = mNotificationHandler;
        } else if (intent.getBooleanExtra("notification_helper_change_extra", false)) {
            // Replace current Helper
            NotificationHandlerFactory factory =
                    intent.getParcelableExtra("notification_helper_extra");
            if (null != factory) {
                notificationHandler = factory.getInstance(mBinder, this, mPrefsHelper);
            } else {
                notificationHandler = null;
            }
        } else {
            // Use Default
            notificationHandler = new NotificationHandlerFactory().getInstance(
                    mBinder, this, mPrefsHelper);
        }
        return notificationHandler;
    }

    private PreferenceHelper getPreferenceHelper(Intent intent) {
        if (null != intent) {
            PreferenceHelperFactory f = intent.getParcelableExtra("preference_helper_extra");
            if (null != f) {
                return f.getInstance(this);
            }
        }
        return (new PreferenceHelperFactory()).getInstance(this);
    }

    /**
     * Uses the TimerFactory from "timer_extra" when supplied, otherwise DefaultTimerFactory.
     */
    private TimerFactory getTimerFactory(Intent intent) {
        TimerFactory f;
        if (null != intent) {
           f = intent.getParcelableExtra("timer_extra");
           if (null != f) {
               return f;
           }
        }
        return new DefaultTimerFactory();
    }

    /**
     * These helpers map service events onto the ServiceListener callbacks: period start, per-tick
     * update, manual stop and natural finish.
     */
    private void notifyListenersStarted() {
        for (ServiceListener listener : mListeners) {
            listener.onPeriodStarted();
        }
    }

    private void updateListeners() {
        for (ServiceListener listener : mListeners) {
            listener.onUpdate();
        }
    }

    private void notifyListenersStopped() {
        for (ServiceListener listener : mListeners) {
            listener.onPeriodStopped();
        }
    }

    private void notifyListenersFinished() {
        for (ServiceListener listener : mListeners) {
            listener.onPeriodEnded();
        }
    }

    /**
     * Chooses the duration by state. WORKING and COMPLETED use the working time. BREAK uses the
     * long or short break time, so a BREAK state with isBreakLong true gives getLongBreakTime.
     * Throws through nullCheck for a null pomodoro, and returns 0 after logging for any other
     * state.
     */
    private int updateCurrentPeriodLength(Pomodoro pomodoro) {
        ErrorHandling.nullCheck(pomodoro, "Cannot get PeriodLength for a null Pomodoro");

        int length;
        switch (pomodoro.getState()) {
            case WORKING:
            case COMPLETED:
                length = mPrefsHelper.getWorkingTime();
                break;
            case BREAK:
                if (pomodoro.isBreakLong()) {
                    length = mPrefsHelper.getLongBreakTime();
                } else {
                    length = mPrefsHelper.getShortBreakTime();
                }
                break;
            default:
                Log.wtf("PomodoroDroid.Service", "Default case in a switch on an Enum. Possibly missing case.");
                length = 0;

        }

        return length;
    }

    private PomodoroDroidTimer.Callback mTimerCallback = new PomodoroDroidTimer.Callback() {
        @Override
        public void onTick(long millisUntilFinished) {
            // The timer reports a long in milliseconds; it is narrowed to int to match
            // mTimeRemaining.
            mTimeRemaining = Utils.safeLongToInt(millisUntilFinished);
            updateListeners();
        }

        @Override
        public void onFinish() {
            // completePeriod runs first so the length is recomputed for the following state before
            // listeners learn the period ended; the database write comes last.
            mPomodoro.completePeriod();
            mCurrentPeriodLength = updateCurrentPeriodLength(mPomodoro);
            notifyListenersFinished();
            insertIntoDbIfCompleted();
        }
    };

    /**
     * Stores the pomodoro only when it reports itself completed; the other insert arguments are
     * passed as null and 0.
     */
    private void insertIntoDbIfCompleted() {
        if (mPomodoro.hasCompleted()) {
            mDBHelper.insertPomodoro(null,
                    mPomodoro,
                    0,
                    null);
        }
    }

    private void startNextPeriod() {
        // A completed pomodoro is replaced by a fresh instance carrying the current name and
        // preference values; otherwise the same instance starts its next period.
        if (mPomodoro.hasCompleted()) {
            mPomodoro = mPomodoro.getNextInstance(
                    mName,
                    mPrefsHelper.getLongBreakFrequency(),
                    mPrefsHelper.getWorkingTime());
        }
        // startPeriod runs before the length lookup so the length matches the state being started.
        mPomodoro.startPeriod();
        mCurrentPeriodLength = updateCurrentPeriodLength(mPomodoro);
        // Reset to the full length so getTimeRemaining is correct before the first tick arrives.
        mTimeRemaining = mCurrentPeriodLength;
        notifyListenersStarted();
        // A new timer is built for each period, counting down the full length with one tick per
        // second.
        mTimer = mTimerFactory.newInstance(
                mTimerCallback,
                mCurrentPeriodLength,
                DateUtils.SECOND_IN_MILLIS);
        mTimer.start();
    }

    private void stopCurrentPeriod() {
        if (null == mTimer) {
            // mTimer is only assigned in startNextPeriod, so stop before any start fails here
            // instead of with a null dereference.
            throw new IllegalStateException("Cannot call stop() before having called start()");
        }
        // Cancelled before the pomodoro changes state so no further tick or finish callback runs
        // against the stopped period.
        mTimer.cancel();
        mPomodoro.stopPeriod();
        mCurrentPeriodLength = updateCurrentPeriodLength(mPomodoro);
        // After a stop, the remaining time goes back to the full length for the resulting state.
        mTimeRemaining = mCurrentPeriodLength;
        notifyListenersStopped();
        insertIntoDbIfCompleted();
    }

    /**
     * Runs in the service's process and reads and writes the outer service's fields directly.
     */
    public class ServiceBinder extends Binder implements PomodoroBinder {
        @Override
        public void registerListener(ServiceListener listener) {
            ErrorHandling.nullCheck(listener, "Listener to be registered was null");
            mListeners.add(listener);
        }

        @Override
        public void unRegisterListener(ServiceListener listener) {
            ErrorHandling.nullCheck(listener, "Listener to be unregistered was null");
            mListeners.remove(listener);
        }

        @Override
        public int getTimeRemaining() {

            // While idle, reports the full period length; while running, reports the value from
            // the last tick.
            return !isRunning() ? PomodoroService.this.mCurrentPeriodLength : mTimeRemaining;
        }

        @Override
        public boolean isRunning() {
            return mPomodoro.isRunning();
        }

        @Override
        public void start() {
            startNextPeriod();
        }

        @Override
        public void stop() {
            stopCurrentPeriod();
        }

        @Override
        public int getPeriodLength() {
            return mCurrentPeriodLength;
        }

        @Override
        public void setName(String name) {
            ErrorHandling.nullCheck(name, "Cannot set a name of null");
            mName = name;
            // setName returns a pomodoro that replaces the current one; mName is kept so later
            // instances from startNextPeriod get the same name.
            mPomodoro = mPomodoro.setName(mName);
        }

        @Override
        public StateEnum getState() {
            return mPomodoro.getState();
        }

        @Override
        public boolean isBreakLong() {
            return mPomodoro.isBreakLong();
        }

    }

}
