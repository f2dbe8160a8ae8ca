/*
 * Checks Utils.formatTimePeriod and Utils.getFirstDayOfWeek, using the app's real resources under
 * Robolectric.
 */
package com.lordavex.concentrato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** The time formatting and the week start that the history rows, the cards and the timer use. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aTimePeriodIsShownInMinutesAndSeconds() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Worked numbers: 125999 = 2 × 60000 + 5999, so it shows 2 minutes and 5 seconds, with
        // leftover milliseconds dropped. The first flag picks short units, a zero part is left
        // out, and with the last flag false the seconds go; 59999 then gives an empty string.
        assertEquals("25m", Utils.formatTimePeriod(res, 1500000, true, true).toString());
        assertEquals("2m, 5s", Utils.formatTimePeriod(res, 125999, true, true).toString());
        assertEquals("2 minutes, 5 seconds", Utils.formatTimePeriod(res, 125999, false, true).toString());
        assertEquals("1 minute", Utils.formatTimePeriod(res, 60000, false, true).toString());
        assertEquals("1 second", Utils.formatTimePeriod(res, 1999, false, true).toString());
        assertEquals("2 minutes", Utils.formatTimePeriod(res, 125999, false, false).toString());
        assertEquals("", Utils.formatTimePeriod(res, 59999, false, false).toString());
        // The accepted range is 0 to Integer.MAX_VALUE; one below or one above throws.
        for (long refused : new long[] {-1, Integer.MAX_VALUE + 1L}) {
            try {
                Utils.formatTimePeriod(res, refused, false, true);
                fail(String.valueOf(refused));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void theWeekStartsAtMidnightOfItsFirstDay() {
        // In the UK locale a Wednesday afternoon gives the Monday two days before, at midnight,
        // and the calendar passed in keeps its own day.
        Calendar wednesday = Calendar.getInstance(Locale.UK);
        wednesday.setTime(new GregorianCalendar(2026, Calendar.JULY, 1, 15, 30, 12).getTime());
        Calendar monday = Utils.getFirstDayOfWeek(wednesday);
        assertEquals(new GregorianCalendar(2026, Calendar.JUNE, 29).getTime(), monday.getTime());
        assertEquals(1, wednesday.get(Calendar.DAY_OF_MONTH));

        // In the US locale a Saturday gives the Sunday six days before.
        Calendar saturday = Calendar.getInstance(Locale.US);
        saturday.setTime(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 9, 0, 0).getTime());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 13).getTime(),
                Utils.getFirstDayOfWeek(saturday).getTime());
    }
}
