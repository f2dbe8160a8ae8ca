/*
 * Shows the pomodoro countdown as remaining-time text and a circular progress bar, plus a start
 * control, all driven by a bound PomodoroService. It also lets the user pick the current task from
 * an action-bar dropdown filled from the database. The fragment starts the service on attach,
 * binds in onStart and unbinds in onDestroy; the service listener is registered on connect and on
 * resume, removed on pause, and its callbacks refresh the displays. Task rows arrive
 * asynchronously through DBHelper into tasksAdapter, and a newly added task's id waits in a
 * one-slot queue until list navigation is showing, then gets selected. The host activity must
 * implement OnTimerFragmentListener.
 */
package com.lordavex.concentrato.ui.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.db.DBHelper;
import com.lordavex.concentrato.db.IDSimpleCursorAdapter;
import com.lordavex.concentrato.model.StateEnum;
import com.lordavex.concentrato.model.Task;
import com.lordavex.concentrato.service.PomodoroBinder;
import com.lordavex.concentrato.service.PomodoroService;
import com.lordavex.concentrato.service.ServiceListener;
import com.lordavex.concentrato.ui.BreakActivity;
import com.lordavex.concentrato.ui.views.AbstractEditTaskView;
import com.lordavex.concentrato.ui.views.NewTaskView;
import com.lordavex.concentrato.util.Utils;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TimerFragment extends PagerFragment
{

    static final String TAG = "PomodoroDroid" + TimerFragment.class.getSimpleName();
    /**
     * Formats mTimeRemaining by wrapping the milliseconds in a Date.
     */
    private static final SimpleDateFormat sdf = Utils.MINUTES_SECONDS_DATE_FORMAT;
    @InjectView(R.id.timer_time_text_view)
    TextView mTimeTextView;
    @InjectView(R.id.circular_progress_view)
    HoloCircularProgressBar mCircularProgress;
    @InjectView(R.id.start_image_view)
    ImageView mStartImageView;
    @InjectView(R.id.text_round_button)
    View mStartButton;
    /**
     * Saved in onCreateView so that enableButtons can restore it after clearing it while a
     * countdown runs.
     */
    private Drawable mStartButtonBackground;
    private OnTimerFragmentListener mListener;
    /**
     * Time remaining on the timer (in *milliseconds*)
     */
    private int mTimeRemaining;

    /**
     * Null until onServiceConnected and again after a disconnect or onDestroy; the tap handlers
     * check it, while the two display updaters throw when it is null.
     */
    private PomodoroBinder mService;
    /**
     * Set once onStart has bound the service, which stays bound until onDestroy, connected or not.
     */
    private boolean mBound;

    /**
     * Name handed to the service when a countdown starts; it comes from the task_name argument or
     * the dropdown selection.
     */
    private String mCurrentTask = "";

    private IDSimpleCursorAdapter tasksAdapter;

    private DBHelper mDBHelper;


    private ServiceConnection mServiceConnection = new ServiceConnection()
    {

        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder)
        {
            mService = (PomodoroBinder) serviceBinder;

            // Registering here covers a connection that completes after onResume, whose own
            // registration was skipped because mService was still null.
            mService.registerListener(mServiceListener);

            updateStaticDisplays();
            updateCountdownStatusDisplays();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            Log.e(TAG, "Pomodoro Service disconnected unexpectedly. Unable to recover");
            // With mService null, tap and long-press handlers do nothing and onResume and onPause
            // skip listener registration.
            mService = null;
        }
    };
    private ServiceListener mServiceListener = new ServiceListener()
    {

        @Override
        public void onPeriodStarted()
        {
            updateStaticDisplays();
            onUpdate();
        }

        @Override
        public void onUpdate()
        {
            updateCountdownStatusDisplays();
        }

        @Override
        public void onPeriodEnded()
        {
            // On entering a break, the fragment opens BreakActivity instead of refreshing its own
            // displays.
            if (mService.getState() == StateEnum.BREAK)
            {
                Intent intent = new Intent(getSherlockActivity(), BreakActivity.class);
                startActivity(intent);
            } else
            {
                updateStaticDisplays();
                onUpdate();
            }
        }

        @Override
        public void onServiceBeingDestroyed()
        {
            // Drops this listener so the service being destroyed no longer holds it.
            mService.unRegisterListener(mServiceListener);
        }

        @Override
        public void onPeriodStopped()
        {
            updateStaticDisplays();
            onUpdate();
        }

    };
    private DBHelper.Listener tasksDBHelperListener = new DBHelper.Listener()
    {

        @Override
        public void update(Cursor cursor, int id)
        {
            // The cursor is swapped in before any pending selection is applied, because a newly
            // inserted task can only be found once the new cursor contains it.
            tasksAdapter.swapCursor(cursor);
            changeTaskIfRequested();
        }

        @Override
        public void reset(int id)
        {
            // A null cursor makes the adapter drop its rows until the next update.
            tasksAdapter.swapCursor(null);
        }
    };
    /**
     * Holds the id of a task just inserted until changeTaskIfRequested polls it, which happens
     * only once. addNewTask clears the queue before adding, so the latest insert replaces any
     * earlier pending id and the one-slot capacity is not exceeded.
     */
    private BlockingQueue<Long> actionBarNavQueue = new ArrayBlockingQueue<Long>(1);

    private ActionBar.OnNavigationListener actionBarNavListener = new ActionBar.OnNavigationListener()
    {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId)
        {
            // Reads taskname from the row at the chosen position, so mCurrentTask follows the
            // dropdown; returning true marks the selection handled.
            Cursor cursor = (Cursor) tasksAdapter.getItem(itemPosition);
            mCurrentTask = cursor.getString(cursor.getColumnIndexOrThrow("taskname"));
            return true;
        }
    };


    /*
     * LIFECYCLE METHODS
     */

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (OnTimerFragmentListener) activity;
        } catch (ClassCastException e)
        {
            // Rethrown with a message naming the activity that fails the host contract.
            throw new ClassCastException(activity.toString() + " must implement OnTimerFragmentListener");
        }

        // Starting the service as well as binding keeps it running after unbindService in
        // onDestroy, since a started service is not destroyed just because its clients unbind.
        activity.startService(new Intent(activity.getApplicationContext(), PomodoroService.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // If arguments exist but lack task_name, getString returns null and mCurrentTask
            // becomes null rather than empty.
            mCurrentTask = getArguments().getString("task_name");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_timer, null);

        ButterKnife.inject(this,layout);
        // Captured right after injection, before any enableButtons call can clear the background.
        mStartButtonBackground = mStartButton.getBackground();
        if (savedInstanceState != null)
        {
            // Restores the start image visibility saved in onSaveInstanceState, treating a missing
            // key as visible.
            if (savedInstanceState.getBoolean("startbutton_visible", true))
            {
                mStartImageView.setVisibility(View.VISIBLE);
            } else
            {
                mStartImageView.setVisibility(View.INVISIBLE);
            }

        }

        // Adding Integer.MIN_VALUE to an ARGB int flips only the top bit of alpha; for example
        // alpha 0xCC becomes 0x4C and alpha 0x40 becomes 0xC0, while the RGB bits stay the same.
        int startButtonColor = getResources().getColor(R.color.powder_blue_trans_dark) + Integer.MIN_VALUE;
        mStartImageView.setColorFilter(startButtonColor, PorterDuff.Mode.MULTIPLY);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("startbutton_visible", mStartImageView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mDBHelper = DBHelper.getInstance(
                getSherlockActivity(),
                getSherlockActivity().getSupportLoaderManager());

        // The action bar's themed context makes dropdown items match the action bar theme.
        tasksAdapter = initTasksAdapter(
                getSherlockActivity().getSupportActionBar().getThemedContext(), mDBHelper);
        // Registers the adapter and selection listener for list navigation; the list mode itself
        // is switched on in notifyPageIsSelected.
        getSherlockActivity().getSupportActionBar().setListNavigationCallbacks(tasksAdapter, actionBarNavListener);

        // Asks for tasks whose names are not blank after trimming, sorted by
        // TaskSortOrder.LAST_DATETIME_DESC; rows arrive later through tasksDBHelperListener.
        mDBHelper.getTasks(tasksDBHelperListener,
                1,
                "trim(taskname)!=''",
                null,
                DBHelper.TaskSortOrder.LAST_DATETIME_DESC);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.timer_menu, menu);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (mService == null)
        {
            boolean ret = getActivity().bindService(
                    new Intent(getActivity(),
                            PomodoroService.class), mServiceConnection,
                    Activity.BIND_AUTO_CREATE);

            // A false return from bindService ends the fragment with an exception rather than
            // leaving it without a timer.
            if (!ret)
            {
                throw new RuntimeException("Unable to bind to Service!");
            }
            // Set as soon as binding succeeds, so onDestroy unbinds even if onServiceConnected has
            // not yet arrived.
            mBound = true;
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mService != null)
        {
            // The countdown display is refreshed before the static displays; before the first
            // connection this block is skipped and onServiceConnected does the same work.
            mService.registerListener(mServiceListener);
            updateCountdownStatusDisplays();
            updateStaticDisplays();
        }

        // Applies a pending new-task selection when returning to the fragment.
        changeTaskIfRequested();

    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mService != null)
        {
            // Stops service callbacks from touching views while the fragment is paused.
            mService.unRegisterListener(mServiceListener);
        }

    }

    @Override
    public void onDestroy()
    {
        if (mBound)
        {
            // The check uses mBound rather than mService, so a binding whose connection never
            // arrived or was lost is still released.
            getActivity().unbindService(mServiceConnection);
            mBound = false;
            mService = null;
        }

        super.onDestroy();
    }

    @Override
    public void notifyPageIsSelected(boolean thisPageIsSelected, SherlockFragmentActivity activity)
    {
        ActionBar actionBar = activity.getSupportActionBar();

        // The dropdown exists only while this page is selected, and changeTaskIfRequested acts
        // only in list mode, so a pending task is applied here as well.
        if (thisPageIsSelected)
        {
            // Show the dropdown list. Hide the title
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayShowTitleEnabled(false);

            changeTaskIfRequested();

        } else
        {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    /*
     * LISTENER INTERFACE
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            // Opens the new-task dialog; other items fall through to the superclass.
            case (R.id.menu_add):
                addNewTask();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /*
     * BUTTON PRESSES
     */

    private void addNewTask()
    {

        // On a positive result, inserts the typed task. When the insert completes, the id parsed
        // from the returned uri becomes the pending selection, which is applied on the next tasks
        // reload, resume or page selection while list navigation shows.
        AbstractEditTaskView view = NewTaskView.newInstance(
                getSherlockActivity().getSupportFragmentManager(),
                getSherlockActivity(),
                new AbstractEditTaskView.OnResultListener()
                {
                    @Override
                    public void onResult(AbstractEditTaskView.Result result, CharSequence newTask)
                    {
                        if (result == AbstractEditTaskView.Result.POSITIVE)
                        {
                            mDBHelper.insertTask(
                                    new DBHelper.DefaultWriteListener()
                                    {
                                        @Override
                                        public void onInsertCompleted(Uri uri, int token, Object cookie)
                                        {
                                            actionBarNavQueue.clear();
                                            actionBarNavQueue.add(ContentUris.parseId(uri));
                                        }
                                    },
                                    new Task(newTask),
                                    0,
                                    null);
                        }
                    }

                });
        view.show();
    }

    /**
     * UI HANDLING METHODS
     */

    public void textClick()
    {
        // Does nothing until the service is connected; if a countdown is already running it only
        // shows a toast.
        if (mService != null)
        {
            if (mService.isRunning())
            {
                // show a Toast to say that the service is already running
                Toast toast = Toast.makeText(getActivity(),
                        R.string.toast_text_already_running,
                        Toast.LENGTH_LONG);
                toast.show();
            } else
            {
                startCountdown();
            }
        }
    }

    public boolean textLongClick()
    {
        // Returns true only when it actually stopped a running countdown.
        boolean handled = false;
        if (mService != null)
        {
            if (mService.isRunning())
            {
                stopCountdown();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Start the period countdown
     */
    private void startCountdown()
    {
        if (mService != null)
        {
            // The name is set before start so the new period carries the task currently chosen in
            // the dropdown.
            mService.setName(mCurrentTask);
            mService.start();
        }
    }

    /**
     * Stop the period countdown
     */
    private void stopCountdown()
    {
        if (mService != null)
        {
            mService.stop();
        }
    }

    private void updateCountdownStatusDisplays()
    {
        if (mService != null)
        {
            // Update display
            mTimeRemaining = mService.getTimeRemaining();

            mTimeTextView.setText(sdf.format(
                    new Date(mTimeRemaining)
            ));

            // Both values are truncated to whole seconds before the float division, giving the
            // fraction remaining. For example, 90500 ms left of a 1500000 ms period gives 90 /
            // 1500 = 0.06. A period under one second makes the divisor zero, which yields Infinity
            // or NaN rather than an exception.
            float progress =
                    (float) (mTimeRemaining / 1000) /
                            (mService.getPeriodLength() / 1000);

            mCircularProgress.setProgress(progress);
        } else
        {
            throw new RuntimeException("Error with service binding!");
        }
    }

    private void updateStaticDisplays()
    {

        if (mService != null)
        {
            boolean isRunning = mService.isRunning();

            // Navigation stays enabled in WORKING only while not running, is disabled during BREAK
            // and enabled when COMPLETED; any other state leaves it unchanged.
            switch (mService.getState())
            {
                case WORKING:
                    enableActivityNavigation(!isRunning);
                    break;
                case BREAK:
                    enableActivityNavigation(false);
                    break;
                case COMPLETED:
                    enableActivityNavigation(true);
                    break;
            }

            enableButtons(isRunning);

        } else
        {
            throw new RuntimeException("Error with service binding!");
        }
    }

    private void enableButtons(boolean isRunning)
    {
        // While running, the start image fades out from its current alpha and the button
        // background is removed; otherwise the image fades in and the saved background returns.
        if (isRunning)
        {
            fadeView(mStartImageView,
                    ViewCompat.getAlpha(mStartImageView), 0.0f,
                    View.VISIBLE, View.INVISIBLE);

            mStartButton.setBackgroundResource(0);
        } else
        {
            fadeView(mStartImageView,
                    0.0f, 1.0f,
                    View.VISIBLE, View.VISIBLE);

            mStartButton.setBackgroundDrawable(mStartButtonBackground);
        }
    }

    private void fadeView(final View viewToFade, float startAlpha,
                          float endAlpha, final int startVisibility, final int endVisibility)
    {
        // Skipping views already at their end visibility keeps repeated display updates from
        // restarting the 300 ms animation.
        if (viewToFade.getVisibility() != endVisibility)
        {
            AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // Visibility is set at the start and end of the animation, so a fade-in shows
                    // the view immediately and a fade-out hides it only when done.
                    checkAndSetVisibility(viewToFade, startVisibility);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    checkAndSetVisibility(viewToFade, endVisibility);
                }
            });
            viewToFade.startAnimation(anim);
        }
    }

    private void checkAndSetVisibility(View viewToFade, int visibility)
    {
        if (viewToFade.getVisibility() != visibility)
        {
            viewToFade.setVisibility(visibility);
        }
    }

    /**
     * ACTIVITY INTERFACING
     */

    private void enableActivityNavigation(boolean enable)
    {
        // The action bar and view-pager swiping are always enabled or disabled together through
        // the host.
        if (enable)
        {
            mListener.showActionBar();
        } else
        {
            mListener.hideActionBar();
        }
        mListener.enableViewPager(enable);
    }

    /**
     * Uses the superclass layout for dropdown rows, while the closed spinner view inflates mLayout
     * itself and shows the selected task's name.
     */
    static class NavigatorAdapter extends IDSimpleCursorAdapter
    {
        private final int mLayout;
        private final int mTextViewID;

        public NavigatorAdapter(Context context, int layout,
                                int dropdownLayout, int textViewID, Cursor c, String[] from, int[] to,
                                int flags)
        {
            super(context, dropdownLayout, c, from, to, flags);
            this.mLayout = layout;
            this.mTextViewID = textViewID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            if (convertView != null)
            {
                view = convertView;
            } else
            {
                LayoutInflater inflater =
                        LayoutInflater.from(mContext);

                view = inflater.inflate(mLayout, null);
            }

            TextView v = (TextView) view.findViewById(mTextViewID);

            int pos;
            // Show the currently selected task rather than the item at this position
            if (parent instanceof AdapterView)
            {
                pos = ((AdapterView<?>) parent).getSelectedItemPosition();
            } else
            {
                pos = position;
            }
            v.setText(convertToString((Cursor) getItem(pos)));
            v.setSelected(true);

            return view;
        }
    }

    /**
     * TASK DB HANDLING
     */

    private IDSimpleCursorAdapter initTasksAdapter(Context context, DBHelper dbHelper)
    {
        // Starts with no cursor; rows arrive later through tasksDBHelperListener.
        IDSimpleCursorAdapter adapter = new NavigatorAdapter(
                context,
                R.layout.item_timer_dropdown,
                com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item,
                android.R.id.text1,
                null,

                new String[]{"taskname"},
                new int[]{android.R.id.text1},
                0);

        adapter.setViewResource(R.layout.item_timer_dropdown);
        // Supplies the taskname text that NavigatorAdapter.getView displays through
        // convertToString.
        adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter()
        {
            @Override
            public CharSequence convertToString(Cursor cursor)
            {
                int col = cursor.getColumnIndexOrThrow("taskname");
                return cursor.getString(col);
            }
        });

        return adapter;
    }

    /**
     * Checks if there is a new task requested.
     * If so, changes the current task to the requested one.
     */
    private void changeTaskIfRequested()
    {
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null)
        {
            ActionBar actionBar = activity.getSupportActionBar();
            // Without an attached activity or list navigation the queue is left untouched, so the
            // id waits for a later call.
            if (actionBar != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
            {
                Long newID = actionBarNavQueue.poll();
                if (newID != null)
                {
                    // The row position for the new id comes from tasksAdapter.getPositionForId,
                    // and selecting it fires actionBarNavListener, which updates mCurrentTask.
                    getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(tasksAdapter.getPositionForId(newID));
                }
            }

        }
    }

    /**
     * Host contract used by enableActivityNavigation to show or hide the action bar and to lock or
     * unlock the view pager.
     */
    public interface OnTimerFragmentListener
    {
        public void showActionBar();

        public void hideActionBar();

        public void enableViewPager(boolean enable);
    }

}
