package com.lordavex.concentrato.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lordavex.concentrato.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import junit.framework.Assert;

public class Utils
{
  /**
   * Locale.US keeps the digits ASCII whatever the device locale is.
   */
  @SuppressLint("SimpleDateFormat")
  public final static SimpleDateFormat MINUTES_SECONDS_DATE_FORMAT = new SimpleDateFormat(
      "mm:ss", Locale.US);

  /**
   * Convert long to int without losing any information.
   * <p>
   * Does the same job as (int) long except will throw an
   * {@link IllegalArgumentException} from any long that can't be unambiguously
   * cast to an int without changing the value.
   * </p>
   * 
   * @param l
   *          The long to cast.
   * @return The cast int.
   */
  public static final int safeLongToInt(long l)
  {
    // The range is tested on the long before casting, since 2147483648L would otherwise wrap to
    // -2147483648.
    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) { throw new IllegalArgumentException(
        l + " cannot be cast to int without changing its value."); }
    return (int) l;
  }

  /**
   * Replaced an empty or null string. Returns stringToCheck unless it isempty
   * or null in which case it defaults to {@code emptyReplacement}.
   * 
   * @param strToCheck
   *          String to check.
   * @param emptyReplacement
   *          String to return if the string is empty or null.
   * @return stringToCheck if that is non-empty and non-null, emptyReplcement
   *         otherwise.
   */
  public static String replaceIfEmpty(String strToCheck,
      String emptyReplacement)
  {
    return !TextUtils.isEmpty(strToCheck) ? strToCheck : emptyReplacement;
  }

  /**
   * Returns a Calendar object representing the first day of the week for
   * {@code cal}.
   * <p>
   * The time is set to the start of the day.
   * </p>
   * 
   * @param cal
   *          The calendar whose week is used; it is not modified.
   * @return A new Calendar set to the start of the first day of that week.
   */
  public static Calendar getFirstDayOfWeek(Calendar cal)
  {
    Assert.assertTrue(cal != null);
    // Works on a clone so the caller's calendar is never modified.
    Calendar retCal = (Calendar) cal.clone();
    // HOUR_OF_DAY is set rather than cleared so that it, not HOUR and AM_PM, decides the hour.
    retCal.set(Calendar.HOUR_OF_DAY, 0);
    retCal.clear(Calendar.MINUTE);
    retCal.clear(Calendar.SECOND);
    retCal.clear(Calendar.MILLISECOND);

    // The day moves within the current week, so the result can fall in the previous month or year.
    retCal.set(Calendar.DAY_OF_WEEK, retCal.getFirstDayOfWeek());
    return retCal;
  }

  /**
   * Returns a formatted String representing a period of time.
   * 
   * @param res
   *          The resources object to get string resources from
   * @param length
   *          The length of the period of time in milliseconds. Must not be
   *          negative and not exceed Integer.MAX_VALUE milliseconds, since we
   *          can't handle more than that.
   * @return A formatted String
   * @throws IllegalArgumentException
   *           When {@code length} is not between 0 and Integer.MAX_VALUE
   */
  public static CharSequence formatTimePeriod(Resources res, long length,
      boolean abbreviateUnits, boolean showSeconds)
  {
    Assert.assertTrue(res != null);
    if (length < 0) { throw new IllegalArgumentException(
        "Can't format negative time period lengths"); }
    if (length > Integer.MAX_VALUE) { throw new IllegalArgumentException(
        "Can't format a period longer than Integer.MAX_VALUE ms"); }

    // The range checks above mean this cast can no longer throw.
    int intLength = safeLongToInt(length);

    // Round to seconds
    int secs = showSeconds ? (intLength / 1000) % 60 : 0;
    // Both divisions truncate and minutes are not capped: 125999 ms gives 2 minutes and 5 seconds,
    // while 59999 ms without seconds gives an empty string.
    int mins = (intLength / 1000) / 60;
    String minStr = "";
    String secStr = "";

    if (mins > 0) {
      if (abbreviateUnits) {
        minStr = mins + res.getString(R.string.abbrev_minute);
      } else {
        minStr = res.getQuantityString(R.plurals.time_minutes, mins, mins);
      }
    }

    // The separator is added only when both parts will be shown.
    minStr += (mins > 0) && (secs > 0) ? ", " : "";

    if (secs > 0) {
      if (abbreviateUnits) {
        secStr = secs + res.getString(R.string.abbrev_second);
      } else {
        secStr = res.getQuantityString(R.plurals.time_seconds, secs, secs);
      }
    }

    // Zero, or under a second, yields an empty string.
    return minStr + secStr;
  }

}
