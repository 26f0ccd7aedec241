/*
 * Drives the day widget end to end under Robolectric: each test writes lessons and a current
 * semester into App.database, registers a widget with a saved WidgetConfig, then builds
 * WidgetListService's factory to read the names it would list. The widget and its factory keep
 * state in static fields, so signedInStudent clears them and signs in the student every lesson
 * belongs to. Data must be in place before listed runs, because the factory reads it in
 * onDataSetChanged; after the week changes, refreshAll runs before the list is read again.
 */
package xyz.alvomex.wuster.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.WidgetConfigureActivity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.WidgetConfig;
import xyz.alvomex.wuster.service.WidgetListService;
import xyz.alvomex.wuster.service.WidgetListService.ListRemoteViewsFactory;

/** The home-screen day widget (J13): its configuration, the day's lesson list and the next-day button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DayScheduleWidgetTest.NoWallpaperService.class)
public class DayScheduleWidgetTest {
    /**
     * Robolectric's own WallpaperManager shadow needs a class this SDK 35 android-all lacks
     * (NoClassDefFoundError); here the device has no wallpaper service, as the configure screen allows.
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaperService {
        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            throw new UnsupportedOperationException("no wallpaper service");
        }
    }

    /**
     * The same id goes into every lesson and into the User signed in before each test.
     */
    private static final String STUDENT = "202113407001";
    private static final String TERM = "2024-2025-1";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);

    @Before
    public void signedInStudent() {
        // The widget keeps its state in static fields; each test starts from a fresh app.
        DayScheduleWidget.database = null;
        ListRemoteViewsFactory.showingTomorrow = false;
        ListRemoteViewsFactory.tomorrowSuppressed = false;
        User.setInstance(new Gson().fromJson("{\"studentId\":\"" + STUDENT + "\"}", User.class));
    }

    /** Today as the timetable counts days: position % 7, Sunday 0. */
    private static int today() {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7 whatever the locale, so subtracting one
        // gives Sunday 0 through Saturday 6.
        return Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** A lesson in the given section of a day from week to week; odd or even weeks are one row a week. */
    private static void lesson(String name, int section, int day, int fromWeek, int toWeek) {
        Lesson lesson = new Lesson();
        lesson.setName(name);
        lesson.setClassRoom("恒大楼S110");
        lesson.setStudentId(STUDENT);
        lesson.setSemester(TERM);
        // Sunday (day 0) becomes column 7, so positions run 1 to 7 within a section: section 3 on
        // Monday is 2*7+1 = 15, and section 1 on Sunday is 0+7 = 7.
        lesson.setPosition((section - 1) * 7 + (day == 0 ? 7 : day));
        lesson.setStartWeek(fromWeek);
        lesson.setEndWeek(toWeek);
        App.database.lessonDao().insertLesson(lesson);
    }

    /** The current semester, begun so that this is its given week. */
    private static void currentWeek(int week) {
        Semester semester = new Semester();
        semester.setName(TERM);
        semester.setCurrent(true);
        // 43200000 ms is twelve hours, so the start lies (week-1) weeks and half a day back: for
        // week 3 that is 29 half-days, or 14.5 days, which puts now half a day into the third
        // week. The list test calls this again for later weeks and expects the newest semester row
        // to count.
        semester.setBeginDate(new Date(System.currentTimeMillis() - ((week - 1) * 14 + 1) * 43200000L));
        App.database.semesterDao().insertSemesters(semester);
    }

    private int addWidget() {
        int id = shadowOf(widgets).createWidget(DayScheduleWidget.class, R.layout.widget_day_schedule);
        WidgetConfig config = WidgetConfig.newInstance(id, "tip", 0xFF000000);
        // Off, so the tests see today's lessons until a NEXT_DAY broadcast asks for tomorrow.
        config.setAutoShowTomorrow(false);
        App.database.widgetConfigDao().insertWidgetConfigs(config);
        return id;
    }

    /**
     * Each call builds a new factory for the id passed as the widgetId extra and runs onCreate,
     * then onDataSetChanged, the order a list host follows, before counting rows; the names come
     * from the first getCount entries of factory.lessons, in the factory's order.
     */
    private static String[] listed(int widgetId) {
        ListRemoteViewsFactory factory = (ListRemoteViewsFactory) Robolectric.setupService(WidgetListService.class)
                .onGetViewFactory(new Intent().putExtra("widgetId", widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        String[] names = new String[factory.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = factory.lessons[i].getName();
        return names;
    }

    @Test
    public void configuringSavesTheConfigAndReturnsTheWidgetId() {
        // Id 7 arrives the way a launcher starts a configure screen; setup() takes the activity
        // through create, start and resume.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        activity.binding.etTip.setText("早八加油");
        activity.binding.switchAuto.setChecked(false);
        activity.toolbar.getMenu().performIdentifierAction(R.id.widget_configSave, 0);

        WidgetConfig saved = App.database.widgetConfigDao().getWidgetConfig(7);
        assertEquals("早八加油", saved.getTip());
        assertFalse(saved.isAutoShowTomorrow());
        // RESULT_OK carrying the same EXTRA_APPWIDGET_ID is what the platform needs in order to
        // keep a newly placed widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theListHasTheDaysLessonsInOrderForTheWeek() {
        int day = today();
        lesson("高等数学", 3, day, 1, 16);
        for (int week = 1; week <= 8; week += 2) lesson("大学物理", 1, day, week, week);
        for (int week = 2; week <= 8; week += 2) lesson("线性代数", 2, day, week, week);
        lesson("体育", 2, (day + 1) % 7, 1, 16);
        currentWeek(3);
        int id = addWidget();
        // Week 3: 大学物理 has a week-3 row in section 1, 线性代数 has rows only in even weeks, 高等数学 runs
        // 1-16 in section 3, and 体育 falls tomorrow, giving section order 1 then 3.
        assertArrayEquals(new String[]{"大学物理", "高等数学"}, listed(id));

        currentWeek(4);
        DayScheduleWidget.refreshAll(context);
        // Week 4 brings in the even-week 线性代数 in section 2, ahead of 高等数学 in section 3.
        assertArrayEquals(new String[]{"线性代数", "高等数学"}, listed(id));

        currentWeek(20);
        DayScheduleWidget.refreshAll(context);
        // Week 20 is past every lesson's end week, so the list comes back empty.
        assertEquals(0, listed(id).length);
    }

    @Test
    public void nextDayShowsTomorrowAndBack() {
        int day = today();
        lesson("高等数学", 3, day, 1, 16);
        lesson("体育", 2, (day + 1) % 7, 1, 16);
        currentWeek(3);
        int id = addWidget();
        Intent next = new Intent(context, DayScheduleWidget.class)
                .setAction("xyz.alvomex.wuster.NEXT_DAY").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

        // A new provider instance handles each press, so the today/tomorrow toggle must live
        // outside the instance, in the static state that signedInStudent resets.
        new DayScheduleWidget().onReceive(context, next);
        assertEquals(Arrays.asList("体育"), Arrays.asList(listed(id)));
        TextView week = shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_dayTvWeek);
        assertEquals(context.getString(R.string.tomorrow), week.getText().toString());

        new DayScheduleWidget().onReceive(context, next);
        assertEquals(Arrays.asList("高等数学"), Arrays.asList(listed(id)));
    }
}
