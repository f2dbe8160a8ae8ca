package com.lordavex.concentrato.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.astuetz.PagerSlidingTabStrip;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.preferences.SettingsActivity;
import com.lordavex.concentrato.ui.fragments.PagerFragment;
import com.lordavex.concentrato.ui.fragments.TaskListFragment;
import com.lordavex.concentrato.ui.fragments.TimerFragment;
import com.lordavex.concentrato.ui.views.CustomViewPager;

/**
 * The App's main Activity, a ViewPager of {@link PagerFragment} instances: the task list
 * and the timer.
 */
public class PomodoroDroidActivity extends SherlockFragmentActivity
        implements TaskListFragment.OnTaskSelectedListener, TimerFragment.OnTimerFragmentListener {
    /**
     * Log tag, e.g. "PomodoroDroid.PomodoroDroidActivity", so all app logs share one prefix for
     * filtering.
     */
    static final String TAG = "PomodoroDroid." + PomodoroDroidActivity.class.getSimpleName();

    CustomViewPager mPager;

    // Optional: not every layout has the tabs
    PagerSlidingTabStrip mTabs;

    private TabsAnimator mTabsAnimator;
    PomodoroPagerAdapter mPagerAdapter;

    /**
     * Whether to use the Tabs in the layout or just the ActionBar.
     */
    private boolean mPagerTabsPresent;


    /**
     * Steps run in a fixed order. The window feature must be requested before setContentView.
     * ButterKnife.inject must follow setContentView so the views exist. The pager adapter must be
     * set before the tabs are attached to the pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check that this is the root, otherwise, finish()
        if (!isTaskRoot()) {
            //If the intent used to launch was as LAUNCHER, finish this instance
            final Intent intent = getIntent();
            final int flags = intent.getFlags();
            // A CLEAR_TOP launch is meant to reach this instance, so it is never finished here.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                final String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && intentAction != null
                        && intentAction.equals(Intent.ACTION_MAIN)
                        ) {
                    Log.w(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                    finish();
                    return;
                }
            }
        }

        //Setup defaults
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        //Let action modes overlay the content
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        //Inflate the content view
        setContentView(R.layout.activity_main_pager);
        ButterKnife.inject(this);


        //Set up ActionBar
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);

        // With no saved state the bar starts visible. Otherwise the value comes from the key
        // written in onSaveInstanceState.
        boolean actionBarAndTabsVisible = true;
        if(savedInstanceState != null) {
            actionBarAndTabsVisible = savedInstanceState.getBoolean("action_bar_visible", true);
        }
        if(!actionBarAndTabsVisible) {
            ab.hide();
        }

        final Resources res = getResources();
        // Decides whether mTabs is used. It must be true only for layouts containing the tab
        // strip, since mTabs is null otherwise.
        mPagerTabsPresent = res.getBoolean(R.bool.pager_tabs_present);


        // Setup Pager
        mPagerAdapter = new PomodoroPagerAdapter(getSupportFragmentManager(), getResources());
        mPager.setAdapter(mPagerAdapter);

        // Add margins between pages: twice the bin margin plus the spindle margin
        int pageMargin = res.getDimensionPixelSize(R.dimen.bin_margin) * 2
                         + res.getDimensionPixelSize(R.dimen.spindle_margin);
        mPager.setPageMargin(pageMargin);
        mPager.setPageMarginDrawable(R.drawable.bin_shadow);


        // Set up tabs if present
        if (mPagerTabsPresent) {
            // With tabs, page events go through the strip, which forwards them to
            // mPageChangeListener. Without tabs the listener is set on the pager directly.
            mTabs.setViewPager(mPager);
            mTabs.setOnPageChangeListener(mPageChangeListener);

            mTabsAnimator = new TabsAnimator(mTabs);
            if(!actionBarAndTabsVisible) {
                // Restored hidden without animation; TabsAnimator sees INVISIBLE and will slide it
                // back in on showActionBar.
                mTabs.setVisibility(View.INVISIBLE);
            }
        } else {
            mPager.setOnPageChangeListener(mPageChangeListener);
        }
        mPager.setCurrentItem(1, false); // center timer on launch
        mPagerAdapter.notifySelectedPage(mPager.getCurrentItem(),this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sends the selection so each fragment's selected state is current after returning to
        // the activity.
        mPagerAdapter.notifySelectedPage(mPager.getCurrentItem(),this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key must match the one read in onCreate.
        outState.putBoolean("action_bar_visible", getSupportActionBar().isShowing());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Page positions follow mFragments: 0 task list, 1 timer. The tab_titles array needs at least
     * mFragments.length entries or getPageTitle throws.
     */
    private static class PomodoroPagerAdapter
            extends FragmentPagerAdapter
    {
        /**
         * getItem hands out these same instances rather than creating new ones per call. Each
         * adapter has its own, and instantiateItem puts in the fragments a recreated activity
         * restores.
         */
        final PagerFragment[] mFragments = {
                new TaskListFragment()
                , new TimerFragment() };
        private final String[] tabTitles;

        public PomodoroPagerAdapter(FragmentManager fm, Resources res) {
            super(fm);
            tabTitles = res.getStringArray(R.array.tab_titles);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            mFragments[position] = (PagerFragment) super.instantiateItem(container, position);
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Tells exactly one fragment it is selected; a position outside 0..length-1 leaves every
         * fragment unselected.
         */
        public void notifySelectedPage(int position, SherlockFragmentActivity activity){
            for(int i = 0; i < mFragments.length; i ++) {
                if(i == position) {
                    mFragments[i].notifyPageIsSelected(true, activity);
                } else {
                    mFragments[i].notifyPageIsSelected(false, activity);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        /**
         * If the state is changing to "settling", notify the fragments which page is selected.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // After a drag or smooth scroll is released, getCurrentItem already holds the target
            // page. Non-animated jumps skip this, hence the explicit notifications elsewhere.
            if (ViewPager.SCROLL_STATE_SETTLING == state) {
                mPagerAdapter.notifySelectedPage(mPager.getCurrentItem(), PomodoroDroidActivity.this);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    @Override
    public void enableViewPager(boolean enabled) {
        // Jumps to the timer before locking, so paging is always disabled on the timer page.
        if (!enabled) {
            mPager.setCurrentItem(1, false); // show the timer
        }
        mPager.setPagingEnabled(enabled);

    }

    // Does nothing
    @Override
    public void onTaskSelected(long task_id) {
    }

    @Override
    public void showActionBar(){
        getSupportActionBar().show();
        // mTabsAnimator exists only when tabs are present; this guard avoids calling it when null.
        if(mPagerTabsPresent) {
            mTabsAnimator.showTabs();
        }
    }

    @Override
    public void hideActionBar(){
        getSupportActionBar().hide();
        if(mPagerTabsPresent) {
            mTabsAnimator.hideTabs();
        }
    }



}
