/*
 * Binds the two dialog views of a NumberPickerPreference. inject looks each view up by resource id
 * through the given finder, casts it and stores it in the target's field, and throws
 * IllegalStateException when either view is absent. reset sets both fields back to null.
 */
package com.lordavex.concentrato.preferences;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butterknife. Do not modify!
public class NumberPickerPreference$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lordavex.concentrato.preferences.NumberPickerPreference target, Object source) {
    View view;
    view = finder.findById(source, 2131296357);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296357' for field 'mPicker' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPicker = (net.simonvt.numberpicker.NumberPicker) view;
    view = finder.findById(source, 2131296358);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296358' for field 'mUnitsView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUnitsView = (android.widget.TextView) view;
  }

  /**
   * Drops both view references, so the target holds no views until inject runs again.
   */
  public static void reset(com.lordavex.concentrato.preferences.NumberPickerPreference target) {
    target.mPicker = null;
    target.mUnitsView = null;
  }
}
