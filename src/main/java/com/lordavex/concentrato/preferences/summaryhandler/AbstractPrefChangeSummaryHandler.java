/*
 * Holds a non-null Context, checked once when constructed, for summary handlers that need it to
 * look up strings or resources.
 */
package com.lordavex.concentrato.preferences.summaryhandler;

import android.content.Context;

import junit.framework.Assert;

public abstract class AbstractPrefChangeSummaryHandler implements PrefChangeSummaryHandler {

    private final Context mContext;

    public AbstractPrefChangeSummaryHandler(Context context) {
        Assert.assertTrue(context != null);
        mContext = context;
    }

    protected final Context getContext() {
        return mContext;
    }
}
