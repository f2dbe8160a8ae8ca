/*
 * Inflates the history list layout after BaseUpActivity's own onCreate; the screen has no other
 * logic here.
 */
package com.lordavex.concentrato.ui;

import android.os.Bundle;

import com.lordavex.concentrato.R;

public class HistoryListActivity extends BaseUpActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
    }
}
