/*
 * Shows the signed-in student's timetable one week at a time and handles the actions around it: a
 * sliding week picker, importing and refreshing from the academic system, switching semesters,
 * sharing a snapshot and the background skin. The selected week lives in the shared
 * MainViewModel's week LiveData. Setting it runs onWeekChanged, which calls loadWeek. loadWeek
 * builds ScheduleData on an IO thread through buildScheduleData and attachOtherLessons, then hands
 * it to onWeekLoaded on the main thread. onWeekLoaded fills the lessonMap field that the
 * ScheduleView and the lesson click handler both read. Import, login and EventBus events all end
 * by setting the week LiveData or by calling loadWeek again.
 */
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.DialogXStyle;
import com.kongzue.dialogx.util.InputInfo;
import com.kongzue.dialogx.util.TextInfo;
import com.rxjava.rxlife.RxLife;
import com.tbruyelle.rxpermissions3.Permission;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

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
import app.support.DisplayUtils;
import app.support.ImageUtils;
import app.support.MediaStoreHelper;
import app.support.PermissionHelper;
import app.support.ScheduleImporter;
import app.support.ViewUtils;
import viewmodel.MainViewModel;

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

public class ScheduleFragment extends BaseFragment {
    public ScheduleFragmentBinding binding;
    /**
     * Holds the lessons for each grid position of the week on screen. Only onWeekLoaded refills
     * it, in place, so the ScheduleView and onLessonSelected keep holding the same instance.
     */
    public final HashMap<Integer, ArrayList<Lesson>> lessonMap = new HashMap<>();
    public MainViewModel viewModel;
    public ScheduleWeekAdapter weekAdapter;

    /**
     * Replaces the week picker's contents each time the week table changes. A null or empty list
     * falls back to viewModel.getDefaultWeeks(), so the picker is never left empty.
     */
    public final Observer<List<Week>> weekObserver = new Observer<List<Week>>() {
        @Override
        public void onChanged(List<Week> weeks) {
            if (weeks == null || weeks.size() == 0) {
                weeks = viewModel.getDefaultWeeks();
            }
            weekAdapter.getData().clear();
            weekAdapter.addData(weeks);
        }
    };

    /**
     * Wires up bindings, observers and listeners when the view is ready. The MainViewModel is
     * scoped to the activity, so other fragments share the same selected week. It also goes into
     * the static ScheduleHolder.viewModel.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        binding = ScheduleFragmentBinding.bind(getView());
        registerEventBus();
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        ScheduleHolder.viewModel = viewModel;
        User.getLiveDataInstance().observe(this, this::onUserChanged);
        setupWeekList();
        binding.weekBar.setupSectionBar(binding.sectionBar);
        viewModel.getTimeVisibleLive().observe(getViewLifecycleOwner(), this::onTimeVisibleChanged);
        viewModel.getShowOtherWeekLive().observe(getViewLifecycleOwner(), this::onShowOtherWeekChanged);
        viewModel.getShowVacationLive().observe(getViewLifecycleOwner(),this::onVacationVisibilityChanged);
        viewModel.getWeekLive().observe(this, this::onWeekChanged);
        binding.fabPos.setOnClickListener(this::onJumpToCurrentWeekClick);
        App.database.vacationDao().observeAllVacations().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this)).subscribe(this::onVacationsLoaded);
        binding.sectionBar.setCampus(AppPrefs.prefs.getInt("campusArea", 0));
        binding.scrollView.setOnTouchListener(this::onPanelTouch);
        binding.scheduleView.setListener(new ScheduleView.ScheduleListener() {
            @Override
            public void onLessonSelected(int position, Lesson lesson, boolean isAddState) {
                int week = viewModel.getSelectedWeek();
                if (lesson != null) {
                    if (!lesson.inWeek(week)) {
                        LessonCardFragment.newInstance(lesson)
                                .show2(getFragmentManager());
                    } else {
                        ArrayList<Lesson> lessons = lessonMap.get(position);
                        // Nothing is loaded for this position yet, for example before the first
                        // load finishes, so the tap is ignored.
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
        binding.btnMenu.setOnClickListener(this::onMenuButtonClick);
        binding.btnSkin.setOnClickListener(this::onSkinButtonClick);
        App.database.skinDao().observeSkin().observe(getViewLifecycleOwner(), this::loadBackground);

    }

    @Override
    public int getLayoutId() {
        return R.layout.schedule_fragment;
    }

    private void onUserChanged(User user) {
        // A default user has no timetable, so the view's map is cleared. The import check below
        // runs as well, so a user can be both cleared and imported.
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
        // Any non-null value reloads the selected week, because attachOtherLessons reads the same
        // flag while building the data.
        System.out.println("getShowOtherWeekLive.aBoolean="+showOtherWeek);
        if (showOtherWeek != null) {
            loadWeek(viewModel.getSelectedWeek());
        }
    }

    private void onVacationVisibilityChanged(Boolean showVacation) {
        System.out.println("showVacation:" + showVacation);
        // When the flag turns on, the vacation list is read straight from the DAO on the main
        // thread.
        if (showVacation) {
            binding.weekBar.setVacations(App.database.vacationDao().getAllVacations());
        } else {
            binding.weekBar.setVacations(null);
        }
    }

    private void onWeekChanged(Integer week) {
        // Week 0 is treated as unset. Adapter positions are zero-based, so week 1 maps to position
        // 0.
        if (week == 0) return;
        binding.weekRecyclerView.smoothScrollToPosition(week - 1);
        weekAdapter.setSelectedPosition(week - 1);
        loadWeek(week);
        // The button shows while another week is shown, and hides once the current week is shown.
        if (viewModel.getCurrentWeek() != week) {
            binding.fabPos.show();
        } else {
            binding.fabPos.hide();
        }
    }

    private void onJumpToCurrentWeekClick(View v) {
        // Setting the week LiveData runs onWeekChanged, which scrolls the picker, reloads the week
        // and hides this button.
        PopTip.show(R.drawable.ic_check, getString(R.string.jumped_current_week))
                .autoDismiss(1200);
        viewModel.getWeekLive().setValue(viewModel.getCurrentWeek());
    }

    private void onVacationsLoaded(List vacations) throws Throwable {
        // The preference defaults to true, so vacations show until the user turns them off.
        boolean showVacation = AppPrefs.prefs.getBoolean("showVacation", true);
        if (showVacation) {
            binding.weekBar.setVacations(vacations);
        }
    }

    private boolean onPanelTouch(View v, MotionEvent event) {
        // A touch on the timetable while the week panel is open only closes the panel. Returning
        // true consumes the touch so it does not also reach the scroll view.
        if (panelExpanded) {
            togglePanel();
            return true;
        }
        return false;
    }

    public final void setupWeekList() {
        // The picker is a horizontal list. Only taps on the week card are delivered, and they go
        // to onWeekItemClick.
        weekAdapter = new ScheduleWeekAdapter(R.layout.item_week);
        weekAdapter.addChildClickViewIds(R.id.weekCard);
        weekAdapter.setOnItemChildClickListener(this::onWeekItemClick);
        binding.weekRecyclerView.setLayoutManager(new LinearLayoutManager(
                getAppActivity(), LinearLayoutManager.HORIZONTAL, false));
        binding.weekRecyclerView.setAdapter(weekAdapter);
        App.database.weekDao().observeAllWeeks().observe(this, weekObserver);
        binding.tvWeek.setOnClickListener(this::onPanelButtonClick);
        binding.ivWeek.setOnClickListener(this::onPanelHandleClick);
    }

    private void onWeekItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Tapping the week that is already selected does nothing. Any other position p selects
        // week p + 1, so position 4 selects week 5.
        if (weekAdapter.getSelectedPosition() == position) return;
        viewModel.getWeekLive().setValue(position + 1);
    }

    public final void loadWeek(int week) {
        // Updates the header and the week bar right away, before the lessons arrive. The week bar
        // starts (week - 1) * 7 after the semester's begin date, so week 3 gives an offset of 14.
        binding.tvWeek.setText(getString(R.string.schedule_week, String.valueOf(week)));
        final Semester semester = Semester.getInstance();
        binding.weekBar.setupSectionBar(binding.sectionBar);
        binding.weekBar.setWeekStart(semester.getBeginDateLong(), (week - 1) * 7);

        if (!User.getInstance().isDefault()) {
            // Only a non-default user loads lessons. subscribeOn places the DAO query and both map
            // steps on the IO thread. RxLife ties the subscription to this fragment's lifecycle.
            // onWeekLoaded runs on the main thread.
            App.database.lessonDao().loadLessonsByWeekAsync(week, semester.getName(), App.getStudentId())
                    .map(weekLessons -> buildScheduleData(week, semester, weekLessons))
                    .map(scheduleData -> attachOtherLessons(week, semester, scheduleData))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxLife.to(this))
                    .subscribe(scheduleData -> onWeekLoaded(week, scheduleData));
        }
    }

    /**
     * Runs on the IO thread. It groups the week's lessons by grid position and also records
     * whether any lesson sits at a position whose remainder mod 7 is 0 or 6. For example, position
     * 13 gives 13 % 7 = 6 and sets isLastDayLesson.
     */
    private ScheduleData buildScheduleData(int week, Semester semester, List<Lesson> weekLessons) throws Throwable {
        // Each load builds its own map here. onWeekLoaded copies it into the lessonMap field on
        // the main thread, and that same field instance goes to the view, and onLessonSelected
        // reads it by position, so every reload changes what all of them see.
        HashMap<Integer, ArrayList<Lesson>> lessonMap = new HashMap<>();
        boolean isLastDayLesson = false, isFirstDayLesson = false;
        for (Lesson l : weekLessons) {
            if (l.getPosition() % 7 == 6) {
                isLastDayLesson = true;
            }
            if (l.getPosition() % 7 == 0) {
                isFirstDayLesson = true;
            }
            // Lessons that share a position are appended in query order. A position with two
            // lessons makes onLessonSelected open the week view instead of a single card.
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
        // Only DAY_OF_WEEK is read, and its SATURDAY and SUNDAY constants do not depend on the
        // locale.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        int day = c.get(Calendar.DAY_OF_WEEK);
        // On the weekend, the current week counts as over when no lessons remain
        if (week == viewModel.getCurrentWeek() &&
                semester.getBeginDateLong() < System.currentTimeMillis()) {
            // On Saturday the week counts as over only if no lesson sits at a remainder of 6 or 0.
            // On Sunday only a remainder-0 lesson keeps it open. This check applies only to the
            // current week once the semester has begun.
            if (day == Calendar.SATURDAY && !isLastDayLesson && !isFirstDayLesson) {
                scheduleData.isWeekLessonEnd = true;
            }
            if (day == Calendar.SUNDAY && !isFirstDayLesson) {
                scheduleData.isWeekLessonEnd = true;
            }
        }
        scheduleData.lessonMap = lessonMap;
        // isWeekLessonEmpty and allScheduleRow feed the hints in onWeekLoaded. A row count of 0
        // means nothing has been imported for this semester at all.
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
            // The occupied positions are unboxed into an int array for the DAO query. For example,
            // keys {3, 10} become int[]{3, 10}. When the flag is off, otherLessons is left unset.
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
        // The new map is copied into the shared field, and the data is pointed back at that field.
        // The view and the click handler then keep reading one instance instead of the IO-built
        // map.
        lessonMap.clear();
        lessonMap.putAll(scheduleData.lessonMap);
        scheduleData.lessonMap = lessonMap;
        // Skipping ahead happens only on the first load after start, with auto-next-week on, when
        // the week counts as over and the week number is below 25. firstLoad is cleared whatever
        // the outcome, so jumping to week + 1 reloads that week without chaining again. For
        // example, a first load of week 5 on an empty Saturday moves to week 6.
        boolean weekExpired = viewModel.firstLoad && viewModel.isAutoNextWeek() &&
                scheduleData.isWeekLessonEnd && week < 25;
        viewModel.firstLoad = false;
        if (weekExpired) {
            PopTip.show(R.drawable.ic_info, "本周课程已结束，为您显示下周课程")
                    .autoDismiss(1000);
            viewModel.getWeekLive().setValue(week+1);
            // While skipping, the other-week lessons are cleared and the header is relabelled. The
            // week 6 load that follows draws the map.
            binding.scheduleView.setSecondLessons(null);
            binding.tvWeek.setText(R.string.next_week);
        } else {
            binding.scheduleView.setMap(scheduleData.lessonMap);
            binding.scheduleView.setSecondLessons(scheduleData.otherLessons);
            showLessonNotice();
        }
        if (!weekExpired) {
            //提示用户绑定和导入
            if (scheduleData.allScheduleRow == 0
                    || scheduleData.isWeekLessonEmpty) {
                if (!User.getInstance().isBind()) {
                    PopTip.show("点击绑定学号，一键导入课表", "绑定学号")
                            .setButton(this::onImportAccountClick)
                            .showLong();
                } else if (scheduleData.allScheduleRow == 0){
                    showImportHint();
                } else if (scheduleData.isWeekLessonEmpty) {
                    PopTip.show("本周无课，去看看实践课程吧:)",
                                    "实践课程").setButton(this::onPracticeCourseClick)
                            .autoDismiss(3000);
                }
            }
        }
    }

    private boolean onImportAccountClick(PopTip toast, View view) {
        new BindAccountDialog().show(getAppActivity());
        toast.dismiss();
        return false;
    }

    private boolean onPracticeCourseClick(PopTip toast, View view) {
        showPracticeCourseDialog();
        toast.dismiss();
        return false;
    }

    public void showLessonNotice() {
        // The highlight only makes sense when the selected week is the current week, so other
        // weeks skip it.
        if (viewModel.getSelectedWeek() == viewModel.getCurrentWeek()) {
            int notice = viewModel.getNotice();
            System.out.println("notice:" + notice);
            binding.scheduleView.scheduleHighlight(notice, viewModel.getCurrentWeek(), binding.scrollView);
        }
    }

    public final void showPracticeCourseDialog() {
        // Reads the course names synchronously on the calling thread. An empty array shows a tip
        // instead of an empty menu.
        String[] rows = App.database.lessonDao()
                .listCourseNames(User.getInstance().getStudentId(),
                        Semester.getInstance().getName());
        if (rows.length == 0) {
            PopTip.show(R.drawable.ic_info, "实践课表为空");
            return;
        }
        BottomMenu.show(rows, ScheduleFragment::onPracticeItemClick)
                .setTitle(R.string.practical_course);
    }

    /**
     * Picking an item only shows its text as a tip. Returning false leaves the menu's default
     * dismissal to DialogX.
     */
    public static boolean onPracticeItemClick(BottomMenu dialog, CharSequence text, int position) {
        PopTip.show(text);
        return false;
    }

    private void onStoragePermissionResult(Permission result) throws Throwable {
        // When granted, the timetable view is captured and saved under the current time in
        // milliseconds plus .jpg. A plain denial shows a toast. A permanent denial offers the app
        // settings page instead.
        if (result.granted) {
            MediaStoreHelper.INSTANCE.saveImage(ViewUtils.captureView(binding.table), requireContext(),
                    System.currentTimeMillis() + ".jpg", null, 100);
            PopTip.show(R.drawable.ic_check, "成功保存课表图片到相册:)");
        } else if (result.shouldShowRequestPermissionRationale) {
            ToastUtils.show("请允许读取和写入内部存储权限:(");
        } else {
            DialogUtils.createDialog("权限申请",
                    "您已选择永久拒绝Wuster读写存储的权限，保存到相册，你可以去App设置中允许此权限:)",
                    "去设置页面",
                    (dialog, v) -> {
                        PermissionHelper.openAppSettings(requireContext());
                        ToastUtils.show("请在权限设置中允许Wuster读写内部存储:)");
                        return false;
                    });
        }
    }

    public final void requestStoragePermissions() {
        // One answer for both permissions, so one image is saved.
        getPresenter().requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onStoragePermissionResult);
    }

    public final void showLoginDialog() {
        // The input is masked as a password, and the other button leads to the unbind notice.
        InputInfo dialog = new InputInfo();
        dialog.setTextInfo(new TextInfo().setFontSize(16));
        dialog.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        InputDialog.show("登录教务处",
                        "已绑定教务账号:" + User.getInstance().getStudentId()
                        , getString(R.string.ok))
                .setInputInfo(dialog)
                .setInputHintText("请输入教务密码")
                .setOkButton(this::onPasswordInput)
                .setOtherButton("解绑/换绑教务账号",
                        this::showUnbindDialog);
    }

    public final void showImportHint() {
        PopTip.show("课表为空，去导入课表吧:)", "导入课表")
                .setButton(this::onLoginPromptClick)
                .autoDismiss(5000);
    }

    private boolean onLoginPromptClick(PopTip toast, View view) {
        if (TextUtils.isEmpty(AppPrefs.getEasPassword())) {
            showLoginDialog();
        } else {
            importSchedule();
        }
        return false;
    }

    /**
     * Logs in with the bound student ID and the typed password under a loading indicator. On
     * success it starts an import and closes the dialog itself. Returning true keeps the dialog
     * open while the login is in progress, and on error it stays open for another try.
     */
    private boolean onPasswordInput(InputDialog dialog, View v, String password) {
        UserSession.getInstance().login(User.getInstance().getStudentId(), password, null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<String[]>(
                        Loading.withMessage("登录中...")) {
                    @Override
                    public void handleResult(String[] propArr) {
                        importSchedule();
                        PopTip.show(R.drawable.ic_check, "登录教务系统成功:)");
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        PopTip.show(R.drawable.ic_info, e.getMessage())
                                .autoDismiss(2000);
                    }
                });
        return true;
    }

    //解绑和换绑教务账号
    private boolean showUnbindDialog(MessageDialog dialog, View v) {
        MessageDialog.show("解绑/换绑教务账号",
                "教务账号目前不支持用户手动解绑/换绑，请进用户群联系管理员。",
                        "加入用户qq群",
                        "取消")
                .setOkButton(this::joinQqGroup);
        return false;
    }

    private boolean joinQqGroup(MessageDialog dialog, View v) {
        // Delegates to the App instance, with the current activity used to launch it.
        App.getContext().joinQqGroup(getAppActivity());
        return false;
    }

    /**
     * Tracks whether the week picker panel is open. togglePanel flips it before the animation
     * starts, so the update listener and onPanelTouch see the target state.
     */
    public boolean panelExpanded = false;

    /**
     * Slides the week bar, timetable and picker by 60dp. Opening animates 0 to the offset with
     * overshoot, and closing animates the offset back to 0. Opening also scrolls the picker to the
     * selected week after layout.
     */
    public final void togglePanel() {
        float offset = DisplayUtils.dp2px(getAppActivity(), 60);
        float[] value = {panelExpanded? offset : 0, !panelExpanded? offset : 0};
        ValueAnimator animator = ValueAnimator.ofFloat(value);
        animator.addUpdateListener((animation -> {
            onPanelAnimationUpdate(offset, animation);
        }));
        if (!panelExpanded) {
            animator.setInterpolator(new OvershootInterpolator());
        }
        panelExpanded = !panelExpanded;
        animator.setDuration(200);
        animator.start();
        if (panelExpanded) {
            binding.weekRecyclerView.post(this::scrollToCurrentWeek);
        }
    }

    private void onPanelAnimationUpdate(float offset, ValueAnimator animator) {
        // With an offset of 120px and a value of 60, the handle rotates 180 / 120 * 60 = 90
        // degrees and the picker's alpha is 0.5. A value of 0 appears at the end of a close, which
        // hides the picker, and at the start of an open, which shows it.
        float value = (float) animator.getAnimatedValue();
        binding.weekBar.setTranslationY(value);
        binding.scrollView.setTranslationY(value);
        binding.weekRecyclerView.setTranslationY(value);
        binding.ivWeek.setRotation(180 / offset * value);
        binding.weekRecyclerView.setAlpha(value / offset);
        if (!panelExpanded && value == 0) {
            binding.weekRecyclerView.setVisibility(View.GONE);
        }
        if (panelExpanded && value == 0) {
            binding.weekRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToCurrentWeek() {
        // Scrolls to the selected week, which is not always the current week, using the zero-based
        // position week - 1.
        binding.weekRecyclerView.smoothScrollToPosition(viewModel.getSelectedWeek()-1);
    }

    private void onPanelHandleClick(View v) {
        togglePanel();
    }

    private void onPanelButtonClick(View v) {
        togglePanel();
    }

    /**
     * Picking the semester already shown only shows a tip. Any other pick asks for confirmation
     * before switching.
     */
    private boolean onSemesterSelected(List semesterList, BottomMenu dialog, CharSequence text, int position) {
        List<Semester> semesters = semesterList;
        if(semesters.get(position).isCurrent()) {
            PopTip.show(R.drawable.ic_info, getString(R.string.same_semester_current_shown_, semesters.get(position).getName()));
            return false;
        }
        DialogUtils.createConfirmDialog(getString(R.string.switch_semester),
                "确认要切换到" + text + "学期？",
                (d, v) -> onSemesterConfirmed(semesters, position, d, v));
        return false;
    }

    private boolean onSemesterConfirmed(List semesters, int position, MessageDialog dialog, View v) {
        // Replaces the global semester, recomputes the current week for it and re-imports. A
        // successful import then sets the week LiveData.
        Semester.setInstance((Semester) semesters.get(position));
        viewModel.setCurrentWeek(viewModel.calculateCurrentWeek());
        importSchedule();
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    public final void showMenu() {
        // Import shows only for unbound users, and refresh only for bound ones. The physics entry
        // hides when AppPrefs reports the experiment user as missing.
        PopupMenu popupMenu = new PopupMenu(getAppActivity(), R.menu.schedule_menu)
                .setItemVisible(R.id.schedule_menu_import, !User.getInstance().isBind())
                .setItemVisible(R.id.schedule_menu_refresh, User.getInstance().isBind())
                .setItemVisible(R.id.schedule_menu_physics, !AppPrefs.isExperimentUserMissing());
        popupMenu.show(binding.btnMenu, this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(PopupMenu menu, int id, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.schedule_menu_physics:
                // Experiment names load asynchronously and are bound to this fragment's lifecycle.
                // An error only shows a tip.
                ScheduleImporter.getInstance().getLessonNames(App.getStudentId(), Semester.getInstance().getName())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(RxLife.to(this))
                        .subscribe(this::onExperimentListLoaded,
                                ScheduleFragment::onExperimentListError);
                break;
            case R.id.schedule_menu_settings:
                new ScheduleSettingsFragment().showIn(getFragmentManager(), R.id.mainFrame);
                break;
            case R.id.schedule_menu_share:
                requestStoragePermissions();
                break;
            case R.id.schedule_menu_import:
                // An unbound user gets the bind dialog. A bound user without a saved password gets
                // the login dialog. A bound user with a saved password gets nothing from this
                // item.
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
                MessageDialog.show("重新导入课程",
                        "确认要更新课表？",
                                getString(R.string.ok),
                                getString(R.string.cancel))
                        .setOkButton(this::onRefreshClick);
                break;
            case R.id.schedule_menu_select_semester:
                // With no saved semesters, an import starts instead. Otherwise each name is
                // listed, and the one currently shown carries a marker, in the same order that
                // onSemesterSelected indexes into.
                List semesterList = App.database.semesterDao().getAllSemesters();
                if (semesterList == null || semesterList.size() == 0) {
                    importSchedule();
                    PopTip.show(R.drawable.ic_info, "学期列表为空，正在导入课程")
                            .autoDismiss(2000);
                    break;
                }
                String[] strings = new String[semesterList.size()];
                int i = 0;
                for (Object obj : semesterList) {
                    Semester semester = (Semester) obj;
                    strings[i++] = semester.getName() +
                            (semester.isCurrent() ?
                                    ("[" + getString(R.string.current_shown) + "]")
                                    : "");
                }
                BottomMenu.show("切换学期", strings,
                        (dialog, text, position) -> onSemesterSelected(semesterList, dialog, text, position));
                break;
        }
        return false;
    }

    private boolean onRefreshClick(MessageDialog dialog, View v) {
        importSchedule();
        return false;
    }

    public static void onExperimentListError(Throwable e) throws Throwable {
        PopTip.show("获取实验课表失败:(");
    }

    private void onExperimentListLoaded(String[] array) throws Throwable {
        // An empty list offers to open the physics experiment screen. Otherwise the names are
        // shown as a plain list with no item action.
        if (array.length == 0) {
            DialogUtils.createDialog("实验课表",
                            "实验课表为空，请先在学校->物理实验中点击“导入实验课表表”进行导入。",
                            "去导入", this::onExperimentImportClick);
            return;
        }
        new AlertDialog.Builder(requireContext()).setTitle("实验课表").setItems(array, null)
                .setNeutralButton("刷新实验课表", this::onExperimentRefreshClick)
                .setPositiveButton("确定", null).show();
    }

    private void onExperimentRefreshClick(DialogInterface dialog, int pos) {
        PopTip.show("点击“导入实验课表”即可刷新:)");
        new PhysicsExperimentFragment().show(getAppActivity());
        dialog.dismiss();
    }

    private boolean onExperimentImportClick(MessageDialog dialog, View v) {
        new PhysicsExperimentFragment().show(getAppActivity());
        PopTip.show("点击“导入实验课表”即可导入:)")
                .setAlign(DialogXStyle.PopTipSettings.ALIGN.CENTER);
        return false;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refresh(RefreshSchedule refreshSchedule) {
        if (User.getInstance().isDefault()) return;
        DialogUtils.createDialog(getString(R.string.refresh_schedule),
                "由于教务系统变动,当前课表数据可能存在不准确的情况,刷新课表可以解决此问题,是否立即刷新?",
                        "立即刷新课表",
                        (d, v) -> onRefreshConfirmed(refreshSchedule, d, v));
        App.eventBus().removeStickyEvent(RefreshSchedule.class);
    }

    private boolean onRefreshConfirmed(RefreshSchedule refreshSchedule, MessageDialog dialog, View v) {
        importSchedule();
        // The event's version is stored as soon as the import starts, whether or not the import
        // succeeds.
        AppPrefs.store.edit().putString("scheduleVersion", refreshSchedule.version).apply();
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonChange(LessonChange lessonChange) {
        // Any lesson change reloads the selected week, exports the schedule in the background and
        // refreshes the widget. The cast assumes the host is MainActivity.
        loadWeek(viewModel.getSelectedWeek());
        ScheduleImporter.exportScheduleAsync(App.getStudentId(), Semester.getInstance());
        ((MainActivity)getAppActivity()).refreshWidget();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAreaChange(AreaChange areaChange) {
        binding.sectionBar.setCampus(areaChange.area);
        ((MainActivity)getAppActivity()).refreshWidget();
    }

    /**
     * Requires a bound account and a saved password. Each missing piece opens the matching dialog
     * and stops. Otherwise it fetches the semester's schedule under a loading indicator.
     */
    public void importSchedule() {
        if (!User.getInstance().isBind()) {
            new BindAccountDialog().show(getAppActivity());
            return;
        }
        if (TextUtils.isEmpty(AppPrefs.getEasPassword())) {
            showLoginDialog();
            PopTip.show(R.drawable.ic_info, "请输入教务系统密码:)");
            return;
        }
        UserSession.getInstance().fetchSchedule(Semester.getInstance(), User.getInstance())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<ClassScheduleData>(
                        createLoading("获取课表信息...")) {
                    @Override
                    public void handleError(Throwable t, ApiException e)
                    {
                        // An ApiException code of -22 refreshes the app session. A code of -29
                        // logs in again with the saved password and then calls importSchedule
                        // again. Other codes and plain errors show the message.
                        if (e != null) {
                            int code = e.getCode();
                            if (code == -22) {
                                App.refreshSession();
                            } else if (code == -29) {
                                UserSession.getInstance().login(App.getStudentId(), AppPrefs.getEasPassword(), null)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .to(RxLife.to(ScheduleFragment.this))
                                        .subscribe(new ErrorObserver<String[]>() {
                                            @Override
                                            public void handleResult(String[] propArr) {
                                                importSchedule();
                                            }
                                        });
                            } else {
                                PopTip.show(R.drawable.ic_info, "解析课表失败:" + e.getMessage());
                            }
                        } else {
                            PopTip.show(R.drawable.ic_info, "解析课表失败:" + t.getMessage());
                        }
                    }

                    @Override
                    public void handleResult(ClassScheduleData scheduleData) {
                        PopTip.show(R.drawable.ic_check, getString(R.string.imported_schedule_count, scheduleData.getCount()));
                        if (!TextUtils.isEmpty(scheduleData.getMsg())) {
                            MessageDialog.show("提示",
                                    scheduleData.getMsg());
                        }
                        ((MainActivity) getAppActivity()).refreshWidget();
                        // After import the current week is recomputed. Setting the week LiveData
                        // then runs onWeekChanged, which reloads that week from the database.
                        int curWeek = viewModel.calculateCurrentWeek();
                        binding.weekBar.setWeekStart(scheduleData.getSemester().getBeginDateLong(),
                                (curWeek - 1) * 7);
                        viewModel.getWeekLive().setValue(curWeek);
                    }
                });
    }

    /**
     * A null skin falls back to the default. Type 0 uses the built-in drawable and applies its
     * mode at once. Type 1 loads the image file whose path is the skin argument. Any other type
     * leaves the background as it is.
     */
    public final void loadBackground(Skin current) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.table_bg);
        if (current == null) {
            current = xyz.alvomex.wuster.entity.Skin.getDefaultSkin();
        }
        Skin.ScheduleSkinMode mode = current.getScheduleSkinMode();
        switch (mode.getType()) {
            case 0:
                binding.ivBg.setImageResource(R.drawable.table_bg);
                applyBackgroundMode(current);
                break;
            case 1:
                (mode.getType() == 1 ? Glide.with(this).load(new File(current.getScheduleSkinArg()))
                        : Glide.with(this).load(current.getScheduleSkinArg())).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                binding.ivBg.setImageDrawable(resource);
                                applyBackgroundMode(null);
                                return true;
                            }
                        }).apply(options).into(binding.ivBg);
        }
    }

    /**
     * A null argument reads the stored skin synchronously from the DAO. Full screen uses
     * translucent chrome and keeps the image at the top. Otherwise the image is pushed below the
     * header by the header's current height.
     */
    public final void applyBackgroundMode(Skin category) {
        if (category == null)
            category = App.database.skinDao().getSkin();
        Skin.ScheduleSkinMode mode = category.getScheduleSkinMode();
        if (mode.isFullScreen()) {
            binding.weekRecyclerView.setBackgroundColor(0x50FFFFFF);
            binding.headerBg.setBackgroundResource(R.color.schedule_header_transparent);
        } else {
            binding.weekRecyclerView.setBackgroundColor(0xfff0f0f0);
            binding.headerBg.setBackgroundResource(R.drawable.gradient_bg);
        }
        if (mode.isBlur()) {
            ImageUtils.applyBlurToView(binding.ivBg, mode.getBlurRadius());
        }
        binding.ivBg.setTranslationY(mode.isFullScreen() ? 0 : binding.headerBg.getHeight());
        // The fade-in always runs for 700ms. When scaling is on, a scale from 1 to the mode's
        // maximum runs in parallel over its own duration. When it is off, the scale is reset to 1
        // so an earlier zoom does not remain.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.ivBg,
                "alpha", 0, 1);
        animator.setDuration(700);
        AnimatorSet.Builder builder = set.play(animator);
        if (mode.isScale()) {
            ValueAnimator scale = ValueAnimator.ofFloat(1, mode.getScaleMax());
            scale.setInterpolator(new AccelerateDecelerateInterpolator());
            scale.addUpdateListener(this::onScaleAnimationUpdate);
            scale.setDuration(mode.getScaleTimeMs());
            builder.with(scale);
        } else {
            binding.ivBg.setScaleY(1);
            binding.ivBg.setScaleX(1);
        }
        set.start();
    }

    private void onScaleAnimationUpdate(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        binding.ivBg.setScaleX(value);
        binding.ivBg.setScaleY(value);
    }

}
