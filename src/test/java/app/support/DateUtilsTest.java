/*
 * Checks DateUtils' date text helpers against the live clock, so expected strings are built with
 * SimpleDateFormat from the same Calendar that produced the input instead of being fixed. The
 * relative formatter must give a just-now text for the present, a yesterday prefix with the time
 * within the same year, and a numeric date for older times. The string variant must first parse
 * the server's timestamp text. Ages count only whole years, and zodiac signs switch on their first
 * day.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * Uses the default locale, so the asserts hold only where DateUtils formats digits the same
     * way.
     */
    private static String fmt(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void postTimesReadRelativeToNow() {
        Calendar now = Calendar.getInstance();
        assertEquals("刚刚", DateUtils.formatRelative(now.getTimeInMillis(), true));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // On 1 January, yesterday lies in the previous year, so the expected text then falls back
        // to the full dated form with a time.
        String expected = yesterday.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                ? "昨天 " + fmt("HH:mm", yesterday) : fmt("yyyy/M/d HH:mm", yesterday);
        assertEquals(expected, DateUtils.formatRelative(yesterday.getTimeInMillis(), true));

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // With false as the second argument, a date a year back is expected without a time, for
        // example 2023/3/5.
        assertEquals(fmt("yyyy/M/d", lastYear), DateUtils.formatRelative(lastYear.getTimeInMillis(), false));
        // The server's "yyyy-MM-dd HH:mm:ss" text goes through the same rules.
        assertEquals(fmt("yyyy/M/d", lastYear),
                DateUtils.formatRelativeString(fmt("yyyy-MM-dd HH:mm:ss", lastYear), false));
    }

    @Test
    public void ageCountsCompletedYearsOnly() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -20);
        born.add(Calendar.MONTH, -1);
        // Born 20 years and a month ago, the twentieth birthday has passed, so the age is 20.
        assertEquals(20, (int) DateUtils.yearsSince(fmt("yyyy-MM-dd", born)));
        born.add(Calendar.MONTH, 2);
        // Two months later the birthday is still a month ahead, so only 19 full years count.
        assertEquals(19, (int) DateUtils.yearsSince(fmt("yyyy-MM-dd", born)));
        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 1);
        // A birth date in the future gives 0, never a negative age.
        assertEquals(0, (int) DateUtils.yearsSince(fmt("yyyy-MM-dd", future)));
        assertEquals(0, (int) DateUtils.yearsSince(""));
    }

    @Test
    public void zodiacSignChangesOnItsFirstDay() {
        // Each pair is the last day of one sign and the first day of the next: 19 and 20 January,
        // then 21 and 22 December.
        assertEquals("摩羯座", DateUtils.zodiacOf("2000-01-19"));
        assertEquals("水瓶座", DateUtils.zodiacOf("2000-01-20"));
        assertEquals("射手座", DateUtils.zodiacOf("2000-12-21"));
        assertEquals("摩羯座", DateUtils.zodiacOf("2000-12-22"));
    }
}
