/*
 * Dialog preference that edits a duration in milliseconds through a minutes picker and a seconds
 * picker. onSetInitialValue loads the value and clamps it to the min and max read from resources.
 * The value is shown on the pickers when the dialog is bound, then read back and persisted as an
 * int when the dialog closes with a positive result. SavedState keeps it across instance-state
 * saves only when the preference is not persistent. The summary is the formatted duration,
 * optionally wrapped in a format string from XML.
 */
package com.lordavex.concentrato.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.lordavex.concentrato.Constants;
import com.lordavex.concentrato.R;
import com.lordavex.concentrato.util.Utils;

import net.simonvt.numberpicker.NumberPicker;

/**
 * A preference for selecting a duration as minutes:seconds
 */
public class CountdownTimePickerPreference extends DialogPreference {

	/**
	 * Upper and lower bounds in milliseconds, read from integer resources; setPickerValues throws
	 * for a value outside them.
	 */
	final int MAX_PERIOD_LENGTH;
	final int MIN_PERIOD_LENGTH;
	protected final int DEFAULT;
	private int mCurrentCountdownTime;
	private NumberPicker minutesPicker;
	private NumberPicker secondsPicker;
	private final String mSummaryFormat;

	public CountdownTimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CountdownTimePickerPreference);
		mSummaryFormat = typedArray.getString(R.styleable.CountdownTimePickerPreference_summaryFormat);
		typedArray.recycle();

		MAX_PERIOD_LENGTH = getContext().getResources().getInteger(
				R.integer.max_period_length_milliseconds);
		MIN_PERIOD_LENGTH = getContext().getResources().getInteger(
				R.integer.min_period_length_milliseconds);
		DEFAULT = Constants.Defaults.getWorkingTimeFromResources(getContext());

		setDialogLayoutResource(R.layout.preference_countdown_timepicker);
		mCurrentCountdownTime = DEFAULT;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		minutesPicker = (NumberPicker) view.findViewById(R.id.pref_counddown_timepicker_minutes);
		{
			minutesPicker.setMinValue(0);
			// Whole minutes only: a max of 3,600,000 ms gives 60.
			minutesPicker.setMaxValue(MAX_PERIOD_LENGTH / (60 * 1000));
			minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, final int oldVal, final int newVal) {
					// When the minutes change to the top value, the seconds are pinned to 0. At
					// zero minutes they start at 1, which rules out 0:00 and any seconds past the
					// top whole minute after a minutes change.
					if (newVal >= MAX_PERIOD_LENGTH / (60 * 1000)) {
						setSecondsMinMax(0, 0);
					} else if (newVal <= 0) {
						setSecondsMinMax(1, 59);
					} else {
						setSecondsMinMax(0, 59);
					}
				}
			});
		}
		secondsPicker = (NumberPicker) view.findViewById(R.id.pref_counddown_timepicker_seconds);
		{
			secondsPicker.setMinValue(0);
			secondsPicker.setMaxValue(59);
		}
		// Runs after both pickers are fetched because it sets each one.
		setPickerValues(mCurrentCountdownTime);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setInverseBackgroundForced(true);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			mCurrentCountdownTime = getCurrentTime();
			// A change listener can veto the value. Only when it accepts is the summary refreshed
			// and the int persisted.
			if (callChangeListener(mCurrentCountdownTime)) {
				setSummary(getSummary());
				persistInt(mCurrentCountdownTime);
				notifyChanged();
			}
		}
	}

	@Override
	public CharSequence getSummary() {
		final CharSequence time = Utils.formatTimePeriod(getContext().getResources(),
				mCurrentCountdownTime, false, true);
		// Without a summaryFormat attribute, the formatted time is used as-is through %s.
		String format = mSummaryFormat == null ? "%s" : mSummaryFormat;
		return String.format(format, time);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the XML default as an int, falling back to DEFAULT when it is absent.
		return a.getInteger(index, DEFAULT);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A persisted value wins. Otherwise the XML default, or DEFAULT, is used and written to
		// storage.
		if (restorePersistedValue) {
			// Restore existing state
			mCurrentCountdownTime = this.getPersistedInt(DEFAULT);
		} else {
			// Set default state from the XML attribute
			if (defaultValue != null) {
				mCurrentCountdownTime = (Integer) defaultValue;
			} else {
				mCurrentCountdownTime = DEFAULT;
			}
			persistInt(mCurrentCountdownTime);
		}
		// Verify that the default countdown time is within bounds
		if (mCurrentCountdownTime > MAX_PERIOD_LENGTH) {
			mCurrentCountdownTime = MAX_PERIOD_LENGTH;
		} else if (mCurrentCountdownTime < MIN_PERIOD_LENGTH) {
			mCurrentCountdownTime = MIN_PERIOD_LENGTH;
		}
		setSummary(getSummary());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// A persistent preference restores from storage, so only a non-persistent one saves the
		// picker time.
		if (isPersistent()) {// Don't need to save, parent does it for us
			return superState;
		}
		final SavedState myState = new SavedState(superState);
		myState.value = getCurrentTime();
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// The class must match exactly; any other state goes to the superclass untouched.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save the state, so call super
			super.onRestoreInstanceState(state);
			return;
		}

		final SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		setPickerValues(myState.value);
	}

	private int getCurrentTime() {
		// Example: 25 minutes and 30 seconds gives 1,500,000 + 30,000 = 1,530,000 ms.
		return minutesPicker.getValue() * 1000 * 60 + secondsPicker.getValue() * 1000;
	}

	private void setSecondsMinMax(final int min, final int max) {
		secondsPicker.setMaxValue(max);
		secondsPicker.setMinValue(min);
		// Narrowing the range can leave the current value outside it, so the value is clamped to
		// the nearest bound.
		if (secondsPicker.getValue() < min) {
			secondsPicker.setValue(min);
		} else if (secondsPicker.getValue() > max) {
			secondsPicker.setValue(max);
		}
	}

	private void setPickerValues(final int time) {
		if (time > MAX_PERIOD_LENGTH) {
			throw new IllegalArgumentException("Parameter time (" + time
					+ ") is greater than the maximum period length (" + MAX_PERIOD_LENGTH + ")");
		}
		if (time < MIN_PERIOD_LENGTH) {
			throw new IllegalArgumentException("Parameter time (" + time
					+ ") must be greater than or equal to minimum period length ("
					+ MIN_PERIOD_LENGTH + ")");
		}
		// Example: 1,530,500 ms gives 25 minutes and 30 seconds; the leftover 500 ms is dropped.
		final int minutes = time / (1000 * 60);
		final int seconds = (time % (1000 * 60)) / (1000);
		minutesPicker.setValue(minutes);
		secondsPicker.setValue(seconds);
	}

	private static class SavedState extends Preference.BaseSavedState {
		/**
		 * Android's Parcelable contract requires this CREATOR field to rebuild the state from a
		 * Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}

		};

		int value;

		public SavedState(Parcelable p) {
			super(p);
		}

		public SavedState(Parcel source) {
			super(source);
			// Read after the super state, in the same order writeToParcel writes it.
			value = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}

	}

}
