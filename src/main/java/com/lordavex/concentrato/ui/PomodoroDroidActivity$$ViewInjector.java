/*
 * Binds the activity's pager and tab strip fields to views looked up by numeric id through the
 * ButterKnife finder, and clears them again in reset.
 */
package com.lordavex.concentrato.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.lordavex.concentrato.ui.views.CustomViewPager;

/**
 * Injects views into {@link com.lordavex.concentrato.ui.PomodoroDroidActivity}.
 */
public class PomodoroDroidActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PomodoroDroidActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296324);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296324' for field 'mPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPager = (CustomViewPager) view;
    // Unlike the pager, a missing tab strip is not an error, so mTabs can end up null on layouts
    // without one.
    view = finder.findById(source, 2131296323);
    target.mTabs = (PagerSlidingTabStrip) view;
  }

  /**
   * Drops both view references so the activity no longer holds on to the views.
   */
  public static void reset(PomodoroDroidActivity target) {
    target.mPager = null;
    target.mTabs = null;
  }
}
