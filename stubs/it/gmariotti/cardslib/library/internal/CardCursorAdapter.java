/*
 * Stand-in for the cards library's CardCursorAdapter (not served by any registry): a cursor
 * adapter that shows one card per row, built by the subclass. Only what this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Rows are bare vertical LinearLayouts here, unlike the cards library, which inflates a card row
 * layout.
 */
public abstract class CardCursorAdapter extends CursorAdapter {

    public CardCursorAdapter(Context context) {
        super(context, null, 0);
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract Card getCardFromCursor(Cursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout cardView = new LinearLayout(context);
        cardView.setOrientation(LinearLayout.VERTICAL);
        return cardView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        getCardFromCursor(cursor).bindTo((ViewGroup) view);
    }
}
