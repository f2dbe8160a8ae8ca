/*
 * Binds TaskCard's four count and date text fields to views found in a given source by resource
 * ID, and clears them again. inject looks each ID up through the finder, throws
 * IllegalStateException naming the field if a view is missing, and casts each found view to
 * TextView; reset sets all four fields back to null.
 */
package com.lordavex.concentrato.ui.views;

import android.view.View;

import butterknife.ButterKnife;

public class TaskCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lordavex.concentrato.ui.views.TaskCard target, Object source) {
    View view;
    // Each lookup fails fast, so a layout lacking one of these IDs stops injection at that field
    // and leaves the later fields unset.
    view = finder.findById(source, 2131296345);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296345' for field 'mDayTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDayTextView = (android.widget.TextView) view;
    view = finder.findById(source, 2131296346);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296346' for field 'mWeekTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWeekTextView = (android.widget.TextView) view;
    view = finder.findById(source, 2131296347);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296347' for field 'mAllTimeTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAllTimeTextView = (android.widget.TextView) view;
    view = finder.findById(source, 2131296348);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296348' for field 'mLastDateTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLastDateTextView = (android.widget.TextView) view;
  }

  /**
   * Drops the view references so the card no longer holds them.
   */
  public static void reset(com.lordavex.concentrato.ui.views.TaskCard target) {
    target.mDayTextView = null;
    target.mWeekTextView = null;
    target.mAllTimeTextView = null;
    target.mLastDateTextView = null;
  }
}
