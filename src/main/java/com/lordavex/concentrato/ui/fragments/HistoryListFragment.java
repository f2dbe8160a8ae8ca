/*
 * Lists the recorded pomodori for the task id in the launching intent, or for every task when that
 * id is missing. The list is multi-choice, with a menu toggle between ascending and descending
 * date order and action-mode commands to delete or move the checked rows. Rows come from
 * DBHelper.getPomodori, which reports to an AdapterManager that routes each cursor to the adapter
 * registered under POMODORO_ID. Deletes report back through a write listener that shows a Toast
 * with the row count and invalidates the list. The adapter is built in onActivityCreated, after
 * onViewCreated has created the DBHelper and kept the saved state the adapter is given.
 */
package com.lordavex.concentrato.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.manuelpeinado.multichoiceadapter.MultiChoiceSimpleCursorAdapter;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.db.DBHelper;
import com.lordavex.concentrato.db.DBHelperFactory;
import com.lordavex.concentrato.util.Utils;
import com.lordavex.concentrato.widget.SectionedMCSimpleCursorAdapter;

import java.util.Set;

public class HistoryListFragment extends SherlockListFragment {
    /**
     * The adapter is registered under this id and the same id goes to getPomodori; if they differ,
     * loaded cursors reach no adapter.
     */
    private final int POMODORO_ID = 1434;
    /**
     * onUpdateCompleted shows its Toast only for updates tagged with this token.
     */
    static final int UPDATE_TASK_TOKEN = 1333;
    /**
     * Passed to deletePomodori and checked in onDeleteCompleted, so the Toast belongs to this
     * fragment's own deletes.
     */
    private final int DELETE_POMODORO_TOKEN = 2;
    private DBHelper mDBHelper;

    /**
     * -1 when the intent has no task_id extra, which turns off filtering by task.
     */
    private long mCurrentTaskID;
    private String mCurrentTaskName;
    /**
     * Kept from onViewCreated because the adapter that needs it is built later, in
     * onActivityCreated.
     */
    private Bundle mSavedInstanceState;
    private SectionedMCSimpleCursorAdapter.Helper mListAdapterHelper;
    private MultiChoiceSimpleCursorAdapter mListAdapter;

    /**
     * Set in onCreate, then flipped by the reverse-sort menu item.
     */
    private DBHelper.PomodoriSortOrder mSortOrder;

    private String mEmptyReplacement;

    private AdapterManager mAdapterManager = new AdapterManager();
    
    /**
     * Holds the helper of the latest move request.
     */
    private MovePomodoriHelper mMoveHelper;
    
    public HistoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the name written by onSaveInstanceState.
            mSortOrder = DBHelper.PomodoriSortOrder.valueOf(savedInstanceState.getString("sort_order"));
        }
        // With nothing saved, the list starts newest first.
        mSortOrder = mSortOrder == null ? DBHelper.PomodoriSortOrder.DATE_DESC : mSortOrder;

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here with this fragment's LoaderManager; onActivityCreated, which runs later,
        // queries through it.
        mDBHelper = new DBHelperFactory().getInstance(getActivity(), getLoaderManager());
        mSavedInstanceState = savedInstanceState;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEmptyReplacement = getActivity().getString(R.string.empty_reference);
        // -1 as default means all pomodori are listed.
        mCurrentTaskID = getActivity().getIntent().getLongExtra("task_id", -1);
        mCurrentTaskName = getActivity().getIntent().getStringExtra("task_name");

        // The empty_reference string is given as the replacement for an empty name before it
        // becomes the action bar title.
        mCurrentTaskName = Utils.replaceIfEmpty(mCurrentTaskName, mEmptyReplacement);
        getSherlockActivity().getSupportActionBar().setTitle(mCurrentTaskName);

        // Safe to query here: the DBHelper and the saved state were set in onViewCreated.
        fillListData(mCurrentTaskID);

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mListAdapter.save(outState);
        // The order is saved as a string and restored with valueOf in onCreate.
        outState.putString("sort_order", mSortOrder.toString());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pomodoro_list_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, so the check mark follows the current order.
        setMenuIcons(menu, mSortOrder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()) {
            // Flips the order, queries again, and invalidates the menu so onPrepareOptionsMenu
            // updates the check mark.
            case R.id.sort_history_reverse:
                if (mSortOrder == DBHelper.PomodoriSortOrder.DATE_DESC) {
                    mSortOrder = DBHelper.PomodoriSortOrder.DATE_ASC;
                } else {
                    mSortOrder = DBHelper.PomodoriSortOrder.DATE_DESC;
                }
                fillData(mCurrentTaskID);
                getSherlockActivity().supportInvalidateOptionsMenu();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    private void setMenuIcons(Menu menu, DBHelper.PomodoriSortOrder sort) {
        final MenuItem reverseSortMenuItem = menu.findItem(R.id.sort_history_reverse);
        if (reverseSortMenuItem != null) {
            switch (sort) {
                case DATE_ASC:
                    // Checked means oldest first.
                    reverseSortMenuItem.setChecked(true);
                    break;
                case DATE_DESC:
                    reverseSortMenuItem.setChecked(false);
                    break;

                default:
                    // Reached only if the sort order is neither of the two date orders.
                    Log.wtf("PomodoroDroid.PomodoroListFragment",
                            "Default case reached in PomodoriSortOrder switch. Should never happen.");
            }
        }

    }

    /**
     * Binds date_time to datetime_text and length to length_text, starts with no cursor, and
     * registers the adapter under POMODORO_ID so the cursor requested by fillData lands in it.
     */
    private void fillListData(long task_id) {
        // This is the array of strings for binding the data
        final String[] from = { "date_time", "length" };

        mListAdapter = new HistoryAdapter(mListAdapterHelper, mSavedInstanceState, getSherlockActivity(),
                R.layout.simple_mc_checkbox_item_historic_pomodoro, null, from, new int[] {
                        R.id.datetime_text, R.id.length_text }, 0);

        mListAdapter.setViewBinder(viewBinder);
        // The multi-choice adapter is given the list view it serves.
        mListAdapter.setAdapterView(getListView());

        setListAdapter(mListAdapter);

        mAdapterManager.addAdapter(POMODORO_ID, mListAdapter);
        
        fillData(task_id);
    }

    private void fillData(long task_id) {
        // get the data
        // Construct the selection based on current TASK_ID
        // taskID == -1 => no filtering by task
        String selection = null;
        String[] selectionArgs = null;
        // The switch has only a default branch, so every sort order takes the same query path; the
        // order itself is passed on to getPomodori.
        switch (mSortOrder) {

            default:
                // The filter uses mCurrentTaskID. For task 42 the selection is task_id=? with args
                // ["42"]; for -1 both stay null and all rows are queried.
                if (mCurrentTaskID != -1) {
                    selection = "task_id" + "=?";
                    selectionArgs = new String[] { String.valueOf(mCurrentTaskID) };
                }
                // The result comes back through mAdapterManager, which swaps it into the list
                // adapter.
                mDBHelper.getPomodori(mAdapterManager, POMODORO_ID, selection, selectionArgs, mSortOrder);
        }

    }

    private final DBHelper.WriteListener mDBWriteListener = new DBHelper.DefaultWriteListener() {
        /**
         * Notify that the update task has finished by displaying a Toast describing the outcome,
         * then invalidate the list view.
         * 
         * @param rowsUpdated The number of rows that were updated by this operation
         * @param token Should be UPDATE_TASK_TOKEN
         * @param cookie The name of the target task
         */
        @Override
        public void onUpdateCompleted(int rowsUpdated, int token, Object cookie) {
            if (token == UPDATE_TASK_TOKEN) {
                // The row count and the cookie fill update_completed_msg, in that order.
                final String message = String.format(getSherlockActivity().getString(
                        R.string.update_completed_msg), rowsUpdated, cookie);

                final Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.show();

                // Invalidating makes the list view redraw after the change.
                getListView().invalidate();
            }
        }

        /**
         * Notify that the deletion operation has completed.
         * Notify the user with a Toast and invalidate the list view.
         * 
         * @param rowsDeleted The number of rows deleted.
         * @param token Should be DELETE_POMODORO_TOKEN
         * @param cookie unused
         */
        @Override
        public void onDeleteCompleted(int rowsDeleted, int token, Object cookie) {
            if(token == DELETE_POMODORO_TOKEN) {
                // Only the deleted row count fills pomodori_deleted_msg.
                final String message = String.format(getSherlockActivity().getString(
                        R.string.pomodori_deleted_msg), rowsDeleted);
                final Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.show();

                getListView().invalidate();
            }
        }
    };

    private SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            boolean isBound = false;

            final String colName = cursor.getColumnName(columnIndex);

            // Returning true skips the default binding for date_time and length; for any other
            // column, false leaves SimpleCursorAdapter to bind it itself.
            if ("date_time".equals(colName)) {
                // Seconds are turned into milliseconds, so 1,400,000,000 s becomes
                // 1,400,000,000,000 ms, shown relative to now at minute resolution with
                // abbreviated month names.
                isBound = true;
                // date_time is stored in seconds
                final CharSequence date = DateUtils.getRelativeTimeSpanString(
                        cursor.getLong(columnIndex) * DateUtils.SECOND_IN_MILLIS,
                        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_MONTH);

                final TextView timePrevTV = (TextView) view;
                timePrevTV.setText(date);

            } else if ("length".equals(colName)) {

                isBound = true;
                // The raw stored length goes to Utils.formatTimePeriod with both flags set.
                long length = cursor.getLong(columnIndex);
                ((TextView) view).setText(Utils.formatTimePeriod(getResources(), length, true, true));
            }

            return isBound;
        }
    };
    
    /**
     * Opens the move dialog for the checked rows of the current task. The action mode ends only on
     * a positive result; cancelling keeps the selection.
     */
    private void getNewTaskAndUpdateSelected(final ActionMode mode) {
        mMoveHelper = new MovePomodoriHelper(
                getActivity()
                , mDBHelper
                , new MovePomodoriHelper.Listener(){

            @Override
            public void onPositiveResult() {
                mode.finish();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public Set<Long> getIdsToMove() {
                // Returns the adapter's checked row ids at the moment the helper asks for them.
                return mListAdapter.getCheckedItems();
            }
            
        }
                , mDBWriteListener
                , mCurrentTaskID);
        mMoveHelper.setTitle(getSherlockActivity().getString(R.string.move_task_title_report));

        mMoveHelper.execute(getSherlockActivity().getSupportFragmentManager(),
                getSherlockActivity().getString(R.string.move_task_title_report));
    }
    
    /**
     * Show confirmation
     * @param mode
     */
    private void deleteSelectedWithConfirm(final ActionMode mode) {
        // Show delete dialog
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog
                .setTitle(R.string.delete_confirm_dialog_title)
                .setMessage(R.string.delete_confirm_dialog_msg);

        dialog.setPositiveButton(R.string.delete_confirm_dialog_btn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This listener is set only on the confirm button, so the action mode
                        // always finishes here, deleting first.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteSelected();
                        }
                        mode.finish();
                    }
                });

        // Cancel only closes the dialog; the action mode and checked rows stay as they are.
        dialog.setNegativeButton(android.R.string.cancel, null);

        dialog.show();
    }
    
    private void deleteSelected() {
        // The checked ids are deleted under DELETE_POMODORO_TOKEN, so onDeleteCompleted shows the
        // Toast; no cookie is needed.
        mDBHelper.deletePomodori(
                mDBWriteListener
                , mListAdapter.getCheckedItems()
                , DELETE_POMODORO_TOKEN
                ,null);
    }


    /**
     * Provides the action-mode menu for checked rows and routes delete and move clicks to the
     * fragment; the helper argument is not passed on to the superclass.
     */
    private class HistoryAdapter extends MultiChoiceSimpleCursorAdapter {
        public HistoryAdapter(SectionedMCSimpleCursorAdapter.Helper helper, Bundle savedInstanceState, Context context,
                int layout, Cursor c, String[] from, int[] to, int flags) {
            super(savedInstanceState, context, layout, c, from, to, flags);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.pomodori_multi_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // We don't change the action menu
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
            boolean result = true;
            if (item.getItemId() == R.id.menu_delete) {
                deleteSelectedWithConfirm(mode);
            } else if (item.getItemId() == R.id.menu_move){
                getNewTaskAndUpdateSelected(mode);
            } else {
                // Returns false for any other item, so it is not treated as handled here.
                result = false;
            }
            return result;
        }
    }

}
