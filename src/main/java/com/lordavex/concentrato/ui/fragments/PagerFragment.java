package com.lordavex.concentrato.ui.fragments;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * A Fragment that is notified when its page is selected
 */
public abstract class PagerFragment extends SherlockFragment {
    /**
     * Receives the hosting activity so an implementation can adjust its action bar.
     */
    public abstract void notifyPageIsSelected(boolean isSelected, SherlockFragmentActivity activity);
}
