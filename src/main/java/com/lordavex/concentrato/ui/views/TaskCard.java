/*
 * Represents one task as a card showing its pomodoro counts for today, this week and all time,
 * plus when the last one happened. Callers store these values through the setters, and
 * setupInnerViewElements then binds the text views with ButterKnife and writes formatted text into
 * them. Values set after the views are bound only appear the next time setup runs.
 */
package com.lordavex.concentrato.ui.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lordavex.concentrato.R;

import it.gmariotti.cardslib.library.internal.Card;

public class TaskCard extends Card {

    /**
     * Identity of the task, fixed at construction and read back through getID and getTaskName.
     */
    private final long taskID;
    private final String taskName;
    @InjectView(R.id.tasks_list_item_day_count_view)
    TextView mDayTextView;
    @InjectView(R.id.tasks_list_item_week_count_view)
    TextView mWeekTextView;
    @InjectView(R.id.tasks_list_item_all_time_count_view)
    TextView mAllTimeTextView;
    @InjectView(R.id.tasks_list_last_pomodoro_view)
    TextView mLastDateTextView;
    private int mDayCount;
    private int mWeekCount;
    private int mAllTimeCount;
    /**
     * Boxed so that null can mean no pomodoro yet, which is shown as never; the value is in
     * seconds.
     */
    private Long mLastDate;

    public TaskCard(Context context, long id, String name) {
        this(context, R.layout.tasks_list_inner_layout, id, name);
    }

    public TaskCard(Context context, int innerLayout, long id, String name) {
        super(context, innerLayout);
        init();
        this.taskID = id;
        this.taskName = name;
    }

    private void init() {
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Injection must come first; the four TextView fields stay null until this call fills them
        // from the inner view.
        ButterKnife.inject(this, view);

        mDayTextView.setText(String.format("%d today", mDayCount));
        mWeekTextView.setText(String.format("%d this week", mWeekCount));
        mAllTimeTextView.setText(String.format("%d all time", mAllTimeCount));

        CharSequence lastDate;
        // Seconds are scaled to milliseconds, so 1,000 becomes 1,000,000, then shown relative to
        // now with minute resolution and abbreviated units.
        if (mLastDate != null) {
            // Last date is stored in seconds
            lastDate = DateUtils
                    .getRelativeTimeSpanString(mLastDate * DateUtils.SECOND_IN_MILLIS,
                                               System.currentTimeMillis(),
                                               DateUtils.MINUTE_IN_MILLIS,
                                               DateUtils.FORMAT_ABBREV_RELATIVE);
        } else {
            lastDate = "never";
        }
        mLastDateTextView.setText(String.format("Last Pomodoro: %s", lastDate));


    }

    public void setDayCount(int count) {
        mDayCount = count;
    }

    public void setWeekCount(int count) {
        mWeekCount = count;
    }

    public void setAllTimeCount(int count) {
        mAllTimeCount = count;
    }

    public void setLastDate(Long value) {
        mLastDate = value;
    }

    public long getID() {
        return this.taskID;
    }

    public String getTaskName() {
        return this.taskName;
    }
}
