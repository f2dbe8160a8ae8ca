package com.lordavex.concentrato.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.lordavex.concentrato.util.Utils;

public class MinutePickerPreference extends NumberPickerPreference {

	public MinutePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getSummary() {
		// mPickerValue is in minutes. The long literal 60000L makes the product long, so 25 gives
		// 1,500,000 ms without int overflow.
		final CharSequence time = Utils.formatTimePeriod(getContext().getResources(), mPickerValue * 60000L,
				false, true);
		final String format = String.valueOf(mSummaryFormat == null ? "%s" : mSummaryFormat);
		return String.format(format, time);
	}

}
