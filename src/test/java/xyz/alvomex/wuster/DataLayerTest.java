/*
 * Exercises the Room database reached through App.database. It covers the lesson, week, semester,
 * vacation and widget-config DAOs, with each test inserting its own rows and reading them back
 * through the queries the app makes. Room's arch executors are swapped for inline ones before each
 * test, so LiveData values are set on the calling thread, and restored after. The helpers lesson,
 * semester and vacation fill every field, so a returned row can be compared whole. The last test
 * writes a version 7 file by hand and lets the first DAO call migrate it.
 */
package xyz.alvomex.wuster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dao.LessonDao;
import dao.SemesterDao;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Vacation;
import xyz.alvomex.wuster.entity.Week;
import xyz.alvomex.wuster.entity.WidgetConfig;

/**
 * The timetable's data saved and read back through App.database with the dao calls the app makes.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The semester name and student id shared by most rows; a row with other values must drop out
     * of the filtered queries.
     */
    static final String SEM = "2023-2024-1";
    static final String SID = "202100000001";

    @Before
    public void runRoomTasksInline() {
        // LiveData queries run on Room's executors; here they run at once on the test thread.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            public void executeOnDiskIO(Runnable runnable) { runnable.run(); }
            public void postToMainThread(Runnable runnable) { runnable.run(); }
            // Reporting every thread as main lets LiveData's main-thread checks pass on the test
            // thread.
            public boolean isMainThread() { return true; }
        });
    }

    @After
    public void restoreExecutors() {
        // A null delegate puts back the default executors.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * Derives teacher, room and class from the name, so a column read back wrongly breaks the
     * equality checks.
     */
    static Lesson lesson(int type, String name, String semester, String studentId, int start, int end, int position) {
        Lesson l = new Lesson(type);
        l.setName(name);
        l.setTeacher("T-" + name);
        l.setClassRoom("R-" + name);
        l.setClassName("C-" + name);
        l.setSemester(semester);
        l.setStudentId(studentId);
        l.setStartWeek(start);
        l.setEndWeek(end);
        l.setPosition(position);
        l.setBgColor("#336699");
        return l;
    }

    @Test
    public void timetableWeekHoldsTheStudentsLessonsOfThatWeek() {
        LessonDao dao = App.database.lessonDao();
        Lesson math = lesson(Lesson.TYPE_WEB, "Math", SEM, SID, 1, 8, 1);
        // Of these rows, only Math is in week 8 for this student and semester. Chem belongs to
        // another student, Old to another semester, and Practice has position 0.
        dao.insertLessons(Arrays.asList(math,
                lesson(Lesson.TYPE_WEB, "Art", SEM, SID, 10, 16, 9),
                lesson(Lesson.TYPE_WEB, "Chem", SEM, "someone-else", 1, 8, 2),
                lesson(Lesson.TYPE_WEB, "Old", "2019-2020-1", SID, 1, 8, 3),
                lesson(Lesson.TYPE_WEB, "Practice", SEM, SID, 10, 10, 0)));

        List<Lesson> week8 = dao.loadLessonsByWeekAsync(8, SEM, SID).blockingGet();
        assertEquals(1, week8.size());
        // The id is assigned by the database, so it is copied before comparing whole objects.
        math.setId(week8.get(0).getId());
        assertEquals(math, week8.get(0));
        // Week 9 falls between Math's weeks 1-8 and Art's weeks 10-16.
        assertEquals(0, dao.loadLessonsByWeekAsync(9, SEM, SID).blockingGet().size());
        // The counts that saveWeeks stores per week (lessons with a cell), and the semester total.
        assertEquals(1, dao.countLessons(10, SID, SEM));
        assertEquals(0, dao.countLessons(9, SID, SEM));
        // All three of this student's rows in SEM count here: Math, Art and Practice, even though
        // Practice has no cell.
        assertEquals(3, dao.countByCourse(SID, SEM));
        // Lessons of other weeks show only in the cells this week leaves free.
        assertEquals("Art", dao.findLessonsByWeek(3, SEM, SID, 1)[0].getName());
        // Once cell 9 is also given as taken, Art's cell is no longer free, so nothing remains.
        assertEquals(0, dao.findLessonsByWeek(3, SEM, SID, 1, 9).length);
        assertEquals(1, dao.findLessonsByWeek(3, SEM, SID).length);
    }

    @Test
    public void widgetDayAndCellQueries() {
        LessonDao dao = App.database.lessonDao();
        dao.insertLessons(Arrays.asList(
                lesson(Lesson.TYPE_WEB, "Sun2", SEM, SID, 1, 4, 14),
                lesson(Lesson.TYPE_WEB, "Sun1", SEM, SID, 1, 4, 7),
                lesson(Lesson.TYPE_WEB, "Mon", SEM, SID, 1, 4, 1),
                lesson(Lesson.TYPE_WEB, "Practice", SEM, SID, 1, 4, 0)));
        // The widget asks for Sunday as day 0, in section order.
        Lesson[] sunday = dao.queryLessons(SID, SEM, 2, 0);
        // Positions 7 and 14 are Sunday's first two sections under position = (section - 1) × 7 +
        // weekday. Mon at 1 and Practice at 0 are left out.
        assertEquals(2, sunday.length);
        assertEquals("Sun1", sunday[0].getName());
        assertEquals("Sun2", sunday[1].getName());
        // Week 4 is the last of the 1-4 range at cell 1; week 5 finds nothing.
        assertEquals("Mon", dao.findLessonsInRange(SEM, SID, 4, 1)[0].getName());
        assertEquals(0, dao.findLessonsInRange(SEM, SID, 5, 1).length);
        // Only Practice, the single lesson at position 0, is listed.
        assertArrayEquals(new String[]{"Practice"}, dao.listCourseNames(SID, SEM));
    }

    @Test
    public void lessonsAreEditedAndDeletedOneByOneOrByKind() {
        LessonDao dao = App.database.lessonDao();
        dao.insertLessons(Arrays.asList(
                lesson(Lesson.TYPE_LOCAL, "Math", SEM, SID, 1, 8, 1),
                lesson(Lesson.TYPE_LOCAL, "Math", SEM, SID, 10, 12, 1),
                lesson(Lesson.TYPE_EXPERIMENT, "Lab", SEM, SID, 3, 3, 5),
                lesson(Lesson.TYPE_WEB, "Art", SEM, SID, 1, 16, 9)));
        List<Lesson> all = dao.loadLessonsAsync(SEM, SID).blockingGet();
        assertEquals(4, all.size());

        Lesson first = all.get(0);
        first.setClassRoom("B-101");
        dao.updateLessons(first);
        // Week 2 at cell 1 matches only the weeks 1-8 Math, so the edit must have reached that
        // row, which came back first.
        assertEquals("B-101", dao.findLessonsInRange(SEM, SID, 2, 1)[0].getClassRoom());

        dao.deleteLesson(first);
        // Deleting one row leaves 4 - 1 = 3.
        assertEquals(3, dao.loadLessonArrayAsync(SEM, SID).blockingGet().length);
        dao.deleteByTeacher(SID); // the experiment import and logout: experiments only
        // With Lab gone, the second Math and Art remain.
        assertEquals(2, dao.countByCourse(SID, SEM));
        dao.deleteByCourse(SID, "Math");
        // deleteByCourse removes every remaining Math row for the student, leaving Art alone.
        assertEquals("Art", dao.loadLessonsAsync(SEM, SID).blockingGet().get(0).getName());
        dao.clearLessons();
        // clearLessons takes no student or semester and empties the table.
        assertEquals(0, dao.countByCourse(SID, SEM));
    }

    @Test
    public void weeksAreSavedObservedAndCleared() {
        // The arguments read back as week, count and begin date; week 1 appears twice, with counts
        // 3 and 5.
        App.database.weekDao().insertWeeks(new Week(1, 3, 1000L, SEM), new Week(2, 0, 2000L, SEM), new Week(1, 5, 1000L, SEM));
        LiveData<List<Week>> live = App.database.weekDao().observeAllWeeks();
        // An observer makes the LiveData active so its query runs; with the inline executors the
        // value is set before the next line.
        live.observeForever(weeks -> { });
        // Saving week 1 again replaced its row.
        assertEquals(2, live.getValue().size());
        Week first = live.getValue().stream().filter(w -> w.getWeek() == 1).findFirst().get();
        assertEquals(5, first.getCount());
        assertEquals(1000L, first.getBeginDate());
        App.database.weekDao().clear();
        // The live query runs again after clear, so the same LiveData now holds an empty list.
        assertEquals(0, live.getValue().size());
    }

    @Test
    public void currentSemesterIsTheOneLastMarked() {
        SemesterDao dao = App.database.semesterDao();
        // Before any semester is stored, none is current.
        assertNull(dao.getCurrentSemester());
        Semester autumn = semester("2023-2024-1", 1693526400000L);
        Semester spring = semester("2023-2024-2", 1709222400000L);
        dao.insertSemesters(autumn, spring);
        dao.setCurrentSemester(spring.getName());
        assertEquals(spring.getName(), dao.getCurrentSemester().getName());
        // Marking autumn must unmark spring, so only one semester is current at a time.
        dao.setCurrentSemester(autumn.getName());
        Semester current = dao.getCurrentSemester();
        assertEquals(autumn.getName(), current.getName());
        assertEquals(autumn.getBeginDate(), current.getBeginDate());
        assertEquals(2023, current.getGrade());
        List<Semester> all = dao.getAllSemesters();
        // The later semester is listed first and is no longer current.
        assertEquals("2023-2024-2", all.get(0).getName());
        assertFalse(all.get(0).isCurrent());
        dao.deleteAll();
        assertEquals(0, dao.getAllSemesters().size());
    }

    static Semester semester(String name, long begin) {
        Semester s = new Semester();
        s.setName(name);
        s.setGrade(2023);
        s.setBeginDate(new Date(begin));
        return s;
    }

    @Test
    public void vacationsComeBackInDateOrder() {
        Vacation winter = vacation("winter", 1705000000000L, 30);
        Vacation national = vacation("national", 1696089600000L, 7);
        App.database.vacationDao().insertVacations(winter, national);
        List<Vacation> all = App.database.vacationDao().getAllVacations();
        // national was inserted second but begins earlier, so it comes first.
        assertEquals("national", all.get(0).getName());
        assertEquals(national.getBeginDate(), all.get(0).getBeginDate());
        assertEquals(30, all.get(1).getDay());
        // observeAllVacations is a stream; blockingFirst takes its first emission, which has the
        // same order.
        List<Vacation> observed = App.database.vacationDao().observeAllVacations().blockingFirst();
        assertEquals(Arrays.asList("national", "winter"), Arrays.asList(observed.get(0).getName(), observed.get(1).getName()));
        App.database.vacationDao().deleteAll();
        assertEquals(0, App.database.vacationDao().getAllVacations().size());
    }

    static Vacation vacation(String name, long begin, int days) {
        Vacation v = new Vacation();
        v.setName(name);
        v.setBeginDate(new Date(begin));
        v.setDay(days);
        return v;
    }

    @Test
    public void version7DatabaseIsMigratedTo9() {
        // The old file is written at the path of wuster.db; the test relies on App.database
        // opening this file afterwards.
        File file = App.getContext().getDatabasePath("wuster.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)");
        old.execSQL("INSERT INTO room_master_table VALUES (42, 'hash-of-version-7')");
        old.execSQL(AppDatabase_Impl.CREATE_TABLES[0]);
        // WidgetConfig in a six-column layout; the migration must keep its rows and fill the
        // columns it lacks.
        old.execSQL("CREATE TABLE `WidgetConfig` (`id` INTEGER NOT NULL, `tip` TEXT, `backgroundColor` INTEGER NOT NULL, `textColor` INTEGER NOT NULL, `alpha` REAL NOT NULL, `simpleMode` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Student exists only in the old file and must be gone after migration.
        old.execSQL("CREATE TABLE `Student` (`studentId` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`studentId`))");
        // The loop starts at 1 because entry 0 was run above, and it stops before the last entry,
        // so that table is absent from the old file.
        for (int i = 1; i < AppDatabase_Impl.CREATE_TABLES.length - 1; i++) {
            old.execSQL(AppDatabase_Impl.CREATE_TABLES[i]);
        }
        // Values in column order: id 5, tip, backgroundColor -1, textColor -16777216, alpha 0.4,
        // simpleMode 1.
        old.execSQL("INSERT INTO WidgetConfig VALUES (5, 'tip', -1, -16777216, 0.4, 1)");
        old.execSQL("INSERT INTO Lesson (semester, name, startWeek, endWeek, position, visible, type, span, studentId) VALUES (?, 'Math', 1, 8, 1, 1, 0, 1, ?)", new Object[]{SEM, SID});
        // setVersion writes SQLite's user_version, which Room reads as the schema version to
        // migrate from.
        old.setVersion(7);
        old.close();

        // This first DAO call opens the file and runs the migrations from version 7.
        WidgetConfig config = App.database.widgetConfigDao().getWidgetConfig(5);
        assertEquals("tip", config.getTip());
        assertEquals(0.29f, config.getLessonAlpha(), 1e-6);
        assertEquals(-1, config.getLessonTextColor());
        // A migrated row gets autoShowTomorrow false, while newInstance below must give true.
        assertFalse(config.isAutoShowTomorrow());
        // The Math row for weeks 1-8 survives and is found in week 2.
        assertEquals(1, App.database.lessonDao().loadLessonsByWeekAsync(2, SEM, SID).blockingGet().size());
        assertEquals(AppDatabase.VERSION, App.database.getOpenHelper().getReadableDatabase().getVersion());
        try (Cursor c = App.database.query("SELECT name FROM sqlite_master WHERE name='Student'", null)) {
            assertEquals(0, c.getCount());
        }
        // The widget's own save and delete on the migrated table.
        App.database.widgetConfigDao().insertWidgetConfigs(WidgetConfig.newInstance(6, "new", -1));
        assertEquals(true, App.database.widgetConfigDao().getWidgetConfig(6).isAutoShowTomorrow());
        // deleteWidgetConfigs takes ids, and both rows go at once.
        App.database.widgetConfigDao().deleteWidgetConfigs(5, 6);
        assertNull(App.database.widgetConfigDao().getWidgetConfig(6));
    }
}
