/*
 * Stand-in for the cards library's Card (not served by any registry): a card built from an
 * optional header and an inner layout, with a click listener. Only what this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Card {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected final Context mContext;
    private final int mInnerLayout;
    private CardHeader mCardHeader;
    private OnCardClickListener mOnClickListener;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
        // A null header throws here, unlike the library's Card, which stores null and skips
        // setting the parent.
        cardHeader.setParentCard(this);
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Fills the views of the inner layout; subclasses override it.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    /**
     * Replaces the content of cardView with this card's header and inner layout.
     */
    void bindTo(ViewGroup cardView) {
        cardView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mCardHeader != null) {
            View headerView = inflater.inflate(mCardHeader.getInnerLayout(), cardView, false);
            cardView.addView(headerView);
            mCardHeader.setupInnerViewElements(cardView, headerView);
        }
        View innerView = inflater.inflate(mInnerLayout, cardView, false);
        cardView.addView(innerView);
        setupInnerViewElements(cardView, innerView);

        if (mOnClickListener == null) {
            cardView.setOnClickListener(null);
        } else {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnClickListener.onClick(Card.this, view);
                }
            });
        }
    }
}
