/*
 * Stand-in for the cards library's CardHeader (not served by any registry): a title and an inner
 * layout shown above a card's content. Only what this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * setupInnerViewElements does nothing here, whereas the cards library's default puts the title
 * into the header's view.
 */
public class CardHeader {

    protected final Context mContext;
    private final int mInnerLayout;
    private String mTitle;
    private Card mParentCard;

    public CardHeader(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public Card getParentCard() {
        return mParentCard;
    }

    /**
     * Fills the views of the header's layout; subclasses override it.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    int getInnerLayout() {
        return mInnerLayout;
    }

    void setParentCard(Card card) {
        mParentCard = card;
    }
}
