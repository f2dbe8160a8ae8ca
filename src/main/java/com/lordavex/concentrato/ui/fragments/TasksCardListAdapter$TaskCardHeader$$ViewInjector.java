/*
 * Binds the three views of a task card header by looking each id up through the ButterKnife
 * finder, and throws IllegalStateException naming the field when any id is not found. The title
 * view is cast to TextView, while the delete and edit controls are stored as plain View. reset
 * nulls all three fields, so inject must run again before the header reads them.
 */
package com.lordavex.concentrato.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordavex.concentrato.R;

public class TasksCardListAdapter$TaskCardHeader$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.lordavex.concentrato.ui.fragments.TasksCardListAdapter.TaskCardHeader target, Object source) {
    View view;
    view = finder.findById(source, R.id.temp);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.temp + "' for field 'mTitleTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleTextView = (TextView) view;
    view = finder.findById(source, R.id.delete_action);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.delete_action + "' for field 'mDeleteButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDeleteButton = view;
    view = finder.findById(source, R.id.edit_action);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.edit_action + "' for field 'mEditButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEditButton = view;
  }

  /**
   * Only the field references are cleared; any listeners already set on those views remain on
   * them.
   */
  public static void reset(com.lordavex.concentrato.ui.fragments.TasksCardListAdapter.TaskCardHeader target) {
    target.mTitleTextView = null;
    target.mDeleteButton = null;
    target.mEditButton = null;
  }
}
