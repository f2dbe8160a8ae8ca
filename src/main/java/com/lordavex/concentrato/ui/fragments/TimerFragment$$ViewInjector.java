/*
 * Binds the timer fragment's four views by id and wires the round text button so that a tap calls
 * textClick and a long press calls textLongClick. Each lookup is required: a missing id throws
 * IllegalStateException naming the field, and for the button also the two methods. reset nulls the
 * view fields but leaves the listeners on the views.
 */
package com.lordavex.concentrato.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lordavex.concentrato.R;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

public class TimerFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.lordavex.concentrato.ui.fragments.TimerFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.timer_time_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.timer_time_text_view + "' for field 'mTimeTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTimeTextView = (TextView) view;
    view = finder.findById(source, R.id.circular_progress_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.circular_progress_view + "' for field 'mCircularProgress' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCircularProgress = (HoloCircularProgressBar) view;
    view = finder.findById(source, R.id.start_image_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.start_image_view + "' for field 'mStartImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mStartImageView = (ImageView) view;
    view = finder.findById(source, R.id.text_round_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.text_round_button + "' for field 'mStartButton', method 'textClick', and method 'textLongClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mStartButton = view;
    // The view stored in mStartButton is the one that receives both listeners.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          target.textClick();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Returning textLongClick's result tells Android whether the long press was consumed.
          // When no countdown is running it returns false, so releasing the finger can still
          // deliver a tap to textClick.
          return target.textLongClick();
        }
      });
  }

  /**
   * After this, the fragment's view fields are null until inject runs again.
   */
  public static void reset(com.lordavex.concentrato.ui.fragments.TimerFragment target) {
    target.mTimeTextView = null;
    target.mCircularProgress = null;
    target.mStartImageView = null;
    target.mStartButton = null;
  }
}
