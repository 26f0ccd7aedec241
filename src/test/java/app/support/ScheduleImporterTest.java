/*
 * Checks how ScheduleImporter places lessons and reads the experiment page's time text.
 * computeLessonDate takes a semester, a week number, a grid position and a campus index, and must
 * give the lesson's start time. parsePosition and parseStartWeek pull the grid position and the
 * week out of text giving weekday, section range and week.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.alvomex.wuster.entity.Semester;

/** Where the timetable puts a lesson: week, weekday and section turned into a date and time. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleImporterTest {
    private final ScheduleImporter importer = new ScheduleImporter();

    /**
     * clear() zeroes the seconds and milliseconds, so the built dates compare exactly with the
     * importer's results.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c;
    }

    @Test
    public void aLessonFallsOnItsWeekDayAndSectionStart() {
        Semester semester = new Semester();
        semester.setBeginDate(at(2024, 9, 2, 0, 0).getTime()); // a Monday
        // Position 9 is section 2 on Tuesday; in week 3 that is 17 September.
        assertEquals(at(2024, 9, 17, 10, 15).getTime(), importer.computeLessonDate(semester, 3, 9, 0));
        // The other campus starts its morning sections earlier.
        assertEquals(at(2024, 9, 17, 10, 10).getTime(), new ScheduleImporter().computeLessonDate(semester, 3, 9, 1));
        // Position 42 is the evening section on Sunday of the first week.
        assertEquals(at(2024, 9, 8, 20, 50).getTime(), importer.computeLessonDate(semester, 1, 42, 0));
    }

    @Test
    public void theExperimentPagesTimeTextGivesPositionAndWeek() {
        // The expected values fit position = (section - 1) × 7 + weekday, with Monday as 1.
        // Wednesday sections 3-4 form section 2, giving 7 + 3 = 10; Sunday sections 11-12 form
        // section 6, giving 35 + 7 = 42. A line break between parts reads like a space.
        assertEquals(10, importer.parsePosition("星期三\n第3-4节 第5周"));
        assertEquals(42, importer.parsePosition("星期日 第11-12节 第1周"));
        // Text without a section gives position 0, and text without a week gives start week 0.
        assertEquals(0, importer.parsePosition("待定"));
        assertEquals(5, importer.parseStartWeek("星期三 第3-4节 第5周"));
        assertEquals(0, importer.parseStartWeek("星期三 第3-4节"));
    }
}
