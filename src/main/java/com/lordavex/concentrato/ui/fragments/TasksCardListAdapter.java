/*
 * Turns each row of a task cursor into a TaskCard that carries a TaskCardHeader showing the task
 * name with delete and edit controls. getCardFromCursor reads the name, id, day, week and total
 * counts and an optional last time, all from named columns, and substitutes a localized
 * placeholder when the name is empty. The three listeners given to the constructor are shared by
 * every card built. Card taps go straight to the card, while the header forwards delete and edit
 * taps with the parent card's id and name. The header's views are bound by ButterKnife when the
 * cards library calls setupInnerViewElements.
 */
package com.lordavex.concentrato.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lordavex.concentrato.R;
import com.lordavex.concentrato.ui.views.TaskCard;
import com.lordavex.concentrato.util.Utils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardCursorAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;

/**
 * Uses cards library
 * Cursor must contain fields:
 * <li> '_id', 'taskname', 'count_day', 'count_week', 'count_total', 'last_date_time'
 *
 */
public class TasksCardListAdapter extends CardCursorAdapter {

    static final String TAG = "PomodoroDroid." + TasksCardListAdapter.class.getSimpleName();

    /**
     * Loaded once in the constructor and passed to Utils.replaceIfEmpty as the replacement for
     * each row's task name.
     */
    final String emptyTaskString;
    private final Card.OnCardClickListener mCardClickListener;
    private final OnEditClickListener mEditListener;
    private final OnDeleteClickListener mDeleteListener;

    public TasksCardListAdapter(Context context,
            Card.OnCardClickListener cardClickListener,
            OnEditClickListener editListener,
            OnDeleteClickListener deleteListener) {
        super(context);
        mCardClickListener = cardClickListener;
        mEditListener = editListener;
        mDeleteListener = deleteListener;
        emptyTaskString = context.getResources().getString(R.string.empty_task);
    }


    /**
     * Receives the id and the displayed name of the card whose header button was tapped.
     */
    public interface OnEditClickListener {
        public void onClick(long ID, String name);
    }

    public interface OnDeleteClickListener {
        public void onClick(long ID, String name);
    }

    @Override
    protected Card getCardFromCursor(Cursor cursor) {
        String taskName = cursor.getString(cursor
                .getColumnIndexOrThrow("taskname"));
        // The replaced name is what the card stores, so edit and delete listeners may receive the
        // placeholder rather than the stored value.
        taskName = Utils.replaceIfEmpty(taskName, emptyTaskString);

        long ID = cursor.getLong(cursor
                .getColumnIndexOrThrow("_id"));
        TaskCard card = new TaskCard(getContext(), ID, taskName);
        // Each card gets its own header instance, but all headers share the adapter's two
        // listeners.
        CardHeader header = new TaskCardHeader(getContext(), mDeleteListener, mEditListener);
        header.setTitle(taskName);
        card.addCardHeader(header);

        int count_day = cursor.getInt(cursor
                .getColumnIndexOrThrow("count_day"));
        card.setDayCount(count_day);

        int count_week = cursor.getInt(cursor
                .getColumnIndexOrThrow("count_week"));
        card.setWeekCount(count_week);

        int count_total = cursor.getInt(cursor
                .getColumnIndexOrThrow("count_total"));
        card.setAllTimeCount(count_total);

        // A boxed Long lets a NULL last_date_time reach setLastDate as null instead of whatever
        // getLong returns for a NULL column.
        Long lastTime = null;
        int lastTimeIndex = cursor.getColumnIndexOrThrow("last_date_time");
        if (!cursor.isNull(lastTimeIndex)) {
            lastTime = cursor.getLong(lastTimeIndex);
        }
        card.setLastDate(lastTime);

        card.setOnClickListener(mCardClickListener);

        return card;
    }

    /**
     * Header view whose fields are filled by the generated injector from item_task_card_header.
     */
    static class TaskCardHeader extends CardHeader {

        @InjectView(R.id.temp)
        TextView mTitleTextView;
        @InjectView(R.id.delete_action)
        View mDeleteButton;
        @InjectView(R.id.edit_action)
        View mEditButton;

        private final OnDeleteClickListener mDeleteListener;
        private final OnEditClickListener mEditListener;

        public TaskCardHeader(Context context,
                OnDeleteClickListener deleteListener,
                OnEditClickListener editListener) {
            super(context, R.layout.item_task_card_header);
            mDeleteListener = deleteListener;
            mEditListener = editListener;
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            if (view == null) {
                Log.wtf(TasksCardListAdapter.TAG, "What the hell is going on with the Cards Library if the View is null here??");
            }
            // Throws IllegalStateException from the injector if the header layout lacks the temp,
            // delete_action or edit_action ids.
            ButterKnife.inject(this,view);

            mTitleTextView.setText(getTitle());
            // Marks the title selected, which a TextView set to marquee ellipsizing needs in order
            // to scroll.
            mTitleTextView.setSelected(true);
            // The cast relies on the header having been attached to a TaskCard, as
            // getCardFromCursor does; the final local is captured by both click handlers.
            final TaskCard taskCard = (TaskCard) getParentCard();

            if (mDeleteButton != null) {
                mDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Listeners may be null, in which case a tap does nothing.
                        if (mDeleteListener != null) {
                            mDeleteListener.onClick(taskCard.getID(), taskCard.getTaskName());
                        }
                    }
                });
            }

            if (mEditButton != null) {
                mEditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEditListener != null) {
                            mEditListener.onClick(taskCard.getID(), taskCard.getTaskName());
                        }
                    }
                });
            }
        }
    }

}
