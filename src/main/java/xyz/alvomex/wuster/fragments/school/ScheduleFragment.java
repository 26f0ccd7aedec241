package xyz.alvomex.wuster.fragments.school;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;

import d9.l_2;

import f7.k_2;

import g5.j_2;

import j4.q_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import k7.d_2;

import org.greenrobot.eventbus.ThreadMode;

import keys.m_2;

import account.BindAccountDialog;
import list.ScheduleWeekAdapter;
import app.binding.ScheduleFragmentBinding;
import app.experiment.PhysicsExperimentFragment;
import session.UserSession;
import app.ui.DialogUtils;
import app.ui.PopupMenu;
import app.support.ApiException;
import app.support.ErrorObserver;
import app.support.AppPrefs;
import app.support.ViewUtils;
import app.support.DisplayUtils;
import app.support.ImageUtils;
import app.support.MediaStoreHelper;
import app.support.PermissionHelper;
import app.support.ScheduleImporter;
import viewmodel.AppPreferences;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.bean.ScheduleData;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.entity.Skin;
import xyz.alvomex.wuster.entity.Week;
import xyz.alvomex.wuster.event.AreaChange;
import xyz.alvomex.wuster.event.ClassScheduleData;
import xyz.alvomex.wuster.event.LessonChange;
import xyz.alvomex.wuster.event.RefreshSchedule;
import xyz.alvomex.wuster.fragments.BaseFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.views.ScheduleView;

import z4.i_2;

public class ScheduleFragment extends BaseFragment {
    public ScheduleFragmentBinding binding;
    /**
     * Holds the lessons of the loaded week, keyed by cell position.
     */
    public final HashMap<Integer, ArrayList<Lesson>> lessonMap = new HashMap<>();
    public AppPreferences viewModel;
    public ScheduleWeekAdapter weekAdapter;

    public final Observer<List<Week>> weekObserver = new Observer<List<Week>>() {
        @Override
        public void onChanged(List<Week> weeks) {
            // A null or empty week list falls back to the default weeks. The adapter data is
            // cleared before adding so that old weeks do not remain.
            if (weeks == null || weeks.size() == 0) {
                weeks = viewModel.getDefaultWeeks();
            }
            weekAdapter.L().clear();
            weekAdapter.o(weeks);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        binding = ScheduleFragmentBinding.bind(Z());
        registerEventBus();
        viewModel = new ViewModelProvider(this).get(AppPreferences.class);
        // The view model is also stored statically on ScheduleHolder.
        ScheduleHolder.viewModel = viewModel;
        User.getLiveDataInstance().observe(this, this::onUserChanged);
        setupWeekList();
        binding.dateBar.setupSectionBar(binding.sectionBar);
        viewModel.getTimeVisibleLive().observe(getViewLifecycleOwner(), this::onTimeVisibleChanged);
        viewModel.getShowOtherWeekLive().observe(getViewLifecycleOwner(), this::onShowOtherWeekChanged);
        viewModel.getShowVacationLive().observe(getViewLifecycleOwner(),this::onVacationVisibilityChanged);
        viewModel.getWeekLive().observe(this, this::onWeekChanged);
        binding.currentWeekButton.setOnClickListener(this::onJumpToCurrentWeekClick);
        App.database.vacationDao().observeAllVacations().k(zb.a_2.c()).f(fb.b_2.c())
                .m(l_2.b(this)).a(this::onVacationsLoaded);
        binding.sectionBar.setCampus(AppPrefs.prefs.getInt("campusArea", 0));
        binding.scheduleScroll.setOnTouchListener(this::onPanelTouch);
        binding.scheduleView.setListener(new ScheduleView.ScheduleListener() {
            @Override
            public void onLessonSelected(int position, Lesson lesson, boolean isAddState) {
                int week = viewModel.getSelectedWeek();
                if (lesson != null) {
                    // A lesson outside the selected week is one of the other-week lessons drawn in
                    // the cell, so its own card opens. Within the week, a cell with several
                    // lessons opens the week card and a single lesson opens its own card. A cell
                    // missing from lessonMap opens nothing.
                    if (!lesson.inWeek(week)) {
                        LessonCardFragment.newInstance(lesson)
                                .show2(getFragmentManager());
                    } else {
                        ArrayList<Lesson> lessons = lessonMap.get(position);
                        if (lessons == null || lessons.size() == 0) return;
                        if (lessons.size() > 1) {
                            LessonCardFragment.newWeekInstance(week, lesson)
                                    .show2(getFragmentManager());
                        } else {
                            LessonCardFragment.newInstance(lessons.get(0))
                                    .show2(getFragmentManager());
                        }
                    }
                } else {
                    // An empty cell opens the input dialog only when the view reports the add
                    // state.
                    if (isAddState)
                        LessonInputFragment.newInstanceForWeeks(position, week)
                                .show2(getFragmentManager());
                }
            }

            @Override
            public boolean onLessonLongPress(int position) {
                LessonInputFragment.newInstanceForWeeks(position, viewModel.getSelectedWeek())
                        .show2(getFragmentManager());
                return true;
            }
        });
        binding.menuButton.setOnClickListener(this::onMenuButtonClick);
        binding.skinButton.setOnClickListener(this::onSkinButtonClick);
        App.database.skinDao().observeSkin().observe(getViewLifecycleOwner(), this::loadBackground);

    }

    @Override
    public int getLayoutId() {
        return R.layout.schedule_fragment;
    }

    private void onUserChanged(User user) {
        // For the default user, the table is cleared.
        if (user.isDefault()) {
            binding.scheduleView.setMap(null);
        }
        if (user.shouldImportSchedule()) {
            importSchedule();
        }
    }

    private void onMenuButtonClick(View v) {
        showMenu();
    }

    private void onSkinButtonClick(View v) {
        new SkinFragment().show2(getFragmentManager());
    }

    private void onTimeVisibleChanged(Boolean timeVisible) {
        binding.sectionBar.setTimeVisible(timeVisible);
    }

    private void onShowOtherWeekChanged(Boolean showOtherWeek) {
        System.out.println("getShowOtherWeekLive.aBoolean="+showOtherWeek);
        // Any non-null value reloads the selected week, because attachOtherLessons reads this
        // setting when it builds the data.
        if (showOtherWeek != null) {
            loadWeek(viewModel.getSelectedWeek());
        }
    }

    private void onVacationVisibilityChanged(Boolean showVacation) {
        System.out.println("showVacation:" + showVacation);
        if (showVacation) {
            binding.dateBar.setVacations(App.database.vacationDao().getAllVacations());
        } else {
            binding.dateBar.setVacations(null);
        }
    }

    private void onWeekChanged(Integer week) {
        // Week 0 is ignored. Weeks are 1-based while list positions are 0-based, so week 3 selects
        // item 2.
        if (week == 0) return;
        binding.weekList.smoothScrollToPosition(week - 1);
        weekAdapter.setSelectedPosition(week - 1);
        loadWeek(week);
        // t() is called while another week is shown, and l() once the current week is shown.
        if (viewModel.getCurrentWeek() != week) {
            binding.currentWeekButton.t();
        } else {
            binding.currentWeekButton.l();
        }
    }

    private void onJumpToCurrentWeekClick(View v) {
        k7.f_2.G0(R.drawable.ic_check, U(R.string.jumped_current_week))
                .x0(1200);
        viewModel.getWeekLive().n(viewModel.getCurrentWeek());
    }

    private void onVacationsLoaded(List vacations) throws Throwable {
        // Vacations are shown unless showVacation has been stored as false.
        boolean showVacation = AppPreferences.getPreferences().getBoolean("showVacation", true);
        if (showVacation) {
            binding.dateBar.setVacations(vacations);
        }
    }

    private boolean onPanelTouch(View v, MotionEvent event) {
        // While the week panel is open, any touch on the schedule only closes it, and the touch is
        // consumed.
        if (panelExpanded) {
            togglePanel();
            return true;
        }
        return false;
    }

    public final void setupWeekList() {
        weekAdapter = new ScheduleWeekAdapter(R.layout.item_week);
        weekAdapter.l(R.id.weekCard);
        weekAdapter.C0(this::onWeekItemClick);
        binding.weekList.setLayoutManager(new LinearLayoutManager(
                getAppActivity(), LinearLayoutManager.HORIZONTAL, false));
        binding.weekList.setAdapter(weekAdapter);
        App.database.weekDao().observeAllWeeks().observe(this, weekObserver);
        binding.weekTitle.setOnClickListener(this::onPanelButtonClick);
        binding.expandArrow.setOnClickListener(this::onPanelHandleClick);
    }

    private void onWeekItemClick(j_2 adapter, View view, int position) {
        // Tapping the item that is already selected does nothing, so the week is not reloaded.
        if (weekAdapter.getSelectedPosition() == position) return;
        // This converts the 0-based item back to a 1-based week.
        viewModel.getWeekLive().n(position + 1);
    }

    public final void loadWeek(int week) {
        binding.weekTitle.setText(getString(R.string.schedule_week, String.valueOf(week)));
        final Semester semester = Semester.getInstance();
        binding.dateBar.setupSectionBar(binding.sectionBar);
        // The date bar starts (week - 1) * 7 days after the semester begin date, so week 3 begins
        // 14 days in.
        binding.dateBar.setStartDate(semester.getBeginDateLong(), (week - 1) * 7);

        // Default users get no lessons loaded, though the title and date bar still update.
        if (!User.getInstance().isDefault()) {
            App.database.lessonDao().loadLessonsByWeekAsync(week, semester.getName(), App.getStudentId())
                    .e(weekLessons -> buildScheduleData(week, semester, weekLessons))
                    .e(scheduleData -> attachOtherLessons(week, semester, scheduleData))
                    .i(zb.a_2.c())
                    .f(fb.b_2.c())
                    .j(l_2.e(this))
                    .a(scheduleData -> onWeekLoaded(week, scheduleData));
        }
    }

    private ScheduleData buildScheduleData(int week, Semester semester, List<Lesson> weekLessons) throws Throwable {
        // The map is cleared and refilled in place rather than replaced. The same instance goes
        // into ScheduleData and then to the view, and onLessonSelected reads it by position, so
        // every reload changes what all of them see.
        lessonMap.clear();
        boolean isLastDayLesson = false, isFirstDayLesson = false;
        for (Lesson l : weekLessons) {
            // The column of a cell is position % 7, so position 13 falls in column 6 and position
            // 14 in column 0. Only these two edge columns matter for the weekend check below.
            if (l.getPosition() % 7 == 6) {
                isLastDayLesson = true;
            }
            if (l.getPosition() % 7 == 0) {
                isFirstDayLesson = true;
            }
            // A cell can hold several lessons, so lessons are grouped in one list per position.
            if (lessonMap.containsKey(l.getPosition())) {
                ArrayList<Lesson> lessons = lessonMap.get(l.getPosition());
                if (lessons != null) {
                    lessons.add(l);
                }
            } else {
                ArrayList<Lesson> newLessons = new ArrayList<>();
                newLessons.add(l);
                lessonMap.put(l.getPosition(), newLessons);
            }
        }
        ScheduleData scheduleData = new ScheduleData();
        Calendar c = Calendar.getInstance(Locale.CHINA);
        int day = c.get(Calendar.DAY_OF_WEEK);
        // On the weekend, the current week counts as over when no lessons remain
        if (week == viewModel.getCurrentWeek() &&
                semester.getBeginDateLong() < System.currentTimeMillis()) {
            // This check runs only for the current week, and only after the semester has begun. On
            // Saturday the week counts as over only when neither column 6 nor column 0 holds a
            // lesson. On Sunday only column 0 is checked.
            if (day == Calendar.SATURDAY && !isLastDayLesson && !isFirstDayLesson) {
                scheduleData.isWeekLessonEnd = true;
            }
            if (day == Calendar.SUNDAY && !isFirstDayLesson) {
                scheduleData.isWeekLessonEnd = true;
            }
        }
        scheduleData.lessonMap = lessonMap;
        // isWeekLessonEmpty covers only this week, while allScheduleRow counts the lesson rows of
        // the whole semester. The two together decide which hint onWeekLoaded shows.
        scheduleData.isWeekLessonEmpty = weekLessons.size() == 0;
        scheduleData.allScheduleRow = App.database.lessonDao()
                .countByCourse(User.getInstance().getStudentId(), semester.getName());
        return scheduleData;
    }

    private ScheduleData attachOtherLessons(int week, Semester semester, ScheduleData scheduleData) throws Throwable {
        //其它周课程
        boolean show = viewModel.getShowOtherWeekLive().getValue() == null?
                viewModel.isShowOtherWeek() : viewModel.getShowOtherWeekLive().getValue();
        if (show) {
            // The positions already filled this week are unboxed into an int[] for the DAO query.
            // When the week has no lessons, the array is empty.
            Integer[] ps = scheduleData.lessonMap.keySet().toArray(new Integer[0]);
            int[] ps2 = new int[ps.length];
            for (int i = 0; i < ps.length; i++) {
                ps2[i] = ps[i];
            }
            scheduleData.otherLessons = App.database.lessonDao()
                    .findLessonsByWeek(week, semester.getName(), App.getStudentId(), ps2);
        }
        return scheduleData;
    }

    private void onWeekLoaded(int week, ScheduleData scheduleData) throws Throwable {
        // The auto-advance can happen at most once, because firstLoad is cleared right after,
        // whatever the result. It only advances from weeks 1 to 24, so it never moves past week
        // 25.
        boolean weekExpired = viewModel.firstLoad && viewModel.isAutoNextWeek() &&
                scheduleData.isWeekLessonEnd && week < 25;
        viewModel.firstLoad = false;
        if (weekExpired) {
            k7.f_2.G0(R.drawable.ic_info, "本周课程已结束，为您显示下周课程")
                    .x0(1000);
            // The jump to week + 1 goes through the week LiveData, so onWeekChanged loads that
            // week. The other-week lessons of the finished week are dropped in the meantime.
            viewModel.getWeekLive().n(week+1);
            binding.scheduleView.setSecondLessons(null);
            binding.weekTitle.setText(R.string.next_week);
        } else {
            binding.scheduleView.setMap(scheduleData.lessonMap);
            binding.scheduleView.setSecondLessons(scheduleData.otherLessons);
            showLessonNotice();
        }
        // Hints appear only when the loaded week stays on screen. Their priority is binding the
        // account first, then importing when the semester has no rows, then practical courses when
        // only this week is empty.
        if (!weekExpired) {
            //提示用户绑定和导入
            if (scheduleData.allScheduleRow == 0
                    || scheduleData.isWeekLessonEmpty) {
                if (!User.getInstance().isBind()) {
                    k7.f_2.J0("点击绑定学号，一键导入课表", "绑定学号")
                            .E0(this::onImportAccountClick)
                            .C0();
                } else if (scheduleData.allScheduleRow == 0){
                    showImportHint();
                } else if (scheduleData.isWeekLessonEmpty) {
                    k7.f_2.J0("本周无课，去看看实践课程吧:)",
                                    "实践课程").E0(this::onPracticeCourseClick)
                            .x0(3000);
                }
            }
        }
    }

    private boolean onImportAccountClick(k7.f_2 toast, View view) {
        new BindAccountDialog().show(getAppActivity());
        toast.y0();
        return false;
    }

    private boolean onPracticeCourseClick(k7.f_2 toast, View view) {
        showPracticeCourseDialog();
        toast.y0();
        return false;
    }

    public void showLessonNotice() {
        // The highlight applies only while the current week is shown.
        if (viewModel.getSelectedWeek() == viewModel.getCurrentWeek()) {
            int notice = viewModel.getNotice();
            System.out.println("notice:" + notice);
            binding.scheduleView.scheduleHighlight(notice, viewModel.getCurrentWeek(), binding.scheduleScroll);
        }
    }

    public final void showPracticeCourseDialog() {
        String[] rows = App.database.lessonDao()
                .listCourseNames(User.getInstance().getStudentId(),
                        Semester.getInstance().getName());
        // An empty practical list only shows a notice.
        if (rows.length == 0) {
            k7.f_2.G0(R.drawable.ic_info, "实践课表为空");
            return;
        }
        k7.b_2.M1(rows, ScheduleFragment::onPracticeItemClick)
                .H1(R.string.practical_course);
    }

    public static boolean onPracticeItemClick(k7.b_2 dialog, CharSequence text, int position) {
        k7.f_2.I0(text);
        return false;
    }

    private void onStoragePermissionResult(g9.a_2 result) throws Throwable {
        if (result.b) {
            // This saves a snapshot of the table view at quality 100, named after the current time
            // in milliseconds.
            MediaStoreHelper.INSTANCE.saveImage(ViewUtils.captureView(binding.table), x1(),
                    System.currentTimeMillis() + ".jpg", null, 100);
            k7.f_2.G0(R.drawable.ic_check, "成功保存课表图片到相册:)");
        } else if (result.c) {
            k_2.l("请允许读取和写入内部存储权限:(");
        } else {
            DialogUtils.createDialog("权限申请",
                    "您已选择永久拒绝Wuster读写存储的权限，保存到相册，你可以去App设置中允许此权限:)",
                    "去设置页面",
                    (dialog, v) -> {
                        PermissionHelper.openAppSettings(x1());
                        k_2.l("请在权限设置中允许Wuster读写内部存储:)");
                        return false;
                    });
        }
    }

    public final void requestStoragePermissions() {
        getPresenter().n(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .G(this::onStoragePermissionResult);
    }

    public final void showLoginDialog() {
        o7.d_2 dialog = new o7.d_2();
        dialog.i(new o7.e_2().j(16));
        dialog.f(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        d_2.S1("登录教务处",
                        "已绑定教务账号:" + User.getInstance().getStudentId()
                        , U(R.string.ok))
                .L1(dialog)
                .K1("请输入教务密码")
                .P1(this::onPasswordInput)
                .y1("解绑/换绑教务账号",
                        this::showUnbindDialog);
    }

    public final void showImportHint() {
        k7.f_2.J0("课表为空，去导入课表吧:)", "导入课表")
                .E0(this::onLoginPromptClick)
                .x0(5000);
    }

    private boolean onLoginPromptClick(k7.f_2 toast, View view) {
        if (TextUtils.isEmpty(AppPrefs.getEasPassword())) {
            showLoginDialog();
        } else {
            importSchedule();
        }
        return false;
    }

    private boolean onPasswordInput(d_2 dialog, View v, String password) {
        UserSession.getInstance().login(User.getInstance().getStudentId(), password, null)
                .D(fb.b_2.c())
                .K(l_2.b(this))
                .d(new LoadingObserver<String[]>(
                        Loading.withMessage("登录中...")) {
                    @Override
                    public void handleResult(String[] propArr) {
                        // After a successful login the import starts right away.
                        importSchedule();
                        k7.f_2.G0(R.drawable.ic_check, "登录教务系统成功:)");
                        dialog.m1();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        k7.f_2.G0(R.drawable.ic_info, e.getMessage())
                                .x0(2000);
                    }
                });
        return true;
    }

    //解绑和换绑教务账号
    private boolean showUnbindDialog(k7.e_2 dialog, View v) {
        k7.e_2.D1("解绑/换绑教务账号",
                "教务账号目前不支持用户手动解绑/换绑，请进用户群联系管理员。",
                        "加入用户qq群",
                        "取消")
                .w1(this::joinQqGroup);
        return false;
    }

    private boolean joinQqGroup(k7.e_2 dialog, View v) {
        App.instance().joinQqGroup(getAppActivity());
        return false;
    }

    public boolean panelExpanded = false;

    public final void togglePanel() {
        float offset = DisplayUtils.dp2px(getAppActivity(), 60);
        // The animation runs from the current offset to the target: 0 to offset when opening, and
        // offset to 0 when closing.
        float[] value = {panelExpanded? offset : 0, !panelExpanded? offset : 0};
        ValueAnimator animator = ValueAnimator.ofFloat(value);
        animator.addUpdateListener((animation -> {
            onPanelAnimationUpdate(offset, animation);
        }));
        if (!panelExpanded) {
            // The overshoot is used only when opening.
            animator.setInterpolator(new OvershootInterpolator());
        }
        // The flag is flipped before the animation starts, so onPanelAnimationUpdate already sees
        // the target state.
        panelExpanded = !panelExpanded;
        animator.setDuration(200);
        animator.start();
        if (panelExpanded) {
            // The scroll is posted so that it runs after the list has been made visible.
            binding.weekList.post(this::scrollToCurrentWeek);
        }
    }

    private void onPanelAnimationUpdate(float offset, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        binding.dateBar.setTranslationY(value);
        binding.scheduleScroll.setTranslationY(value);
        binding.weekList.setTranslationY(value);
        // Rotation and alpha scale with progress. With a 150 px offset, a value of 75 gives 90
        // degrees and alpha 0.5, and fully open gives 180 degrees and alpha 1.
        binding.expandArrow.setRotation(180 / offset * value);
        binding.weekList.setAlpha(value / offset);
        // The list is hidden when a close reaches 0. It is shown on the first frame of an open,
        // which also starts at 0.
        if (!panelExpanded && value == 0) {
            binding.weekList.setVisibility(View.GONE);
        }
        if (panelExpanded && value == 0) {
            binding.weekList.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToCurrentWeek() {
        binding.weekList.smoothScrollToPosition(viewModel.getSelectedWeek()-1);
    }

    private void onPanelHandleClick(View v) {
        togglePanel();
    }

    private void onPanelButtonClick(View v) {
        togglePanel();
    }

    private boolean onSemesterSelected(List semesterList, k7.b_2 dialog, CharSequence text, int position) {
        List<Semester> semesters = semesterList;
        // Picking the semester already shown only displays a notice and switches nothing.
        if(semesters.get(position).isCurrent()) {
            k7.f_2.G0(R.drawable.ic_info, getString(R.string.same_semester_current_shown_, semesters.get(position).getName()));
            return false;
        }
        DialogUtils.createConfirmDialog(U(R.string.switch_semester),
                "确认要切换到" + text + "学期？",
                (d, v) -> onSemesterConfirmed(semesters, position, d, v));
        return false;
    }

    private boolean onSemesterConfirmed(List semesters, int position, k7.e_2 dialog, View v) {
        // The semester is installed first, so the current week is recomputed and the import runs
        // against the new one.
        Semester.setInstance((Semester) semesters.get(position));
        viewModel.setCurrentWeek(viewModel.calculateCurrentWeek());
        importSchedule();
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    public final void showMenu() {
        PopupMenu popupMenu = new PopupMenu(getAppActivity(), R.menu.schedule_menu)
                .setItemVisible(R.id.schedule_menu_import, !User.getInstance().isBind())
                .setItemVisible(R.id.schedule_menu_refresh, User.getInstance().isBind())
                .setItemVisible(R.id.schedule_menu_physics, !AppPrefs.isExperimentUserMissing());
        popupMenu.show(binding.menuButton, this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(PopupMenu menu, int id, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.schedule_menu_physics:
                ScheduleImporter.getInstance().getLessonNames(Semester.getInstance().getName(), App.getStudentId())
                        .f(fb.b_2.c())
                        .j(l_2.b(this))
                        .b(this::onExperimentListLoaded,
                                ScheduleFragment::onExperimentListError);
                break;
            case R.id.schedule_menu_settings:
                new ScheduleSettingsFragment().showIn(getFragmentManager(), R.id.mainFrame);
                break;
            case R.id.schedule_menu_share:
                requestStoragePermissions();
                break;
            case R.id.schedule_menu_import:
                if (!User.getInstance().isBind()) {
                    new BindAccountDialog().show(getAppActivity());
                } else {
                    if (TextUtils.isEmpty(AppPrefs.getEasPassword())) {
                        showLoginDialog();
                    }
                }
                break;
            case R.id.schedule_menu_practical_course:
                showPracticeCourseDialog();
                break;
            case R.id.schedule_menu_refresh:
                k7.e_2.D1("重新导入课程",
                        "确认要更新课表？",
                                U(R.string.ok),
                                U(R.string.cancel))
                        .w1(this::onRefreshClick);
                break;
            case R.id.schedule_menu_select_semester:
                List semesterList = App.database.semesterDao().getAllSemesters();
                // With no semesters stored, an import runs instead of the picker.
                if (semesterList == null || semesterList.size() == 0) {
                    importSchedule();
                    k7.f_2.G0(R.drawable.ic_info, "学期列表为空，正在导入课程")
                            .x0(2000);
                    break;
                }
                String[] strings = new String[semesterList.size()];
                int i = 0;
                for (Object obj : semesterList) {
                    Semester semester = (Semester) obj;
                    // Labels keep the order of semesterList, so the picked position indexes both.
                    strings[i++] = semester.getName() +
                            (semester.isCurrent() ?
                                    ("[" + U(R.string.current_shown) + "]")
                                    : "");
                }
                k7.b_2.K1("切换学期", strings,
                        (dialog, text, position) -> onSemesterSelected(semesterList, dialog, text, position));
                break;
        }
        return false;
    }

    private boolean onRefreshClick(k7.e_2 dialog, View v) {
        importSchedule();
        return false;
    }

    public static void onExperimentListError(Throwable e) throws Throwable {
        k7.f_2.I0("获取实验课表失败:(");
    }

    private void onExperimentListLoaded(String[] array) throws Throwable {
        // An empty list offers the import screen instead of the list dialog.
        if (array.length == 0) {
            DialogUtils.createDialog("实验课表",
                            "实验课表为空，请先在学校->物理实验中点击“导入实验课表表”进行导入。",
                            "去导入", this::onExperimentImportClick);
            return;
        }
        new AlertDialog.Builder(x1()).s("实验课表").setItems(array, null)
                .l("刷新实验课表", this::onExperimentRefreshClick)
                .o("确定", null).u();
    }

    private void onExperimentRefreshClick(DialogInterface dialog, int pos) {
        k7.f_2.I0("点击“导入实验课表”即可刷新:)");
        new PhysicsExperimentFragment().show(getAppActivity());
        dialog.dismiss();
    }

    private boolean onExperimentImportClick(k7.e_2 dialog, View v) {
        new PhysicsExperimentFragment().show(getAppActivity());
        k7.f_2.I0("点击“导入实验课表”即可导入:)")
                .D0(m7.e_2.d_2.a_2.CENTER);
        return false;
    }

    /**
     * The subscription is sticky, so an event posted before this fragment registered is still
     * delivered. Default users get no prompt.
     */
    @m_2(sticky = true, threadMode = ThreadMode.MAIN)
    public void refresh(RefreshSchedule refreshSchedule) {
        if (User.getInstance().isDefault()) return;
        DialogUtils.createDialog(U(R.string.refresh_schedule),
                "由于教务系统变动,当前课表数据可能存在不准确的情况,刷新课表可以解决此问题,是否立即刷新?",
                        "立即刷新课表",
                        (d, v) -> onRefreshConfirmed(refreshSchedule, d, v));
        App.getEventBus().r(RefreshSchedule.class);
    }

    private boolean onRefreshConfirmed(RefreshSchedule refreshSchedule, k7.e_2 dialog, View v) {
        importSchedule();
        // The schedule version is stored only when the user confirms the refresh.
        AppPrefs.store.edit().put("scheduleVersion", refreshSchedule.version).apply();
        return false;
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onLessonChange(LessonChange lessonChange) {
        loadWeek(viewModel.getSelectedWeek());
        ScheduleImporter.exportScheduleAsync(App.getStudentId(), Semester.getInstance());
        ((MainActivity)getAppActivity()).refreshWidget();
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onAreaChange(AreaChange areaChange) {
        binding.sectionBar.setCampus(areaChange.area);
        ((MainActivity)getAppActivity()).refreshWidget();
    }

    public void importSchedule() {
        // An import needs a bound account first, then a stored password. Each missing step opens
        // its dialog and stops the import.
        if (!User.getInstance().isBind()) {
            new BindAccountDialog().show(getAppActivity());
            return;
        }
        if (TextUtils.isEmpty(AppPrefs.getEasPassword())) {
            showLoginDialog();
            k7.f_2.G0(R.drawable.ic_info, "请输入教务系统密码:)");
            return;
        }
        UserSession.getInstance().fetchSchedule(Semester.getInstance(), User.getInstance())
                .D(fb.b_2.c())
                .K(l_2.b(this))
                .d(new LoadingObserver<ClassScheduleData>(
                        createLoading("获取课表信息...")) {
                    @Override
                    public void handleError(Throwable t, ApiException e)
                    {
                        if (e != null) {
                            int code = e.getCode();
                            // Code -22 goes to the app-wide session handler. Code -29 logs in
                            // again with the stored password and, on success, retries the whole
                            // import. Other codes, and errors without an ApiException, only show
                            // the message.
                            if (code == -22) {
                                App.refreshSession();
                            } else if (code == -29) {
                                UserSession.getInstance().login(App.getStudentId(), AppPrefs.getEasPassword(), null)
                                        .D(fb.b_2.c())
                                        .J(zb.a_2.c())
                                        .K(l_2.b(ScheduleFragment.this))
                                        .d(new ErrorObserver<String[]>() {
                                            @Override
                                            public void handleResult(String[] propArr) {
                                                importSchedule();
                                            }
                                        });
                            } else {
                                k7.f_2.G0(R.drawable.ic_info, "解析课表失败:" + e.getMessage());
                            }
                        } else {
                            k7.f_2.G0(R.drawable.ic_info, "解析课表失败:" + t.getMessage());
                        }
                    }

                    @Override
                    public void handleResult(ClassScheduleData scheduleData) {
                        k7.f_2.G0(R.drawable.ic_check, getString(R.string.imported_schedule_count, scheduleData.getCount()));
                        if (!TextUtils.isEmpty(scheduleData.getMsg())) {
                            k7.e_2.C1("提示",
                                    scheduleData.getMsg());
                        }
                        ((MainActivity) getAppActivity()).refreshWidget();
                        // The view returns to the recomputed current week. For example, week 5
                        // puts the date bar 28 days after the new semester's begin date.
                        int curWeek = viewModel.calculateCurrentWeek();
                        binding.dateBar.setStartDate(scheduleData.getSemester().getBeginDateLong(),
                                (curWeek - 1) * 7);
                        viewModel.getWeekLive().n(curWeek);
                    }
                });
    }

    public final void loadBackground(Skin current) {
        i_2 options = new i_2()
                .c()
                .h(R.drawable.table_bg);
        if (current == null) {
            current = xyz.alvomex.wuster.entity.Skin.getDefaultSkin();
        }
        Skin.ScheduleSkinMode mode = current.getScheduleSkinMode();
        // Type 0 uses the built-in background, and type 1 loads the skin argument as a file path.
        // Any other type leaves the background unchanged.
        switch (mode.getType()) {
            case 0:
                binding.background.setImageResource(R.drawable.table_bg);
                applyBackgroundMode(current);
                break;
            case 1:
                (mode.getType() == 1 ? Glide.with(this).load(new File(current.getScheduleSkinArg()))
                        : Glide.with(this).load(current.getScheduleSkinArg())).t0(new z4.h_2<Drawable>() {
                            @Override
                            public boolean e(q_2 e, Object model, a5.i_2<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean a(Drawable resource, Object model, a5.i_2<Drawable> target,
                                                           h4.a_2 dataSource, boolean isFirstResource) {
                                // The drawable is set here, and the mode is applied with null so
                                // the skin is read again from the database.
                                binding.background.setImageDrawable(resource);
                                applyBackgroundMode(null);
                                return true;
                            }
                        }).a(options).into(binding.background);
        }
    }

    public final void applyBackgroundMode(Skin category) {
        // A null skin means the current one is fetched from the database.
        if (category == null)
            category = App.database.skinDao().getSkin();
        Skin.ScheduleSkinMode mode = category.getScheduleSkinMode();
        if (mode.isFullScreen()) {
            // Full-screen mode gives the week list a translucent white (alpha 0x50) and the header
            // a transparent background. Otherwise both are opaque.
            binding.weekList.setBackgroundColor(0x50FFFFFF);
            binding.header.setBackgroundResource(R.color.schedule_header_transparent);
        } else {
            binding.weekList.setBackgroundColor(0xfff0f0f0);
            binding.header.setBackgroundResource(R.drawable.gradient_bg);
        }
        if (mode.isBlur()) {
            ImageUtils.applyBlurToView(binding.background, mode.getBlurRadius());
        }
        // Outside full-screen mode, the background is shifted down by the header height so that it
        // starts below the header.
        binding.background.setTranslationY(mode.isFullScreen() ? 0 : binding.header.getHeight());
        // The 700 ms fade-in always runs. Scaling runs alongside it when enabled; otherwise the
        // scale is reset to 1 to undo an earlier scaled skin.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.background,
                "alpha", 0, 1);
        animator.setDuration(700);
        AnimatorSet.Builder builder = set.play(animator);
        if (mode.isScale()) {
            // The scale grows from 1 to getScaleMax() over getScaleTimeMs() milliseconds.
            ValueAnimator scale = ValueAnimator.ofFloat(1, mode.getScaleMax());
            scale.setInterpolator(new AccelerateDecelerateInterpolator());
            scale.addUpdateListener(this::onScaleAnimationUpdate);
            scale.setDuration(mode.getScaleTimeMs());
            builder.with(scale);
        } else {
            binding.background.setScaleY(1);
            binding.background.setScaleX(1);
        }
        set.start();
    }

    private void onScaleAnimationUpdate(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        binding.background.setScaleX(value);
        binding.background.setScaleY(value);
    }

}
