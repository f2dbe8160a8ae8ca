/*
 * Binds the fragment's card list field to the view found under a fixed id, failing fast when it is
 * missing, and clears that field again on reset.
 */
package com.lordavex.concentrato.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import it.gmariotti.cardslib.library.view.CardListView;

@SuppressWarnings("ALL")
public class TaskListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lordavex.concentrato.ui.fragments.TaskListFragment target, Object source) {
    View view;
    // The finder looks up the numeric view id inside the given source; a null here means the
    // inflated layout lacks it.
    view = finder.findById(source, 2131296359);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296359' for field 'cardsList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cardsList = (CardListView) view;
  }

  public static void reset(com.lordavex.concentrato.ui.fragments.TaskListFragment target) {
    // Dropping the reference lets the view hierarchy be released after the fragment's view is
    // destroyed.
    target.cardsList = null;
  }
}
