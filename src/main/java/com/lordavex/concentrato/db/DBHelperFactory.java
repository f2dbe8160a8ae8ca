/*
 * Forwards to DBHelper.getInstance through instance methods.
 */
package com.lordavex.concentrato.db;

import android.content.Context;
import android.support.v4.app.LoaderManager;

public class DBHelperFactory {
    public DBHelper getInstance(Context context, LoaderManager loaderManager) {
        return DBHelper.getInstance(context, loaderManager);
    }

    /**
     * Passes a null LoaderManager, so the helper's query methods fail their null check; only write
     * calls work.
     */
    public DBHelper getInstance(Context applicationContext) {
        return DBHelper.getInstance(applicationContext, null);
    }
}
