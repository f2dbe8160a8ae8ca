/*
 * Presents an integer setting as a dialog holding a scrolling number picker, with range, step,
 * units, summary format and wheel wrapping read from XML attributes. The value lives in
 * mPickerValue. It is seeded from the persisted int or the default in onSetInitialValue, loaded
 * into the picker when the dialog view is bound, read back and persisted when the dialog closes
 * positively, and formatted by getSummary. With a step other than 1, the picker works on indices
 * into a table of formatted strings, and the value is parsed back from the chosen string. Instance
 * state carries the value only when the preference is not persistent.
 */
package com.lordavex.concentrato.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lordavex.concentrato.Constants;
import com.lordavex.concentrato.R;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerPreference extends DialogPreference {
    /**
     * Current value in the preference's own units, never a picker index; binding, closing, the
     * summary and saved state all share it.
     */
    protected int mPickerValue;

    @InjectView(R.id.pref_number_picker)NumberPicker mPicker;
    @InjectView(R.id.pref_number_picker_units) TextView mUnitsView;
    protected final int mMax;
    protected final int mMin;
    protected final int mStep; // TODO: check this isn't zero
    protected final String mUnitString;
    protected final String mSummaryFormat;
    protected final boolean mWrapSelectionWheel;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NumberPickerPreference,
                0,
                0);
        // Attribute defaults are range 0 to 100, step 1, value 0 and wrapping on; units and
        // summary format stay null when unset.
        mMax = a.getInteger(R.styleable.NumberPickerPreference_maxValue, 100);
        mMin = a.getInteger(R.styleable.NumberPickerPreference_minValue, 0);
        mStep = a.getInteger(R.styleable.NumberPickerPreference_step, 1);
        mPickerValue =
                a.getInteger(R.styleable.NumberPickerPreference_defaultValue, 0);
        mUnitString = a.getString(R.styleable.NumberPickerPreference_units);
        mSummaryFormat = a.getString(R.styleable.NumberPickerPreference_summaryFormat);
        mWrapSelectionWheel = a.getBoolean(R.styleable.NumberPickerPreference_wrapSelectorWheel, true);
        a.recycle();
        setDialogLayoutResource(R.layout.pref_number_picker);
    }
    
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Fills mPicker and mUnitsView from the inflated dialog layout; injection throws if either
        // view is missing.
        ButterKnife.inject(this, view);
        if (mStep == 1){
            mPicker.setMaxValue(mMax);
            mPicker.setMinValue(mMin);
            mPicker.setValue(mPickerValue);
        }
        else { // setup for stepped values, shown as zero-padded strings
            // Count of entries from mMin in steps of mStep. For example, min 5, max 60 and step 5
            // give 55 / 5 + 1 = 12 entries; integer division drops a partial last step.
            final int numberOfValues = Math.abs(mMax-mMin)/mStep+1;
            // Zero-pads every entry to the digit count of the longer bound. For example, max 60
            // gives "%02d", so 5 shows as "05".
            String finalStringFormat =
                    "%0"+Math.max(String.valueOf(mMax).length(),String.valueOf(mMin).length())+"d";
            final String[] values = new String[numberOfValues];
            for (int i = 0; i < numberOfValues; i++) {
                int displayedValue = mMin + mStep * i;
                values[i] = String.format(finalStringFormat, displayedValue);
            }
            // The picker itself runs over indices 0 to numberOfValues - 1, and the visible text
            // comes from values.
            mPicker.setMaxValue(numberOfValues-1);
            mPicker.setMinValue(0);
            mPicker.setDisplayedValues(values);
            // Maps the stored value to its index. For example, value 25 with min 5 and step 5
            // gives (25 - 5) / 5 = 4; a value between steps rounds toward zero.
            mPicker.setValue((mPickerValue - mMin) / mStep);
            mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Parses the padded string back to the value, for example "05" to 5, so
                    // mPickerValue follows the wheel while the dialog is open.
                    mPickerValue = Integer.parseInt(values[newVal]);
                }
            });
        }

        // Without a units string, the label is removed from the layout rather than left blank.
        if ( ! TextUtils.isEmpty(mUnitString)){ // then we have a view to set the text of
            mUnitsView.setText(mUnitString);
        }
        else {
            mUnitsView.setVisibility(View.GONE);
        }
        mPicker.setWrapSelectorWheel(mWrapSelectionWheel);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setInverseBackgroundForced(true);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult){
            if (mStep == 1) {
                mPickerValue = mPicker.getValue();
            } else {
               // In stepped mode the value comes from the displayed string at the chosen index,
               // not from the index itself.
               mPickerValue = Integer.parseInt(mPicker.getDisplayedValues()[mPicker.getValue()]);
            }
            // Storage and the summary are updated only if the change listener accepts the value; a
            // rejected value still stays in mPickerValue.
            if(callChangeListener(mPickerValue)){
                persistInt(mPickerValue);
                notifyChanged();
            }
        } else {
            // A cancelled dialog drops a value scrolled to in stepped mode
            mPickerValue = getPersistedInt(mPickerValue);
        }
    }

    @Override
    public CharSequence getSummary() {
        // The format must take one integer argument. For example, "%d min" with 25 gives "25 min".
        CharSequence summary = mSummaryFormat;
        if (summary == null){
            summary = "%d";
        }
        return String.format(String.valueOf(summary), mPickerValue);
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // no need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = mPickerValue;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        mPickerValue = myState.value;
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Fallback when the default value attribute cannot be read as an integer.
        return a.getInt(index, Constants.Defaults.LONG_BREAK_FREQUENCY);
    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted int is read with defaultValue as fallback, or 0 if there
        // is none. Otherwise defaultValue must be a non-null Integer, since unboxing null throws,
        // and it is stored as the value.
        mPickerValue = restoreValue ? 
                defaultValue == null ? getPersistedInt(0) : getPersistedInt((Integer)defaultValue)
                        : (Integer)defaultValue;
        // A fresh default is written out, so storage and mPickerValue agree from the start.
        if (!restoreValue) {
            persistInt(mPickerValue);
        }
    }
    
    /**
     * Carries mPickerValue through instance-state saves, written after the superclass state in the
     * parcel.
     */
    private static class SavedState extends Preference.BaseSavedState {
        int value;

        SavedState(Parcelable superState){
            super(superState);
        }
        
        public SavedState(Parcel source){
            // Reads in the same order writeToParcel writes: superclass state first, then value.
            super(source);
            value = source.readInt();
        }
        @Override
        public void writeToParcel(Parcel dest, int flags){
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }
        
        /**
         * Parcelable requires this creator, which lets the framework rebuild SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = 
                new Parcelable.Creator<NumberPickerPreference.SavedState>(){
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
