/*
 * Checks two static MainViewModel helpers as plain functions of numbers, so no Android runner is
 * needed. weekOf gives a teaching week, clamped or reset outside the semester. rowAt maps a time
 * of day in hhmm form to a lesson row. Dates come from Locale.CHINA's calendar with clear(), so
 * they fall exactly on the hour.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

/**
 * The timetable's week and lesson-row rules: which week a day falls in counted from the semester's
 * begin date, and which row of today's lessons is on or next.
 */
public class ScheduleRulesTest {

    private static long day(int year, int month, int date, int hour) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.clear();
        c.set(year, month - 1, date, hour, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void currentWeekCountsWholeWeeksFromTheBeginDate() {
        long begin = day(2024, 9, 2, 0); // a Monday
        assertEquals(1, MainViewModel.weekOf(begin, day(2024, 8, 20, 10)));  // before the semester
        assertEquals(1, MainViewModel.weekOf(begin, day(2024, 9, 8, 23)));   // its first Sunday
        assertEquals(2, MainViewModel.weekOf(begin, day(2024, 9, 9, 8)));    // the next Monday
        // 13 November is 72 days after 2 September; 72 / 7 gives 10 whole weeks, so this is week
        // 11.
        assertEquals(11, MainViewModel.weekOf(begin, day(2024, 11, 13, 9)));
        // 3 March 2025 is 182 days, exactly 26 weeks, after the begin date.
        assertEquals(25, MainViewModel.weekOf(begin, day(2025, 3, 3, 9)));   // week 27 stays at 25
        assertEquals(1, MainViewModel.weekOf(begin, day(2025, 4, 1, 9)));    // week 31: long over
    }

    @Test
    public void noticeRowIsTheLessonOnOrNext() {
        // Twelve lessons as start and end pairs; each row holds two lessons, so row 1 spans 800 to
        // 940 and row 6 spans 2050 to 2230.
        int[] times = {800, 845, 855, 940, 1010, 1050, 1105, 1150, 1400, 1445, 1455, 1540,
                1555, 1640, 1650, 1735, 1900, 1945, 1955, 2040, 2050, 2135, 2145, 2230};
        assertEquals(1, MainViewModel.rowAt(times, 700));
        // An end time still counts as inside its row.
        assertEquals(1, MainViewModel.rowAt(times, 940));
        // A time between rows gives the next row: 941 falls before row 2 starts at 1010.
        assertEquals(2, MainViewModel.rowAt(times, 941));
        assertEquals(3, MainViewModel.rowAt(times, 1200));
        assertEquals(6, MainViewModel.rowAt(times, 2230));
        // After the last end time there is no row, shown as 0.
        assertEquals(0, MainViewModel.rowAt(times, 2231));
    }
}
