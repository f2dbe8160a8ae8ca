package com.lordavex.concentrato.ui.fragments;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;

import com.lordavex.concentrato.db.DBHelper;

/**
 * An implementation of {@link DBHelper.Listener}.  Loaded cursors are delivered to update() with a
 * loader id.  This class associates adapters with ids so that it knows which adapter to set the
 * cursor on without needing to know anything about how the cursors, loaders or IDs work.
 */
public class AdapterManager implements DBHelper.Listener {
    /**
     * Keyed by loader id, one adapter per id; adding again under the same id replaces the adapter.
     */
    private SparseArray<CursorAdapter> mAdapterArray = new SparseArray<CursorAdapter>();
    
    public void addAdapter(int id, CursorAdapter adapter){
        mAdapterArray.put(id, adapter);
    }
    
    @Override
    public void update(Cursor cursor, int id){
        swapCursor(cursor, id);
        
    }
    
    @Override
    public void reset(int id){
        // A null cursor detaches the old one from the adapter when its loader is reset.
        swapCursor(null, id);
    }
    
    private void swapCursor(Cursor cursor, int id){
        // Ids with no registered adapter are ignored.
        CursorAdapter adapter = mAdapterArray.get(id);
        if(adapter != null){
            adapter.swapCursor(cursor);
        }
    }
    
}
