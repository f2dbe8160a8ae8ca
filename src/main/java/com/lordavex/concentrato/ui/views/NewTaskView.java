/*
 * Creates a task: it supplies a title from string resources to the base edit flow and keeps the
 * default null initial name, so the dialog starts empty and any stored task with the entered name
 * is rejected as a duplicate.
 */
package com.lordavex.concentrato.ui.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lordavex.concentrato.R;

/**
 * Controller/controlled View for collecting the details of a new task.
 */
public class NewTaskView extends AbstractEditTaskView {

    protected NewTaskView(FragmentManager supportFragmentManager,
                          Context context,
                          OnResultListener resultListener) {

        super(supportFragmentManager, context, resultListener);

    }

    public static NewTaskView newInstance(FragmentManager supportFragmentManager,
                                          Context context,
                                          OnResultListener onResultListener) {
        return new NewTaskView(supportFragmentManager, context, onResultListener);
    }

    @Override
    public String getDialogTitle() {
        // Resolved from resources through the base class's context on each call.
        return this.getContext().getResources().getString(R.string.dialog_title_new_task);
    }
}
