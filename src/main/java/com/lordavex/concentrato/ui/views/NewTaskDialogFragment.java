/*
 * Shows a one-line text entry in an alert dialog and reports the chosen button, with the current
 * text, to a listener. newInstance stores the listener, initial name, optional message and title
 * in fields, and onCreateDialog reads them to fill the dialog. When the dialog is rebuilt, text
 * saved by onSaveInstanceState is used in place of the initial name. OK, Cancel and the keyboard's
 * done action all report through the one shared click listener.
 */
package com.lordavex.concentrato.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavex.concentrato.R;

/**
 * Dialog for a single line entry of a new task name.
 */
public class NewTaskDialogFragment extends DialogFragment {

    public enum Result {
        POSITIVE, NEGATIVE;

        /**
         * Maps the dialog button constant to a result: BUTTON_POSITIVE gives POSITIVE, and any
         * other value, such as BUTTON_NEGATIVE, gives NEGATIVE.
         */
        static Result create(int which) {
            return which == DialogInterface.BUTTON_POSITIVE ? POSITIVE : NEGATIVE;
        }
    }

    public interface OnResultListener {
        void onResult(Result result, CharSequence taskName);
    }

    private OnResultListener mListener;

    private CharSequence mInitialTaskName;
    private CharSequence mMessage;
    /**
     * Set in onCreateDialog; the click listener and onSaveInstanceState both read it, so they need
     * the dialog to have been created first.
     */
    EditText newTaskEditText;
    private CharSequence mTitle;
    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The text passed is the EditText's Editable; the receiver in the edit flow turns it
            // into a trimmed String before keeping it.
            if (mListener != null) {
                mListener.onResult(Result.create(which),
                        newTaskEditText.getText());
            }
        }
    };

    /**
     * Creates a dialog that reports the entered task name to the given listener.
     */
    public static final NewTaskDialogFragment newInstance(OnResultListener listener,
                                                          CharSequence initialTaskName,
                                                          CharSequence message,
                                                          CharSequence title) {
        NewTaskDialogFragment instance = new NewTaskDialogFragment();
        instance.mListener = listener;
        instance.mInitialTaskName = initialTaskName;
        instance.mMessage = message;
        instance.mTitle = title;
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.edit_single_task, null);
        // The inflated layout's root is used directly as the text field, so edit_single_task must
        // have an EditText as its root or this cast fails.
        newTaskEditText = (EditText) view;
        builder.setView(view)
                .setPositiveButton(android.R.string.ok, mClickListener)
                .setNegativeButton(android.R.string.cancel, mClickListener);

        newTaskEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Calling the click listener directly does not close the dialog the way a
                    // button press does, so dismiss follows; returning true consumes the action.
                    mClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        // A null title falls back to the default new-task header string.
        if (mTitle != null) {
            builder.setTitle(mTitle);
        } else {
            builder.setTitle(R.string.header_new_task);
        }
        if (mMessage != null) {
            builder.setMessage(mMessage);
        }

        // Recreate previous state if it exists.
        if (savedInstanceState != null) {
            // Text saved before the dialog was recreated wins over the initial name, so the user's
            // edits survive.
            newTaskEditText.setText(savedInstanceState.getCharSequence(TEXT_PARAM_KEY));
        } else {
            // Only fill in task name if not restoring state
            if (mInitialTaskName != null) {
                newTaskEditText.setText(mInitialTaskName);
                // Selecting the whole pre-filled name lets the first keystroke replace it.
                newTaskEditText.selectAll();
            }
        }

        final Dialog d = builder.create();

        // Keeps the soft keyboard shown as soon as the dialog appears.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return d;
    }

    private static final String TEXT_PARAM_KEY = "text_param";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under TEXT_PARAM_KEY and read back in the restore branch of onCreateDialog.
        outState.putCharSequence(TEXT_PARAM_KEY, newTaskEditText.getText());
        super.onSaveInstanceState(outState);
    }
}
