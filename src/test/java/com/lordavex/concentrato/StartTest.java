/*
 * Starts the launcher activity and checks the first screen. It expects the manifest's application
 * class, a two-page pager with a tab strip that opens on the timer page, a full 25:00 timer, list
 * navigation in the action bar, a settings item and a stored working time of 25.
 */
package com.lordavex.concentrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.astuetz.PagerSlidingTabStrip;
import com.lordavex.concentrato.ui.PomodoroDroidActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsTheTimerPageWithItsTaskListAndSettings() {
        PomodoroDroidActivity activity = startMain();
        assertTrue(app instanceof PomodoroDroidApplication);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Tasks", pager.getAdapter().getPageTitle(0));
        assertEquals("Timer", pager.getAdapter().getPageTitle(1));
        // Index 1 is the timer page, and page 0 is the tasks page.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull((PagerSlidingTabStrip) activity.findViewById(R.id.tabs));

        TextView time = (TextView) activity.findViewById(R.id.timer_time_text_view);
        assertEquals("25:00", time.getText().toString());
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getSupportActionBar().getNavigationMode());

        assertNotNull(optionsMenu(activity).findItem(R.id.menu_settings));
        // getInt falls back to 0, so reading 25 shows the default was written into the preferences
        // at start.
        assertEquals(25, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.pref_key_timer_working_time), 0));
    }
}
