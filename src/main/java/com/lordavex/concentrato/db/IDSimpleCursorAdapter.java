/*
 * Maps a row id back to its list position by scanning the cursor-backed rows in order, so a caller
 * holding an _id can select or scroll to that row.
 */
package com.lordavex.concentrato.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.AdapterView;

/**
 * A SimpleCursorAdapter that finds the position of a row from its _id.
 */
public class IDSimpleCursorAdapter extends SimpleCursorAdapter {

    public IDSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                                 int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Returns AdapterView.INVALID_POSITION when no row has this id.
     */
    public int getPositionForId(long id) {
        // A linear scan over getCount rows. With duplicate ids the first match wins, and an empty
        // cursor falls straight through to INVALID_POSITION.
        for (int position = 0; position < getCount(); position++) {
            if (getItemId(position) == id) {
                return position;
            }
        }
        return AdapterView.INVALID_POSITION;
    }
}
