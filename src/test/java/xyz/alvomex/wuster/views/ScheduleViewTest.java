/*
 * Loads a fixed set of lessons into the database and lays a ScheduleView out inside a
 * 700-pixel-wide LinearLayout. For a chosen week, it passes that week's lessons from the database
 * to setMap, grouped by position. The tests then read the view's itemHolders, occupied set and
 * cell sizes, so layout must finish before showWeek runs.
 */
package xyz.alvomex.wuster.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.entity.Lesson;

/** The timetable grid puts a week's lessons, read from the database, in their cells. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleViewTest {
    private ScheduleView view;

    /**
     * Position is row*7 + column + 1, so Math at 1 is row 0, column 0, and Lab at 3 is column 2;
     * span counts rows, so Physics at 9 also covers 9+7 = 16.
     */
    private static Lesson lesson(String name, int position, int span, int startWeek, int endWeek) {
        Lesson l = new Lesson();
        l.setName(name);
        l.setClassRoom("A101");
        l.setPosition(position);
        l.setSpan(span);
        l.setStartWeek(startWeek);
        l.setEndWeek(endWeek);
        l.setSemester("2024-1");
        l.setStudentId("s1");
        l.setBgColor("#3F7FBF");
        return l;
    }

    @Before
    public void setUp() {
        // Monday 1-2: weeks 1-16; Tuesday 3-6 (two rows): weeks 1-16; Wednesday 1-2: odd weeks
        // only, stored as one row per week as the importer does.
        App.database.lessonDao().insertLessons(Arrays.asList(
                lesson("Math", 1, 1, 1, 16), lesson("Physics", 9, 2, 1, 16),
                lesson("Lab", 3, 1, 1, 1), lesson("Lab", 3, 1, 3, 3), lesson("Lab", 3, 1, 5, 5)));
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout table = new LinearLayout(activity);
        view = new ScheduleView(activity);
        table.addView(view, new LinearLayout.LayoutParams(700, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(table);
        // Measuring and laying out by hand gives the view its final size before setMap places any
        // cards.
        table.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 700, 4000);
    }

    /** The week's lessons grouped by cell, as the schedule page hands them to the view. */
    private void showWeek(int week) {
        // blockingGet waits for the query on the test thread; for week 3 it returns Math, Physics
        // and only the Lab row whose start and end week are both 3.
        List<Lesson> lessons = App.database.lessonDao().loadLessonsByWeekAsync(week, "2024-1", "s1").blockingGet();
        Map<Integer, ArrayList<Lesson>> map = new HashMap<>();
        for (Lesson l : lessons) map.computeIfAbsent(l.getPosition(), p -> new ArrayList<>()).add(l);
        view.setMap(map);
        // Runs the work that setMap posted to the main looper, so the cards are in place before
        // the assertions read them.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private FrameLayout.LayoutParams cell(int position) {
        return (FrameLayout.LayoutParams) view.itemHolders.get(position).binding.cardView.getLayoutParams();
    }

    @Test
    public void oddWeekShowsEachLessonInItsCellAndSpansRows() {
        showWeek(3);
        assertEquals("Math", view.itemHolders.get(1).binding.nameText.getText().toString());
        assertEquals("Lab", view.itemHolders.get(3).binding.nameText.getText().toString());
        // Position 9 is row 1, column 1 (Tuesday, second section pair); it reaches over row 2.
        assertEquals("Physics", view.itemHolders.get(9).binding.nameText.getText().toString());
        // One row's pitch is a card plus a margin above and below it: row 1 starts one pitch plus
        // its own top margin down, and column 1 starts one column pitch plus a margin across.
        float row = view.cellHeight + view.cellMargin * 2;
        assertEquals((int) (row + view.cellMargin), cell(9).topMargin);
        assertEquals((int) (view.cellMargin + (view.itemWidth + view.cellMargin * 2)), cell(9).leftMargin);
        // Two rows tall means two card heights plus the two margins between them, so the bottom of
        // Physics lines up with where a row-2 card would end.
        assertEquals((int) (view.cellHeight * 2 + view.cellMargin * 2), cell(9).height);
        assertEquals((int) view.cellHeight, cell(1).height);
        assertTrue(view.occupied.get(16));
        // Cell 16 is covered by Physics, so it gets no card of its own.
        assertNull(view.itemHolders.get(16));
    }

    @Test
    public void evenWeekLeavesTheOddWeekLessonOut() {
        showWeek(4);
        // Week 4 returns no Lab row, yet cell 3 still has a holder: its name is hidden and its
        // card has no tag, while Math's card carries the tag 1.
        assertEquals(View.GONE, view.itemHolders.get(3).binding.nameText.getVisibility());
        assertNull(view.itemHolders.get(3).binding.cardView.getTag());
        assertEquals(Integer.valueOf(1), view.itemHolders.get(1).binding.cardView.getTag());
    }
}
