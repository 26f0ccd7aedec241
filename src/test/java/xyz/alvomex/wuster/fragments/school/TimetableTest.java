/*
 * Robolectric tests drive the timetable screen of MainActivity the way a student would, covering
 * sign-in, import, week navigation, lesson editing, settings, skins and export. The tests then
 * check the result in the Room database, the shared preferences and the week grid's view holders.
 * State is shared through singletons (User, Semester, App.database, AppPrefs and the event bus),
 * so most tests first sign in, then launch the activity, then act through menus and dialogs.
 * Background work finishes at its own pace, so the tests poll with waitFor or idle the main looper
 * before asserting. CalendarRows stands in for the system calendar provider in the calendar export
 * test.
 */
package xyz.alvomex.wuster.fragments.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import account.BindAccountDialog;
import app.experiment.PhysicsExperimentFragment;
import app.support.AppPrefs;
import app.support.ScheduleImporter;
import app.support.UserHelper;
import biweekly.Biweekly;
import biweekly.component.VEvent;
import biweekly.util.Frequency;
import session.UserSession;
import viewmodel.MainViewModel;
import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.dialog.WeekSelector;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Vacation;
import xyz.alvomex.wuster.event.SemesterEvent;
import xyz.alvomex.wuster.fragments.LoginFragment;
import xyz.alvomex.wuster.fragments.UserFragment;
import xyz.alvomex.wuster.views.ScheduleView;

/** The timetable tab: signing in, importing and showing the week, as the student uses it. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest extends SchoolScreens {

    /**
     * The week grid is the first entry in the activity's fragment list. Every helper below reads
     * its binding through this method, so each one sees the fragment the activity holds at the
     * time of the call.
     */
    private ScheduleFragment schedule() {
        return (ScheduleFragment) activity.fragments.get(0);
    }

    /** The name on the card in a cell of the week grid, or null when the cell is empty. */
    private String cell(int position) {
        // itemHolders is indexed by 7 × block row + weekday column, and the test's own comments
        // put Monday in column 1, so cell(7 + 3) is Wednesday's second block. A missing holder and
        // a hidden name text both count as empty, so waitFor can poll before the grid is built.
        ScheduleView.ItemHolder holder = schedule().binding.scheduleView.itemHolders.get(position);
        return holder == null || holder.binding.nameText.getVisibility() != View.VISIBLE
                ? null : holder.binding.nameText.getText().toString();
    }

    private String room(int position) {
        // Unlike cell, this reads the holder without a null check, so callers use it only on cells
        // that already show a lesson.
        return schedule().binding.scheduleView.itemHolders.get(position).binding.roomText.getText().toString();
    }

    /** Signs in on the login overlay's academic tab. */
    private void signInOnOverlay(String password) {
        // The overlay is found by its fragment tag, and page 1 of its pager is the academic tab.
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
        login.mBinding.viewPager.setCurrentItem(1);
        // Idling lets the pager create the page before its adapter item is read.
        idle();
        SchoolLoginFragment page = (SchoolLoginFragment) login.mAdapter.getItem(1);
        page.binding.etStudentId.setText(STUDENT);
        page.binding.etPassword.setText(password);
        page.binding.cbPolicy.setChecked(true);
        page.binding.fabLogin.performClick();
    }

    @Test
    public void signingInImportsTheServersCurrentSemesterIntoThisWeeksGrid() throws Exception {
        // A fresh install: no semester but the one made from today's date, and the first start's
        // logout; the start-up sync then brings the server's current semester.
        App.eventBus().removeStickyEvent(SemesterEvent.class);
        // Clearing the sticky event and the semester singleton before create makes the page start
        // from the semester made from today's date, not from one left behind by an earlier test.
        Semester.resetInstance();
        controller = Robolectric.buildActivity(MainActivity.class).create();
        // The logout's reset may take the sync's semester before the sync's event reaches the page.
        for (int i = 0; i < 500 && App.eventBus().getStickyEvent(SemesterEvent.class) == null; i++) Thread.sleep(10);
        // The instance is cleared again after the wait and before the activity starts.
        Semester.resetInstance();
        activity = controller.start().postCreate(null).resume().visible().get();
        // semester() is the server's current semester that the sync should bring. Waiting for
        // equal begin dates holds the sign-in back until the page has switched to it.
        Semester current = semester();
        waitFor(() -> current.getBeginDate().equals(Semester.getInstance().getBeginDate()));
        signInOnOverlay(PASSWORD);
        // The five lessons of the week grid and the two practical courses.
        waitFor(() -> App.database.lessonDao().countByCourse(STUDENT, current.getName()) == 7);
        // After the import, the singleton, the stored current semester, the user and the saved
        // password all match, and the login overlay is gone.
        assertEquals(current.getName(), Semester.getInstance().getName());
        assertEquals(current.getName(), App.database.semesterDao().getCurrentSemester().getName());
        assertEquals(STUDENT, User.getInstance().getStudentId());
        assertEquals(PASSWORD, AppPrefs.getEasPassword());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LOGIN"));
        // This week of the server's semester (or, on a weekend, the next one) with its lessons.
        int week = MainViewModel.weekOf(current.getBeginDate().getTime(), System.currentTimeMillis());
        // The current week must match exactly; only the selected week may be one ahead.
        assertEquals(week, schedule().viewModel.getCurrentWeek());
        waitFor(() -> schedule().viewModel.getSelectedWeek() == week || schedule().viewModel.getSelectedWeek() == week + 1);
        // Each lesson stored for the selected week must show in its own cell, and each waitFor
        // polls until the grid has drawn it.
        for (Lesson lesson : App.database.lessonDao().loadLessonsByWeekAsync(schedule().viewModel.getSelectedWeek(), current.getName(), STUDENT).blockingGet()) {
            waitFor(() -> lesson.getName().equals(cell(lesson.getPosition())));
        }
        pickMenu(schedule().binding.btnMenu, "实践课程");
        assertEquals(Arrays.asList("金工实习", "数据结构课程设计"), dialog(BottomMenu.class).getMenuList());
        // Week 1: Monday's first block, Wednesday's second, Friday's fourth; week 2 adds the data
        // structures lessons on Tuesday and Thursday.
        schedule().viewModel.getWeekLive().setValue(1);
        // With 7 cells per block row, 3 * 7 + 5 = 26 is the fourth row's Friday.
        waitFor(() -> "高等数学".equals(cell(1)));
        assertEquals("大学英语", cell(7 + 3));
        assertEquals("体育", cell(3 * 7 + 5));
        schedule().viewModel.getWeekLive().setValue(2);
        // 2 * 7 + 2 = 16 and 2 * 7 + 4 = 18 are Tuesday and Thursday of the third block row.
        waitFor(() -> "数据结构".equals(cell(2 * 7 + 2)));
        assertEquals("数据结构", cell(2 * 7 + 4));

        // The week panel opens into the gap above the week bar, several weeks side by side.
        schedule().binding.ivWeek.performClick();
        // Running the main looper a full second ahead lets posted and delayed work settle before
        // any positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView weeks = schedule().binding.weekRecyclerView;
        int[] list = new int[2], bar = new int[2];
        weeks.getLocationOnScreen(list);
        schedule().binding.weekBar.getLocationOnScreen(bar);
        // The screen y of the list's bottom edge must not pass the top of the week bar, and more
        // than one child means several weeks are laid out at once.
        assertTrue(list[1] + weeks.getHeight() <= bar[1]);
        assertTrue(weeks.getChildCount() > 1);
    }

    @Test
    public void aWrongAcademicPasswordIsRefused() throws Exception {
        launch();
        // Wust@2020 is not the account's password, so sign-in must fail with the PopTip 教务密码错误.
        // Polling the running dialog list catches the tip while it is on screen.
        signInOnOverlay("Wust@2020");
        waitFor(() -> BaseDialog.getRunningDialogList().stream()
                .anyMatch(d -> d instanceof PopTip && "教务密码错误".contentEquals(((PopTip) d).getMessage())));
        // A refused login leaves the user unbound, the stored password empty and the overlay still
        // open.
        assertFalse(User.getInstance().isBind());
        assertEquals("", AppPrefs.getEasPassword());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LOGIN"));
    }

    @Test
    public void reenteringThePasswordImportsFromTheMenu() throws Exception {
        signIn();
        // Blanking the stored password after sign-in makes the refresh ask for it again: first a
        // confirm dialog, then an input dialog whose text is saved once the import runs.
        AppPrefs.setEasPassword("");
        launch();
        pickMenu(schedule().binding.btnMenu, "刷新课表");
        ok(dialog(MessageDialog.class));
        InputDialog password = dialog(InputDialog.class);
        password.setInputText(PASSWORD);
        ok(password);
        waitFor(() -> App.database.lessonDao().countByCourse(STUDENT, semester().getName()) == 7);
        assertEquals(PASSWORD, AppPrefs.getEasPassword());
    }

    @Test
    public void aCommunityUserBindsTheAcademicAccountAndGetsTheTimetable() throws Exception {
        // A community account is signed in with a blocking login, and the semester singleton is
        // set so the import has a target.
        User.setInstance(UserHelper.login("xiaoyu", "rain2022").blockingFirst());
        Semester.setInstance(semester());
        launch();
        pickMenu(schedule().binding.btnMenu, "导入课表");
        BindAccountDialog bind = page("BindAccountDialog");
        bind.binding.tilUser.getEditText().setText(STUDENT);
        bind.binding.tilPass.getEditText().setText(PASSWORD);
        bind.binding.btnBind.performClick();
        waitFor(() -> App.database.lessonDao().countByCourse(STUDENT, semester().getName()) == 7);
        // After binding, the user counts as community-logged-in and carries the name that came
        // back with the import.
        assertTrue(User.getInstance().isPlanetLogin());
        assertEquals("李明", User.getInstance().getName());
        waitFor(() -> "高等数学".equals(cell(1)));
    }

    @Test
    public void aLessonIsAddedViewedAndDeleted() throws Exception {
        signIn();
        // fetchSchedule runs to completion before launch, so the grid starts with the imported
        // lessons. 42 holders is the full grid of six block rows by seven columns.
        UserSession.getInstance().fetchSchedule(semester(), User.getInstance()).blockingFirst();
        launch();
        waitFor(() -> schedule().binding.scheduleView.itemHolders.size() == 42);
        // A long press on the empty cell 3, Wednesday's first block, opens the lesson input page
        // for that slot.
        schedule().binding.scheduleView.itemHolders.get(3).binding.cardView.performLongClick();
        LessonInputFragment input = page("LessonInputFragment");
        input.binding.etName.setText("体育");
        input.binding.etClassRoom.setText("教三楼101");
        input.binding.tvWeek.performClick();
        WeekSelector weeks = page("weekSelector");
        weeks.binding.btnOdd.performClick();
        weeks.binding.btnOk.performClick();
        // Idling lets the selector's result reach the input page before the add button is pressed.
        idle();
        input.binding.btnAdd.performClick();
        waitFor(() -> "体育".equals(cell(3)));
        // The odd weeks 1, 3, … 25, one record each, beside the 7 imported lessons; an even week
        // shows it greyed as another week's.
        assertEquals(7 + 13, App.database.lessonDao().countByCourse(STUDENT, semester().getName()));
        assertEquals("教三楼101", room(3));
        // Week 2 is even, so the card stays but its room line reads 非本周; week 3 brings the room
        // back.
        schedule().viewModel.getWeekLive().setValue(2);
        waitFor(() -> "非本周".equals(room(3)));
        schedule().viewModel.getWeekLive().setValue(3);
        waitFor(() -> "教三楼101".equals(room(3)));

        // A plain click opens the lesson card. Its delete button sits in the banner, which is
        // filled in later, so the test waits for it.
        schedule().binding.scheduleView.itemHolders.get(3).binding.cardView.performClick();
        LessonCardFragment card = page("LessonCardFragment");
        waitFor(() -> card.binding.bannerView.findViewById(R.id.fabDelete) != null);
        card.binding.bannerView.findViewById(R.id.fabDelete).performClick();
        BottomMenu what = dialog(BottomMenu.class);
        // The menu listener is called directly with index 1, the delete-all-of-this-name choice,
        // and the confirm dialog that follows is accepted.
        what.getOnMenuItemClickListener().onClick(what, "删除所有同名课程", 1);
        ok(dialog(MessageDialog.class));
        // The cell is polled until it is empty. The count of 20 (7 + 13) then falls by the 13
        // added records.
        waitFor(() -> cell(3) == null);
        // The imported 体育 stays.
        assertEquals(7, App.database.lessonDao().countByCourse(STUDENT, semester().getName()));
        assertEquals("体育", cell(3 * 7 + 5));
    }

    @Test
    public void switchingTheSemesterImportsItsTimetable() throws Exception {
        signIn();
        launch();
        // The start-up sync brings the semesters, the newest current.
        waitFor(() -> App.database.semesterDao().getAllSemesters().size() == 2);
        // The sync leaves two semesters. semester(1) is the one switched to, and it is found in
        // the menu by its label.
        String before = semester(1).getName();
        pickMenu(schedule().binding.btnMenu, "切换学期");
        BottomMenu semesters = dialog(BottomMenu.class);
        int earlier = semesters.getMenuList().indexOf(before);
        // Choosing it and confirming imports that semester. Its timetable is empty, so the app
        // shows 本学期课表为空, and both the singleton and the stored current semester must now be this
        // one.
        semesters.getOnMenuItemClickListener().onClick(semesters, before, earlier);
        ok(dialog(MessageDialog.class));
        waitFor(() -> BaseDialog.getRunningDialogList().stream().anyMatch(d -> d instanceof MessageDialog
                && "本学期课表为空".contentEquals(((MessageDialog) d).getMessage())));
        assertEquals(before, Semester.getInstance().getName());
        assertEquals(before, App.database.semesterDao().getCurrentSemester().getName());
    }

    @Test
    public void physicsExperimentsAreImportedWithTheStoredSignIn() throws Exception {
        signIn();
        // The experiment credentials are written straight into preferences, so the import can run
        // without a sign-in form.
        AppPrefs.store.edit().putString("experimentUserName", STUDENT).putString("experimentPass", "phy2021").apply();
        launch();
        pickMenu(schedule().binding.btnMenu, "实验课表");
        ok(dialog(MessageDialog.class));
        PhysicsExperimentFragment sheet = page("PhysicsExperimentFragment");
        RecyclerView tools = sheet.findView(R.id.fragment_toolRecyclerView);
        // The tool item at adapter position 1 starts the import, and a second dialog confirms it;
        // two lessons result.
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        ok(dialog(MessageDialog.class));
        waitFor(() -> App.database.lessonDao().countByCourse(STUDENT, semester().getName()) == 2);
        // 光的干涉: Tuesday, periods 5-6 (the third block), week 6.
        schedule().viewModel.getWeekLive().setValue(6);
        // 2 * 7 + 2 = 16 is the third block row's Tuesday.
        waitFor(() -> "光的干涉".equals(cell(2 * 7 + 2)));
    }

    @Test
    public void theCampusSettingMovesTheSectionTimes() throws Exception {
        signIn();
        launch();
        pickMenu(schedule().binding.btnMenu, "课表设置");
        ScheduleSettingsFragment settings = page("ScheduleSetting");
        ListPreference campus = settings.findPreference("campusArea");
        // callChangeListener runs the preference's change listener as a user's pick would, and the
        // value is applied only if the listener accepts it; setValue on its own does not call the
        // listener.
        if (campus.callChangeListener("1")) campus.setValue("1");
        idle();
        // The choice is stored as the int 1 under campusArea, the section bar switches to campus
        // 1, and the summary names the timetable in use.
        assertEquals(1, AppPrefs.prefs.getInt("campusArea", 0));
        assertEquals(1, schedule().binding.sectionBar.getCampus());
        assertEquals("正在使用青山校区时间表", campus.getSummary().toString());
    }

    @Test
    public void theWeekBarMarksTheVacationsOfTheWeekShown() throws Exception {
        signIn();
        launch();
        // Dates are millisecond offsets from the semester's first Monday, and day is 24 × 60 × 60
        // × 1000.
        long begin = Semester.getInstance().getBeginDateLong(), day = 86400000L;
        // 国庆 runs from week 1's Saturday into week 3's Monday; 元旦 takes week 5's Wednesday to
        // Friday.
        Vacation national = new Vacation(), newYear = new Vacation();
        national.setName("国庆");
        // Day 5 is week 1's Saturday. Ten days cover days 5 to 14: the whole of week 2 (days 7 to
        // 13) and week 3's Monday.
        national.setBeginDate(new Date(begin + 5 * day));
        national.setDay(10);
        newYear.setName("元旦");
        // Day 30 is 28 + 2, week 5's Wednesday, and three days run to Friday.
        newYear.setBeginDate(new Date(begin + 30 * day));
        newYear.setDay(3);
        App.database.vacationDao().insertVacations(national, newYear);
        schedule().viewModel.getWeekLive().setValue(1);
        // Week 1 is awaited until its bar holds the six cells the test expects while the vacation
        // takes its last two days.
        waitFor(() -> schedule().binding.weekBar.cells.size() == 6);
        schedule().viewModel.getWeekLive().setValue(2);
        // Each switch waits until the bar's start date reaches that week's Monday (7 or 28 days
        // in), so the cells read afterwards belong to that week.
        waitFor(() -> schedule().binding.weekBar.weekStartDate == begin + 7 * day);
        assertEquals("国庆", schedule().binding.weekBar.cells.get(0).label);
        assertEquals(7, schedule().binding.weekBar.cells.get(0).days);
        schedule().viewModel.getWeekLive().setValue(5);
        waitFor(() -> schedule().binding.weekBar.weekStartDate == begin + 28 * day);
        assertEquals("元旦", schedule().binding.weekBar.cells.get(2).label);
        assertEquals(3, schedule().binding.weekBar.cells.get(2).days);
    }

    @Test
    public void aFullScreenSkinIsSavedAndShown() throws Exception {
        signIn();
        launch();
        schedule().binding.btnSkin.performClick();
        SkinFragment skin = page("SkinFragment");
        // The full-screen and blur switches are turned on, then a back key press asks whether to
        // keep the changes. Confirming writes the skin row, which the test waits for.
        skin.binding.switchFull.performClick();
        skin.binding.switchBlur.performClick();
        skin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ok(dialog(MessageDialog.class));
        waitFor(() -> App.database.skinDao().getSkin() != null);
        assertTrue(App.database.skinDao().getSkin().getScheduleSkinMode().isFullScreen());
        assertTrue(App.database.skinDao().getSkin().getScheduleSkinMode().isBlur());
        // The week panel's background must take this colour once the saved skin is applied.
        waitFor(() -> ((ColorDrawable) schedule().binding.weekRecyclerView.getBackground()).getColor() == 0x50FFFFFF);
    }

    @Test
    public void theTimetableIsSavedAsAnImage() throws Exception {
        signIn();
        launch();
        // Storage permissions are granted up front so that saving does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickMenu(schedule().binding.btnMenu, "保存课表图片");
        // The shadow resolver records each insert. The test waits for the first one, idles, and
        // then requires exactly one image row with a .jpg name and the JPEG type.
        waitFor(() -> !shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        idle();
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        ContentValues image = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(image.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg"));
        assertEquals("image/jpeg", image.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void theTimetableIsExportedAsAnIcsFile() throws Exception {
        signIn();
        UserSession.getInstance().fetchSchedule(semester(), User.getInstance()).blockingFirst();
        launch();
        // Page 3 of the main pager is the user tab, which holds the export entry.
        activity.binding.viewPager.setCurrentItem(3, false);
        idle();
        ((UserFragment) activity.fragments.get(3)).binding.tvExport.performClick();
        BottomMenu how = dialog(BottomMenu.class);
        how.getOnMenuItemClickListener().onClick(how, "导出为ics文件", 1);
        ok(dialog(MessageDialog.class));
        waitFor(() -> BaseDialog.getRunningDialogList().stream().anyMatch(d -> d instanceof MessageDialog
                && ((MessageDialog) d).getTitle().toString().equals("导出成功")));
        // The file is found in the app's external files directory by its .ics ending, and the
        // first match is read as UTF-8.
        File[] files = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".ics"));
        String ics = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Splitting on BEGIN:VEVENT gives one more piece than there are markers, because text
        // follows the last one. That leaves five events, one per grid lesson, and the maths event
        // repeats weekly 16 times.
        assertEquals(5, ics.split("BEGIN:VEVENT").length - 1);
        assertTrue(ics, ics.contains("SUMMARY;LANGUAGE=zh-cn:高等数学") && ics.contains("RRULE:FREQ=WEEKLY;COUNT=16"));
    }

    @Test
    public void theIcsEventOfALessonRepeatsWeeklyAtTheCampusTimes() throws Exception {
        signIn();
        // A local lesson at Wednesday's second block for weeks 3 to 10 goes straight into the
        // database, with no import involved.
        Lesson lesson = new Lesson(Lesson.TYPE_LOCAL);
        lesson.setName("线性代数");
        lesson.setStudentId(STUDENT);
        lesson.setSemester(semester().getName());
        lesson.setPosition(7 + 3);  // Wednesday, the second block
        lesson.setStartWeek(3);
        lesson.setEndWeek(10);
        lesson.setVisible(true);
        App.database.lessonDao().insertLessons(Collections.singletonList(lesson));
        VEvent first = exportedEvent();
        // Week 3 starts on day 14 and Wednesday is two days on, so the event starts on day 16 at
        // 10:15. It repeats 10 - 3 + 1 = 8 times, and each block lasts 100 minutes.
        assertEquals(day(16, 10, 15), first.getDateStart().getValue());
        assertEquals(8, (int) first.getRecurrenceRule().getValue().getCount());
        assertEquals(Frequency.WEEKLY, first.getRecurrenceRule().getValue().getFrequency());
        assertEquals(100, first.getDuration().getValue().getMinutes().intValue());
        // The other campus starts its morning blocks earlier; the next export follows the setting.
        AppPrefs.prefs.edit().putInt("campusArea", 1).apply();
        // With the campus preference set to 1, the same lesson starts at 10:10.
        assertEquals(day(16, 10, 10), exportedEvent().getDateStart().getValue());
    }

    /** The time of day on the given day of the current semester (day 0 is its first Monday). */
    private static Date day(int day, int hour, int minute) {
        // The method starts from the begin date, adds whole days, then overwrites hour and minute;
        // seconds and milliseconds stay as they are in the begin date.
        Calendar c = Calendar.getInstance();
        c.setTime(semester().getBeginDate());
        c.add(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    private static VEvent exportedEvent() throws Exception {
        // Each call runs the export again and blocks until the file path is known, so a settings
        // change shows up in the next call. The file is parsed, and the first event of its first
        // calendar is returned.
        String path = ScheduleImporter.getInstance().exportIcsAsync(semester(), STUDENT).blockingGet();
        return Biweekly.parse(new File(path)).first().getEvents().get(0);
    }

    @Test
    public void theTimetableIsExportedToTheCalendar() throws Exception {
        signIn();
        UserSession.getInstance().fetchSchedule(semester(), User.getInstance()).blockingFirst();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registering CalendarRows under the calendar authority gives the export's inserts a
        // provider, and the shadow resolver records them.
        ProviderInfo calendar = new ProviderInfo();
        calendar.authority = CalendarContract.AUTHORITY;
        Robolectric.buildContentProvider(CalendarRows.class).create(calendar);
        launch();
        activity.binding.viewPager.setCurrentItem(3, false);
        idle();
        ((UserFragment) activity.fragments.get(3)).binding.tvExport.performClick();
        BottomMenu how = dialog(BottomMenu.class);
        // Index 0 is the export-to-calendar choice; index 1 is the ics file.
        how.getOnMenuItemClickListener().onClick(how, "导出到日程表", 0);
        ok(dialog(MessageDialog.class));
        waitFor(() -> BaseDialog.getRunningDialogList().stream().anyMatch(d -> d instanceof MessageDialog
                && ((MessageDialog) d).getTitle().toString().startsWith("导出成功")));
        List<ContentValues> events = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            // Only rows inserted into the events table are kept; inserts to other URIs are left
            // out.
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) events.add(insert.getContentValues());
        }
        assertEquals(5, events.size());
        ContentValues maths = events.stream().filter(e -> e.getAsString(CalendarContract.Events.TITLE).equals("高等数学")).findFirst().get();
        assertEquals("FREQ=WEEKLY;COUNT=16", maths.getAsString(CalendarContract.Events.RRULE));
        // The maths lesson is Monday's first block, so it starts on day 0 at 8:20, compared in
        // epoch milliseconds.
        assertEquals(day(0, 8, 20).getTime(), (long) maths.getAsLong(CalendarContract.Events.DTSTART));
        // The earlier export's calendar goes first, so exporting again does not double the events.
        assertEquals(CalendarContract.Calendars.CONTENT_URI, shadowOf(activity.getContentResolver()).getDeleteStatements().get(0).getUri());
    }

    /** The system calendar as far as the export needs it: each inserted row gets the next id. */
    public static class CalendarRows extends ContentProvider {
        /**
         * The row counter starts at 0, so the first insert returns id 1.
         */
        private long rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The query part is cleared before the id is appended, so the returned URI is the
            // plain table URI plus the new id.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), ++rows);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returning null means queries find nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes report zero rows; the test reads what was deleted from the shadow resolver's
            // record, not from this count.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
