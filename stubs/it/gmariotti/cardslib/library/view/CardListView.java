/*
 * Stand-in for the cards library's CardListView (not served by any registry): the list that holds
 * the cards of a CardCursorAdapter.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Plain ListView, unlike the library's card-aware list.
 */
public class CardListView extends ListView {

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
