/*
 * Shows the items of any ListAdapter in a themed alert dialog and reports the picked item, or a
 * cancel, to a Listener. newInstance stores the listener and adapter, setTitle optionally stores a
 * title, and onCreateDialog reads all three when it builds the dialog. A tapped row's adapter item
 * goes to onListClick, and the Cancel button goes to onNegativeClick.
 */
package com.lordavex.concentrato.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;

import com.lordavex.concentrato.R;

public class TasksListDialog<T extends ListAdapter> extends DialogFragment {

    private Listener mListener;

    public interface Listener {
        void onListClick(Object result);
        void onNegativeClick();
    }

    private T mAdapter;
    private CharSequence mTitle;
    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row's position, so the listener receives the adapter's item at
            // that position rather than an index.
            if(mListener != null){
                mListener.onListClick(mAdapter.getItem(which));
            }
        }
    };

    public static<T extends ListAdapter> TasksListDialog<T> newInstance(Listener listener, T adapter){
        final TasksListDialog<T> tasksListDialog = new TasksListDialog<T>();
        tasksListDialog.mListener = listener;
        tasksListDialog.mAdapter = adapter;
        return tasksListDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                                                                                        R.style.AlertDialogCustomInstance));
        // The title is only read here, so setTitle has an effect only when called before the
        // dialog is built.
        if(mTitle != null){
            builder.setTitle(mTitle);
        }
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mListener != null){
                    mListener.onNegativeClick();
                }
                // Cancel notifies the listener first and then closes the dialog.
                dialog.dismiss();
            }
        })
                .setAdapter(mAdapter, mClickListener);
        builder.setInverseBackgroundForced(true);
        return builder.create();
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public TasksListDialog<T> setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }
}
