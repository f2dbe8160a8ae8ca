/*
 * Binds the break screen's views to a BreakActivity and wires their clicks. inject looks up five
 * views by id through the given finder, stores each in its matching field, and attaches click
 * listeners that call clickText, clickIcon or skipBreak on the target. A missing view stops
 * binding with an IllegalStateException, so fields bound after it stay unset. reset sets all five
 * fields back to null.
 */
package com.lordavex.concentrato.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordavex.concentrato.R;

public class BreakActivity$$ViewInjector {
  /**
   * Every lookup is required, and they run in a fixed order, which decides which fields are
   * already set if a later view is missing.
   */
  public static void inject(ButterKnife.Finder finder, final BreakActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.break_action_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296314" + "' for field 'mBreakActionTextView' and method 'clickText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBreakActionTextView = (TextView) view;
    // The listener captures target, which is why the parameter is final; the clicked view passed
    // to onClick is ignored.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.clickText(
          );
        }
      });
    view = finder.findById(source, R.id.break_progress_bar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296315" + "' for field 'mProgressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProgressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.break_message_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296312" + "' for field 'mBreakMessageTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBreakMessageTextView = (TextView) view;
    view = finder.findById(source, R.id.break_image_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296313" + "' for field 'mBreakImageView' and method 'clickIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBreakImageView = (ImageView) view;
    // The icon and the action text each get their own listener, which lets BreakActivity make each
    // one clickable or not on its own.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.clickIcon(
          );
        }
      });
    view = finder.findById(source, R.id.break_skip_btn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296316" + "' for field 'mSkipBtn' and method 'skipBreak' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSkipBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.skipBreak(
          );
        }
      });
  }

  /**
   * Only the fields are cleared; listeners already set on the views stay attached.
   */
  public static void reset(BreakActivity target) {
    target.mBreakActionTextView = null;
    target.mProgressBar = null;
    target.mBreakMessageTextView = null;
    target.mBreakImageView = null;
    target.mSkipBtn = null;
  }
}
