/*
 * Drives a weekly timetable screen made of a horizontal week strip, a dated week header and a
 * lesson grid, all styled by the current skin. initView wires everything together, and each change
 * of the selected week runs onWeekChanged and then updateWeekHeader. updateWeekHeader groups that
 * week's lessons by grid position off the main thread, may add lessons from other weeks, and on
 * the main thread copies the groups into lessonsByPosition before drawing them. Lesson taps read
 * lessonsByPosition to choose between a single card and a conflict card. A popup menu re-imports
 * the schedule from the network API, switches semester or opens other screens, and event-bus
 * handlers redraw the week or prompt a refresh.
 */
package xyz.alvomex.wuster.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import c.b.k.b_2;
import c.r.a0;
import c.r.t;

import com.google.android.material.snackbar.Snackbar;

import e.d.a.r.g_2;
import e.d.a.r.h_2;
import e.d.a.r.l.i_2;
import e.k.a.k_2;
import e.o.a.j.a;
import e.u.a.l_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import l.a.a.m_2;

import app.core.common.viewmodel.ScheduleViewModel;
import app.core.common.util.ApiException;
import app.core.common.util.BlurUtils;
import app.core.common.util.DensityUtils;
import app.core.common.util.LoadingObserver;
import app.core.common.util.VerifyObserver;
import app.core.common.dialog.DialogUtils;
import app.core.common.dialog.MenuPopup;
import app.core.common.dialog.ConfirmDialogs;
import app.core.common.adapter.WeekAdapter;
import app.core.common.databinding.ScheduleBinding;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.MenuItem;
import xyz.alvomex.wuster.bean.ScheduleData;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Skin;
import xyz.alvomex.wuster.entity.Week;
import xyz.alvomex.wuster.event.AreaChange;
import xyz.alvomex.wuster.event.ClassScheduleData;
import xyz.alvomex.wuster.event.ExperimentLoginEvent;
import xyz.alvomex.wuster.event.LessonChange;
import xyz.alvomex.wuster.event.RefreshSchedule;
import xyz.alvomex.wuster.utils.DataFactory;
import xyz.alvomex.wuster.views.ScheduleView;

/**
 * Holds the view state shared by the handlers below: the binding, the view model (also published
 * through AppState), the week list and the expand flag.
 */
public class ScheduleFragment extends BaseFragment {

    public ScheduleViewModel viewModel;
    public ScheduleBinding binding;
    public WeekAdapter weekAdapter;
    /**
     * Handed to WeekAdapter in setupWeekList and refilled in place by weeksObserver, so the field
     * is never reassigned.
     */
    public final List<Week> weeks = new ArrayList<>();//数据源

    //一个位置对应一组课程
    public final HashMap<Integer, ArrayList<Lesson>> lessonsByPosition = new HashMap<>();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        //init
        binding = ScheduleBinding.bind(O());
        onBindingCreated();
        // The same view model is stored in AppState; menu item 4 reads the using semester through
        // that shared reference.
        viewModel = new a0(this).a(ScheduleViewModel.class);
        AppState.scheduleViewModel = this.viewModel;
        // setupWeekList runs after the view model exists because weeksObserver falls back to
        // viewModel.getDefaultWeeks. It also runs before the selected-week observer is registered,
        // because onWeekChanged uses weekAdapter.
        setupWeekList();
        binding.weekHeader.setupSectionBar(binding.sectionBar);
        viewModel.getTimeVisibleLive().f(P(), this::onTimeVisibleChanged);
        viewModel.getShowOtherWeekLive().f(P(), this::onShowOtherWeekChanged);
        viewModel.getShowVacationLive().f(P(), this::onVacationChanged);

        //update the select week
        viewModel.getSelectWeekLive().f(this, this::onWeekChanged);
        //onClick jump to current week
        binding.currentWeekButton.setOnClickListener(this::onTodayClick);
        //假期
        App.database.vacationDao().getAllAsync()
                .k(f.a.a.i.a.c())
                .f(f.a.a.a.b.b_2.b())
                .m(l_2.b(this))
                .a(this::onVacationsLoaded);
        binding.sectionBar.setCampus(App.preferences.getInt("campusArea", 0));
        binding.scheduleContainer.setOnTouchListener(this::onScheduleTouch);//展开和隐藏的TouchEvent
        binding.scheduleView.setListener(new ScheduleView.OnLessonListener() {

            @Override
            public boolean onAddLesson(int position) {
                // An empty cell's add action opens the lesson form for that grid position and the
                // selected week.
                LessonInputFragment.newInstance(position, viewModel.getSelectWeek()).showOn(getRootFragmentManager());
                return true;
            }

            @Override
            public void onLessonClick(int position, Lesson item, boolean canEdit) {//作用是显示课程信息
                int selectWeek = viewModel.getSelectWeek();//选中的周次
                if (item != null) {
                    // A lesson not taught in the selected week gets its own card, without checking
                    // for other lessons in that cell.
                    if (!item.inWeek(selectWeek)) {
                        //课程不属于当前周
                        LessonCardFragment.newInstance(item).showOn(getRootFragmentManager());
                    } else {
                        // The cell's lessons come from the field filled by updateWeekHeader;
                        // before the first load finishes there is no entry, and the tap is
                        // ignored.
                        ArrayList<Lesson> lessons = lessonsByPosition.get(position);
                        if (lessons == null || lessons.size() == 0) {
                            return;
                        }
                        // Two or more lessons in one cell open the conflict card for the selected
                        // week. Exactly one opens the card for the stored lesson.
                        if (lessons.size() > 1) {
                            LessonCardFragment.newConflictInstance(selectWeek, item).showOn(getRootFragmentManager());
                        } else {
                            LessonCardFragment.newInstance(lessons.get(0)).showOn(getRootFragmentManager());
                        }
                    }
                } else {
                    // A tap with no lesson opens the input form only when the view reports the
                    // cell as editable.
                    if (canEdit) {
                        LessonInputFragment.newInstance(position, selectWeek).showOn(getRootFragmentManager());
                    }
                }

            }
        });
        binding.menuButton.setOnClickListener(this::onMenuClick);
        binding.skinButton.setOnClickListener(this::onSkinClick);

        // Every change of the current skin re-runs applySkinBackground.
        App.database.skinDao().getCurrentSkinLive()
                .f(P(), this::applySkinBackground);

    }

    /**
     * Picks the background source from the skin's mode type and then calls applySkin. For image
     * types, applySkin runs only after the image has loaded.
     */
    public final void applySkinBackground(Skin skin) {
        h_2 options = new h_2().c()
                .h(R.drawable.table_bg);

        // A missing skin falls back to Skin.getDefaultSkin, so the switch below always has a mode
        // to read.
        if (skin == null) skin = Skin.getDefaultSkin();
        Skin.ScheduleSkinMode scheduleSkinMode = skin.getScheduleSkinMode();

        // Type 1 loads a local file at the skin argument, and type 2 loads the argument string as
        // given. Type 0 uses the bundled table_bg. Any other type leaves the background and header
        // styling unchanged.
        switch (scheduleSkinMode.getType()) {
            case 1:
            case 2:
                (scheduleSkinMode.getType() == 1
                        ? e.d.a.b_2.v(this).s(new File(skin.getScheduleSkinArg()))
                        : e.d.a.b_2.v(this).t(skin.getScheduleSkinArg()))
                        .s0(new g_2<Drawable>() {
                    @Override
                    public boolean l(e.d.a.n.o.q e,
                                     Object model,
                                     i_2<Drawable> target,
                                     boolean isFirstResource) {
                        // On load failure nothing here changes, and applySkin is not run for this
                        // skin.
                        return false;
                    }

                    @Override
                    public boolean b(Drawable resource,
                                     Object model,
                                     i_2<Drawable> target,
                                     e.d.a.n.a dataSource,
                                     boolean isFirstResource) {
                        // The drawable is set directly, and applySkin(null) then reads the current
                        // skin from the database instead of using the local skin.
                        binding.backgroundImage.setImageDrawable(resource);
                        applySkin(null);
                        return true;
                    }
                }).a(options)
                        .q0(binding.backgroundImage);
                break;
            case 0:
                binding.backgroundImage.setImageResource(R.drawable.table_bg);
                // Type 0 passes the skin already in hand, so applySkin does no database read.
                applySkin(skin);
                break;
        }
    }

    public final void applySkin(Skin skin) {

        // A null skin, as passed after an image load, is re-read with skinDao.getCurrentSkin,
        // which returns its result directly on the calling thread.
        if (skin == null) skin = App.database.skinDao().getCurrentSkin();

        Skin.ScheduleSkinMode scheduleSkinMode = skin.getScheduleSkinMode();
        if (scheduleSkinMode.isFullScreen()) {
            // Full-screen mode makes the week strip translucent white (alpha 0x50) and the header
            // transparent so the image shows through. Otherwise both are opaque, and the image is
            // shifted down by the header's current height.
            binding.weekList.setBackgroundColor(0x50FFFFFF);
            binding.headerLayout.setBackgroundResource(R.color.schedule_header_transparent);
        } else {
            binding.weekList.setBackgroundColor(0xFFF0F0F0);
            binding.headerLayout.setBackgroundResource(R.drawable.gradient_bg);
        }

        if (scheduleSkinMode.isBlur()) {

            // The blur is applied to the image view with the mode's radius before the fade starts.
            BlurUtils.blur(binding.backgroundImage, scheduleSkinMode.getBlurRadius());
        }

        //设置背景图偏移量
        binding.backgroundImage.setTranslationY(scheduleSkinMode.isFullScreen() ? 0 : binding.headerLayout.getHeight());

        //动画
        AnimatorSet animatorSet = new AnimatorSet();

        // The image always fades from alpha 0 to 1 over 700 ms, even when the drawable is
        // unchanged.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(binding.backgroundImage, "alpha", 0, 1);
        alpha.setDuration(700);
        AnimatorSet.Builder builder = animatorSet.play(alpha);

        // When scaling is on, a scale from 1 to getScaleMax runs together with the fade through
        // builder.with. Otherwise the scale is reset to 1, so a scale left by an earlier skin does
        // not stay.
        if (scheduleSkinMode.isScale()) {

            ValueAnimator animator = ValueAnimator.ofFloat(
                    1, scheduleSkinMode.getScaleMax());
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(this::onScaleAnimation);
            animator.setDuration(scheduleSkinMode.getScaleTimeMs());
            builder.with(animator);
        } else {
            binding.backgroundImage.setScaleY(1);
            binding.backgroundImage.setScaleX(1);
        }

        animatorSet.start();

    }

    //菜单事件
    public ArrayList<MenuItem> menuItems;

    /**
     * The position follows the order in buildMenuItems: 0 refresh, 1 semester, 2 practical
     * courses, 3 settings, 4 experiment schedule. Item 4 exists only when
     * App.isExperimentMenuHidden returned false at build time. The popup is dismissed after every
     * branch, including the empty-semester break.
     */
    private void onMenuItemSelected(MenuPopup dialog, AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                DialogUtils.showConfirm(getHostActivity()
                        , "重新导入课程"
                        , "确认要更新课表？"
                        , L(R.string.ok)
                        , L(R.string.cancel))
                        .E(this::onUpdateConfirm);
                break;
            case 1:
                List<Semester> semesters = App.database.semesterDao().getAll();
                // A null or empty semester list shows a toast, and no chooser opens.
                if (semesters == null || semesters.size() == 0) {
                    k_2.m(R.string.empty_semester_list);
                    break;
                }
                int i = 0;
                String[] items = new String[semesters.size()];
                for (Semester semester : semesters) {
                    // The current semester's label is its name followed by the bracketed
                    // current_shown text; the others show only their name.
                    items[i++] = semester.getName() + (semester.isCurrent() ? "[" + L(R.string.current_shown) + "]" : "");
                }
                e.o.a.k.a.l0(getHostActivity()
                        , items
                        , (string, index) -> confirmSwitchSemester(semesters, string, index))
                        .j0("切换学期");
                break;
            case 2:
                e.o.a.k.a.l0(getHostActivity()
                        , App.database.lessonDao().getPracticalCourses(AppState.getUser().getStudentId(), viewModel.getUsingSemester().getName())
                        , null)
                        .i0(R.string.practical_course);
                break;
            case 3:
                new ScheduleSettingsFragment().showIn(getRootFragmentManager(), R.id.mainFrame);
                break;
            case 4:
                // Failures in fetching the experiment schedule only show a toast; successes go to
                // showExperimentCourses.
                getApi().getExperimentSchedule(AppState.scheduleViewModel.getUsingSemester().getName(), App.getStudentId())
                        .f(f.a.a.a.b.b_2.b())
                        .j(l_2.b(this))
                        .b(strings -> {
                            showExperimentCourses(strings);
                        }, throwable -> {
                            k_2.o("获取实验课表失败:(");
                        });

                break;
        }

        dialog.dismiss();
    }

    private void showExperimentCourses(String[] strings) throws Throwable {
        // An empty result prompts the user to import first. Otherwise a list dialog shows the
        // entries with a refresh button.
        if (strings.length == 0) {
            ConfirmDialogs.confirmWithButton(getHostActivity(), "实验课表",
                    "实验课表为空，请先在学校->物理实验中点击“导入实验课表表”进行导入。",
                    "去导入", this::onImportExperimentClick);
        } else {
            new b_2.a(l1())
                    .s("实验课表")
                    .f(strings, null)
                    .l("刷新实验课表", this::onRefreshExperimentClick)
                    .o("确定", null)
                    .u();
        }
    }

    /**
     * Refresh leads to the same ExperimentFragment as import; the toast tells the user to tap
     * import there.
     */
    private void onRefreshExperimentClick(DialogInterface dialogInterface, int i) {
        k_2.o("点击“导入实验课表”即可刷新:)");
        new ExperimentFragment().showOn(getRootFragmentManager());
        dialogInterface.dismiss();
    }

    private boolean onImportExperimentClick(a a, View view) {
        k_2.o("点击“导入实验课表”即可导入:)");
        new ExperimentFragment().showOn(getRootFragmentManager());
        return false;
    }


    private boolean onSemesterConfirm(List<Semester> semester, int index, a a, View view) {
        // Marks the chosen semester current in the database and sets it on the view model, then
        // re-imports. fetchSchedule reads viewModel.getCurrentSemester.
        App.database.semesterDao().setCurrent(semester.get(index).getName());
        viewModel.setUsingSemester(semester.get(index));

        fetchSchedule();
        return false;
    }

    private void confirmSwitchSemester(List<Semester> semester,
                                       String string, int index) {
        // Picking the semester already marked current shows a toast and skips the confirmation.
        if (semester.get(index).isCurrent()) {
            k_2.n(R.string.same_semester_current_shown_, semester.get(index).getName());
            return;
        }
        ConfirmDialogs.confirm(getHostActivity(),
                L(R.string.switch_semester),
                "确认要切换到" + string + "学期？",
                (a1, view) -> onSemesterConfirm(semester, index, a1, view));
    }

    private boolean onUpdateConfirm(a a, View view) {
        fetchSchedule();
        return false;
    }

    /**
     * Downloads the schedule for viewModel.getCurrentSemester behind a loading dialog. On success
     * the host is notified and the selected week is reset.
     */
    public void fetchSchedule() {
        Semester semester = viewModel.getCurrentSemester();

        getApi().getClassSchedule(semester, App.getStudentId())
                .z(f.a.a.a.b.b_2.b())
                .G(l_2.b(this))
                .c(new LoadingObserver<ClassScheduleData>(
                        createLoadingDialog("获取课表信息...")) {

                    @Override
                    public void onFailure(Throwable e, ApiException apiException) {
                        if (apiException != null) {
                            // Code -22 sends the user to App.relogin. Code -29 logs in again with
                            // the stored password, or the student id when none is stored, and
                            // calls fetchSchedule again after that succeeds. Any other code, or a
                            // failure with no ApiException, shows a 3-second snackbar.
                            switch (apiException.getCode()) {
                                case -22:
                                    App.relogin(getHostActivity());
                                    break;
                                case -29:
                                    getApi().login(App.getStudentId(), App.preferences.getString("pass", App.getStudentId()))
                                            .z(f.a.a.a.b.b_2.b())
                                            .F(f.a.a.i.a.c())
                                            .G(l_2.b(ScheduleFragment.this))
                                            .c(new VerifyObserver<String>(createLoadingDialog("验证身份中..."),
                                                    getHostActivity(), ScheduleFragment.this.O()) {
                                                @Override
                                                public void onSuccess(String token) {
                                                    fetchSchedule();
                                                }
                                            });
                                    break;
                                default:
                                    Snackbar.X(ScheduleFragment.this.O(), "解析课表失败，请稍后再试:<", 3000)
                                            .M();
                            }
                        } else {
                            Snackbar.X(ScheduleFragment.this.O(), "解析课表失败，请稍后再试:<", 3000)
                                    .M();
                        }

                    }

                    @Override
                    public void onSuccess(ClassScheduleData classScheduleData) {
                        Snackbar.X(ScheduleFragment.this.O(),
                                ScheduleFragment.this.M(R.string.imported_schedule_count, classScheduleData.getCount()),
                                1500)
                                .M();
                        // The server message dialog appears only when the message is non-empty.
                        if (!TextUtils.isEmpty(classScheduleData.getMsg())) {
                            DialogUtils.showMessage(getHostActivity(), "提示", classScheduleData.getMsg());
                        }

                        getHostActivity().onScheduleChanged();
                        // Sets the selected week to calculateCurrentWeek through the same value
                        // that onWeekChanged observes.
                        viewModel.getSelectWeekLive().k(viewModel.calculateCurrentWeek());
                    }
                });

    }

    private void onSkinClick(View view) {
        new SkinFragment().showOn(getRootFragmentManager());
    }

    private void onMenuClick(View view) {
        showMenu();
    }

    /**
     * While expanded, any touch on the grid collapses the strip and is consumed. While collapsed,
     * touches pass through to the grid.
     */
    private boolean onScheduleTouch(View view, MotionEvent event) {
        if (expanded) {
            toggleExpand();
            return true;
        }
        return false;
    }

    /**
     * Keeps the strip populated even with no stored weeks: a null or empty list is replaced by
     * viewModel.getDefaultWeeks. The shared list is then cleared and refilled in place before the
     * adapter is told.
     */
    public final t<List<Week>> weeksObserver = new t<List<Week>>() {
        @Override
        public void a(List<Week> weeksIn) {
            if (weeksIn == null || weeksIn.size() == 0) {
                weeksIn = viewModel.getDefaultWeeks();
            }
            weeks.clear();
            weeks.addAll(weeksIn);
            weekAdapter.notifyDataSetChanged();
        }
    };

    public final void setupWeekList() {
        //for week   recyclerview的

        binding.weekList.setLayoutManager(new LinearLayoutManager(
                getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        weekAdapter = new WeekAdapter(weeks);
        binding.weekList.setAdapter(weekAdapter);
        weekAdapter.setOnItemClickListener(this::selectWeek);

        // Stored weeks feed weeksObserver for as long as this fragment is observing.
        App.database.weekDao().getWeeksLive().f(this, weeksObserver);

        binding.weekTitle.setOnClickListener(this::onTitleClick);
        binding.expandArrow.setOnClickListener(this::onArrowClick);
    }

    private void selectWeek(int position) {
        // List positions are 0-based and weeks 1-based. Tapping the third item, position 2,
        // selects week 3.
        viewModel.getSelectWeekLive().k(position + 1);
    }

    private void onArrowClick(View v) {
        toggleExpand();
    }

    private void onTitleClick(View v) {
        toggleExpand();
    }

    private void scrollToToday() {
        // Converts the 1-based selected week back to a list position; week 5 scrolls to position
        // 4.
        binding.weekList.smoothScrollToPosition(viewModel.getSelectWeek() - 1);
    }


    private void onVacationsLoaded(List vacations) throws Throwable {
        // Vacations are shown unless the showVacation preference is false; the default is true.
        if (viewModel.preferences.getBoolean("showVacation", true)) {
            binding.weekHeader.setVacations(vacations);
        }

    }

    private void onTodayClick(View view) {
        Snackbar.W(O(), R.string.jumped_current_week, 1200)
                .M();
        // Jumps to getCurrentWeek, which is not recalculated here.
        viewModel.getSelectWeekLive().k(viewModel.getCurrentWeek());
    }

    public void refreshNotice() {
        // The notice is shown only while the selected week is the current week.
        if (viewModel.getSelectWeek() == viewModel.getCurrentWeek()) {
            int time = viewModel.getNoticeTime();
            System.out.println("notice:" + time);
            (binding.scheduleView).showNotice(time, viewModel.getCurrentWeek(), binding.scheduleContainer);
        }
    }

    private void onWeekChanged(Integer integer) {
        // Scrolls to and highlights the 0-based position, then rebuilds the header and grid for
        // the new week.
        binding.weekList.smoothScrollToPosition(integer - 1);
        weekAdapter.setSelectedPosition(integer - 1);
        updateWeekHeader(integer);
        // The current-week button takes one state when another week is shown and the other state
        // when the current week is shown.
        if (viewModel.getCurrentWeek() != integer) {
            binding.currentWeekButton.t();
        } else {
            binding.currentWeekButton.l();
        }

    }

    private void onVacationChanged(Boolean showVacation) {
        System.out.println("showVacation:" + showVacation);
        // True reads all vacations with getAll on the calling thread; false passes null to the
        // header.
        if (showVacation) {
            binding.weekHeader.setVacations(App.database.vacationDao().getAll());
        } else {
            binding.weekHeader.setVacations(null);
        }
    }

    private void onShowOtherWeekChanged(Boolean aBoolean) {
        System.out.println("getShowOtherWeekLive.aBoolean=" + aBoolean);
        // A null value is ignored. Otherwise the selected week is rebuilt, so the other-week
        // lessons follow the new setting.
        if (aBoolean != null) {
            updateWeekHeader(viewModel.getSelectWeek());
        }

    }

    private void onTimeVisibleChanged(Boolean changed) {
        binding.sectionBar.setTimeVisible(changed);
    }

    /**
     * Sets the title and dates, then loads the week's lessons in a chain: group by position,
     * optionally add other-week lessons, then draw on the main thread. It is re-run by week
     * changes, setting changes and lesson changes.
     */
    public final void updateWeekHeader(int week) {
        //更新周次显示
        binding.weekTitle.setText(M(R.string.schedule_week, String.valueOf(week)));
        //获取当前周的课程
        Semester usingSemester = viewModel.getUsingSemester();

        binding.weekHeader.setupSectionBar(binding.sectionBar);
        // The header's start is the semester begin date plus (week - 1) * 7 days; week 3 adds 14.
        binding.weekHeader.setStartDate(usingSemester.getBeginDateLong(), (week - 1) * 7);
        App.database.lessonDao().getWeekLessons(week, usingSemester.getName(), App.getStudentId())
                .e(lessons -> {
                    // This local map is built here and handed to ScheduleData. The field that
                    // onLessonClick reads is refilled from it on the main thread.
                    HashMap<Integer, ArrayList<Lesson>> lessonsByPosition = new HashMap<>();
                    boolean containPractical = false;
                    boolean containSundayOrMonday = false;
                    for (Lesson lesson : (List<Lesson>) lessons) {
                        // Grid columns come from position mod 7. For example, position 13 gives 6
                        // and sets containPractical, and position 14 gives 0 and sets
                        // containSundayOrMonday.
                        if (lesson.getPosition() % 7 == 6) {
                            containPractical = true;
                        }
                        if (lesson.getPosition() % 7 == 0) {
                            containSundayOrMonday = true;
                        }
                        // Lessons sharing a position are appended to one list. That list size is
                        // what onLessonClick uses to detect a conflict.
                        if (lessonsByPosition.containsKey(lesson.getPosition())) {
                            ArrayList<Lesson> existLessons = lessonsByPosition.get(lesson.getPosition());
                            if (existLessons != null) {
                                existLessons.add(lesson);
                            }
                        } else {
                            ArrayList<Lesson> newLessons = new ArrayList<>();
                            newLessons.add(lesson);
                            lessonsByPosition.put(lesson.getPosition(), newLessons);
                        }
                    }
                    ScheduleData data = new ScheduleData();
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    // DAY_OF_WEEK constants such as Calendar.SATURDAY do not change with the
                    // locale passed in.
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    //周末且剩余的几天没有课程时，标记本周课程已结束
                    if (week == viewModel.getCurrentWeek()) {
                        if (dayOfWeek == Calendar.SATURDAY && !containPractical && !containSundayOrMonday) {
                            data.isWeekLessonEnd = true;
                        }
                        if (dayOfWeek == Calendar.SUNDAY && !containSundayOrMonday) {
                            data.isWeekLessonEnd = true;
                        }
                    }
                    data.lessonMap = lessonsByPosition;
                    return data;

                }).e(data -> loadOtherLessonsSafely(week, usingSemester, data))
                .i(f.a.a.i.a.c())
                .f(f.a.a.a.b.b_2.b())
                .j(l_2.e(this))
                .a(stringListHashMap -> {
                    System.out.println("ObData");
                    // The field read by onLessonClick is replaced here on the main thread, after
                    // the background steps have finished.
                    lessonsByPosition.clear();
                    lessonsByPosition.putAll(stringListHashMap.lessonMap);
                    // The jump to the next week needs viewModel.firstLoad, auto-next enabled, the
                    // finished flag and a week below 25. firstLoad is cleared on both branches, so
                    // the jump happens at most once. After jumping, only the other-week layer is
                    // cleared and the grid waits for the next week's update.
                    if (viewModel.firstLoad && viewModel.isAutoNextWeek() && stringListHashMap.isWeekLessonEnd
                            && week < 25) {
                        viewModel.firstLoad = false;
                        Snackbar.X(O(), "本周课程已结束，为您显示下周课程", 1000)
                                .M();
                        viewModel.getSelectWeekLive().k(week + 1);

                        binding.scheduleView.setSecondLessons(null);
                        binding.weekTitle.setText(R.string.next_week);

                    } else {
                        viewModel.firstLoad = false;
                        // Draws this week's map and the other-week lessons, which stay unset when
                        // that option is off, then refreshes the notice.
                        binding.scheduleView.setMap(stringListHashMap.lessonMap);
                        binding.scheduleView.setSecondLessons(stringListHashMap.otherLessons);

                        refreshNotice();
                    }
                });
    }

    /**
     * Calls loadOtherLessons, which declares Throwable, and rethrows any failure through
     * sneakyThrow so the chained step needs no throws clause. On success it returns the same data
     * object.
     */
    public ScheduleData loadOtherLessonsSafely(int week, Semester usingSemester, ScheduleData data) {
        try {
            loadOtherLessons(week, usingSemester, data);
            return data;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private ScheduleData loadOtherLessons(int week, Semester usingSemester, ScheduleData data) throws Throwable {
        // When the show-other-week value has never been set, the view model's default decides.
        if (viewModel.getShowOtherWeekLive().d() == null
                ? viewModel.isShowOtherWeekDefault() : (Boolean) viewModel.getShowOtherWeekLive().d()) {

            // The occupied positions are taken from the map keys and unboxed into an int array for
            // getOtherLessons. When the option is off, otherLessons is not assigned.
            Integer[] integers = data.lessonMap
                    .keySet().toArray(new Integer[]{});

            int[] pos = new int[integers.length];
            for (int i = 0; i < integers.length; i++) {
                pos[i] = integers[i];
            }
            data.otherLessons = App.database.lessonDao()
                    .getOtherLessons(week, usingSemester.getName(), App.getStudentId(), pos);

        }
        return data;

    }

    /**
     * Flipped by toggleExpand before its animation starts, and read by onScheduleTouch and
     * onExpandAnimation.
     */
    public boolean expanded = false;

    public final void showMenu() {
        // The menu is built once, on first show. onExperimentLoginChange rebuilds it.
        if (menuItems == null) {
            buildMenuItems();
        }

        MenuPopup dialog = new MenuPopup(getHostActivity());
        dialog.show(menuItems, binding.menuButton,
                (parent, view, position, id) ->
                        onMenuItemSelected(dialog, parent, view, position, id));
    }

    public final void buildMenuItems() {
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.ic_refresh, L(R.string.refresh_schedule)));
        menuItems.add(new MenuItem(R.drawable.ic_calendar, L(R.string.select_semester)));
        menuItems.add(new MenuItem(R.drawable.ic_practical_course, L(R.string.practical_course)));
        menuItems.add(new MenuItem(R.drawable.ic_settings, L(R.string.schedule_settings)));
        // The experiment entry is added last, so when present its position is 4.
        if (!App.isExperimentMenuHidden()) {
            menuItems.add(new MenuItem(R.drawable.ic_fun_more, "实验课表"));
        }
    }


    public void toggleExpand() {
        // Animates between 0 and 60dp in pixels, moving the header, grid and week strip down
        // together.
        float target = DensityUtils.dp2px(getHostActivity(), 60);
        // Expanding runs from 0 to target, and collapsing runs from target to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(expanded ? target : 0
                , !expanded ? target : 0);
        valueAnimator.addUpdateListener(animation -> {
            onExpandAnimation(target, animation);
        });

        // Only expanding uses the overshoot interpolator, so the strip bounces open; collapsing
        // keeps the animator's default.
        if (!expanded) {
            valueAnimator.setInterpolator(new OvershootInterpolator());
        }
        // The flag flips before start, so every animation frame already sees the new state.
        expanded = !expanded;

        valueAnimator.setDuration(200);
        valueAnimator.start();

        if (expanded) {
            // Queued with post so the scroll to the selected week runs after the strip becomes
            // visible.
            binding.weekList.post(this::scrollToToday);
        }
    }

    private void onExpandAnimation(float target, ValueAnimator animation) {
        float val = (float) animation.getAnimatedValue();

        this.binding.weekHeader.setTranslationY(val);
        this.binding.scheduleContainer.setTranslationY(val);
        this.binding.weekList.setTranslationY(val);

        // The arrow turns in proportion to the offset: val equal to target gives 180 degrees and
        // half of target gives 90. Alpha uses the same ratio, from 0 to 1.
        this.binding.expandArrow.setRotation(180 / target * val);
        this.binding.weekList.setAlpha(val / target);

        // A collapse that reaches 0 hides the strip. An expansion's first frame, at 0, shows it
        // again.
        if (!expanded && val == 0) {
            this.binding.weekList.setVisibility(View.GONE);
        }

        if (expanded && val == 0) {
            this.binding.weekList.setVisibility(View.VISIBLE);
        }

    }

    private void onScaleAnimation(ValueAnimator animation) {
        float val = (float) animation.getAnimatedValue();
        binding.backgroundImage.setScaleX(val);
        binding.backgroundImage.setScaleY(val);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.schedule_fragment;
    }

    @m_2
    public void onAreaChange(AreaChange areaChange) {
        // A campus change updates the section times and notifies the host.
        binding.sectionBar.setCampus(areaChange.area);
        getHostActivity().onScheduleChanged();
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onExperimentLoginChange(ExperimentLoginEvent event) {
        // Rebuilds the menu so the experiment entry matches App.isExperimentMenuHidden after the
        // login change.
        buildMenuItems();
    }

    @m_2
    public void onLessonChange(LessonChange lessonChange) {
        // After a lesson edit, redraws the selected week, syncs lessons for the semester in use
        // and notifies the host.
        updateWeekHeader(viewModel.getSelectWeek());
        DataFactory.syncLessons(App.getStudentId(), viewModel.getUsingSemester());
        getHostActivity().onScheduleChanged();
    }

    @m_2(sticky = true, threadMode = ThreadMode.MAIN)
    public void refresh(RefreshSchedule refreshSchedule) {
        // The new scheduleVersion is stored only when the user confirms, after fetchSchedule has
        // started.
        ConfirmDialogs.confirmWithButton(getHostActivity(), L(R.string.refresh_schedule),
                "由于教务系统变动,当前课表数据可能存在不准确的情况,刷新课表可以解决此问题,是否立即刷新?", "立即刷新课表", (a, view) -> {
                    fetchSchedule();
                    App.preferences.edit().put(
                            "scheduleVersion",
                            refreshSchedule.version
                    ).apply();
                    return false;
                });
        // Runs right after the dialog is shown, whatever the user then chooses.
        App.getEventBus().r(RefreshSchedule.class);
    }

    //将受检异常原样抛出，不包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }

}
