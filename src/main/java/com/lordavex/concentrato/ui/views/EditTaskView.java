/*
 * Renames an existing task: it gives the base edit flow the task's current name, which pre-fills
 * and selects the dialog text and lets an unchanged name pass the duplicate-name check, and it
 * supplies a fixed English title.
 */
package com.lordavex.concentrato.ui.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Extends AbstractEditTaskView to provide support for editing an existing task.
 */
public class EditTaskView extends AbstractEditTaskView {

    protected final String mInitialTaskName;

    /**
     * Code outside the package and subclasses gets instances through newInstance; a null
     * initialTaskName leaves the dialog empty and makes any stored task with the entered name
     * count as a duplicate.
     */
    protected EditTaskView(FragmentManager supportFragmentManager,
                            Context context,
                            OnResultListener resultListener,
                            String initialTaskName) {
        super(supportFragmentManager, context, resultListener);
        mInitialTaskName = initialTaskName;
    }

    public static EditTaskView newInstance(FragmentManager supportFragmentManager,
                                            Context context,
                                            OnResultListener resultListener,
                                            String initialTaskName) {
        return new EditTaskView(supportFragmentManager, context, resultListener, initialTaskName);
    }


    @Override
    public String getDialogTitle() {
        return "Enter new name for task";
    }

    @Override
    protected String getInitialTaskname() {
        return mInitialTaskName;
    }
}
