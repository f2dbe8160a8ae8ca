package com.lordavex.concentrato.preferences;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.lordavex.concentrato.util.Utils;

public class MinutePickerPreference extends NumberPickerPreference {

	public MinutePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getSummary() {
		// mPickerValue is in minutes. MINUTE_IN_MILLIS is a long, so the product is long and 25 gives
		// 1,500,000 ms without int overflow.
		final CharSequence time = Utils.formatTimePeriod(getContext().getResources(), mPickerValue * DateUtils.MINUTE_IN_MILLIS,
				false, true);
		final String format = mSummaryFormat == null ? "%s" : mSummaryFormat;
		return String.format(format, time);
	}

}
