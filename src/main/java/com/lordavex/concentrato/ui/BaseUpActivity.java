/*
 * Gives activities an action bar home button that performs up navigation. onCreate turns the
 * button on, and onOptionsItemSelected sends its click to AppNavUtils.navUp.
 */
package com.lordavex.concentrato.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lordavex.concentrato.util.AppNavUtils;

/**
 * An activity whose action bar home button navigates up to the parent activity.
 */
public class BaseUpActivity extends SherlockFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is consumed here, returning true to end its handling; every other
        // item goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                AppNavUtils.navUp(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
