/*
 * Drives the profile tab: it binds the profile layout and fills it from the current User whenever
 * the shared LiveData or an EventBus event delivers one. It routes each row's click to a dialog, a
 * full-screen fragment or an export. Campus switching goes through the bus: the picker posts an
 * AreaChange that this same fragment receives, stores and displays. Avatar changes either upload
 * to the server and adopt the returned User, or store a local path; both end in User.setInstance.
 * Calendar and ICS exports read the current Semester and student ID, run through ScheduleImporter
 * bound to this fragment's lifecycle, and report back on the main thread.
 */
package xyz.alvomex.wuster.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import app.binding.ProfileBinding;
import app.support.ApiUtils;
import app.support.AppPrefs;
import app.support.CalendarHelper;
import app.support.DateUtils;
import app.support.FileOpener;
import app.support.GlideImageLoader;
import app.support.PermissionHelper;
import app.support.ScheduleImporter;
import app.support.UserHelper;
import app.ui.DialogUtils;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import session.UserSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;
import xyz.alvomex.wuster.bean.SchoolArea;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.AreaChange;
import xyz.alvomex.wuster.event.Logout;
import xyz.alvomex.wuster.fragments.community.FavoriteFragment;
import xyz.alvomex.wuster.fragments.community.UserPageFragment;
import xyz.alvomex.wuster.fragments.school.UserInfoFragment;
import xyz.alvomex.wuster.utils.DialogLoadingObserver;
import xyz.alvomex.wuster.utils.LoadingObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserFragment extends BaseFragment {

    /**
     * Stays null until initView binds it; every handler below reads views through it.
     */
    public ProfileBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initView() {

        // The binding is built from the already inflated root view, so this must run after the
        // view exists and before any listener is set.
        binding = ProfileBinding.bind(getView());

        // Registering on the bus lets this fragment receive User events and the AreaChange it
        // posts itself from the campus picker.
        registerEventBus();
        // LiveData hands the latest User to a new observer once this fragment is active, so the
        // header is filled without a separate call.
        User.getLiveDataInstance().observe(this, this::showUserInfo);

        binding.toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        binding.tvFavorite.setOnClickListener(this::openFavorites);
        binding.tvSchoolUserInfo.setOnClickListener(this::openUserInfo);
        binding.tvExport.setOnClickListener(this::showExportDialog);
        binding.ivUser.setOnClickListener(this::onAvatarClick);
        binding.tvFeedback.setOnClickListener(this::shareApp);
        binding.tvGroup.setOnClickListener(this::joinQqGroup);
        binding.tvCampus.setOnClickListener(this::showCampusPicker);
        binding.tvSettings.setOnClickListener(this::openSettings);

    }

    /**
     * 监听校区切换事件
     *
     * @param event 校区切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAreaChange(AreaChange event) {
        // The stored value is the picker position, an index into UserSession's area list, not an
        // area ID. The label is updated directly instead of waiting for a new User.
        AppPrefs.prefs.edit().putInt("campusArea", event.area).apply();
        binding.tvCampus.setRightString(event.name);
    }

    /**
     * 显示用户信息
     *
     * @param user 用户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void showUserInfo(User user) {

        // A default user returns before any view is touched, so the header keeps whatever it
        // showed before.
        if (user.isDefault())
            return;

        // The favorites row shows only for a planet login, and the school-info row only for a
        // bound account.
        binding.tvFavorite.setVisibility(user.isPlanetLogin() ? View.VISIBLE : View.GONE);
        binding.tvSchoolUserInfo.setVisibility(user.isBind() ? View.VISIBLE : View.GONE);
        binding.tvNickname.setText(user.getNickname());
        binding.tvCampus.setRightString(UserSession.getInstance().getCurrentArea().getName());
        // The gender label, a space, then whole years since the birthday; a birthday twenty years
        // back yields the gender text followed by 20岁.
        binding.tvGender.setText(getString(UserHelper.genderName(user.getGender())) + " " + DateUtils.yearsSince(user.getBirthday()) + "岁");
        binding.tvCollege.setVisibility(TextUtils.isEmpty(user.getCollege()) ? View.GONE : View.VISIBLE);
        binding.tvCollege.setText(user.getCollege());
        // Planet accounts show their handle as @username; all others show the student ID.
        binding.tvId.setText(user.isPlanetLogin() ? "@" + user.getUsername() : user.getStudentId());
        UserHelper.loadUserAvatar(user, binding.ivUser);

    }

    /**
     * 处理 菜单栏 点击 事件
     */
    private boolean onMenuItemClick(MenuItem item) {
        // Items are told apart by their order value: 1 shares the app and 2 asks to confirm
        // logout. Any other order does nothing but is still reported as handled by returning true.
        switch (item.getOrder()) {
            case 1:
                ((MainActivity) getAppActivity()).shareApp();
                break;
            case 2:
                MessageDialog
                        .show("注销", "注销后您添加的课程将保留？确认退出登录吗？", "确定", "取消")
                        .setOkButton(UserFragment::postLogout);
                break;
        }
        return true;
    }

    /**
     * 发送退出登录事件
     */
    public static boolean postLogout(MessageDialog dialog, View view) {
        // The Logout event goes to whatever subscribers listen on the app bus. Returning false
        // lets DialogX close the dialog, the convention every button and menu callback in this
        // class follows.
        App.eventBus().post(new Logout());
        return false;
    }

    /**
     * 处理 社区收藏 的点击事件
     */
    private void openFavorites(View view) {
        new FavoriteFragment().show2(getFragmentManager());
    }

    /**
     * 处理 个人信息 的点击事件
     */
    private void openUserInfo(View view) {
        new UserInfoFragment().show2(getFragmentManager());
    }

    /**
     * 处理 设置 的点击事件
     */
    private void openSettings(View view) {
        new SettingsFragment().show2(getFragmentManager());
    }

    /**
     * 显示 切换校区 对话框
     */
    private void showCampusPicker(View view) {
        // Names are listed in UserSession's area order, so the chosen position maps back to the
        // same area index.
        List<CharSequence> areaStr = new ArrayList<>();
        for (SchoolArea area : UserSession.getInstance().getAreas()) {
            areaStr.add(area.getName());
        }
        BottomMenu.show(R.string.switch_campus, areaStr, (dialog, text, position) -> {
            // Posted rather than applied here, so every subscriber, including onAreaChange above,
            // sees the switch.
            postEvent(new AreaChange(position, (String) text));
            return false;
        });
    }

    /**
     * 提示用户 加入QQ群
     */
    private void joinQqGroup(View view) {
        // joinQqGroup reports false when it cannot launch QQ, so the fallback dialog tells the
        // user to join the group by hand.
        if (!App.getContext().joinQqGroup(getAppActivity())) {
            MessageDialog.show(getString(R.string.tips), "检测到您未安装手机QQ，你可以手动加群：123456789");
        }
    }

    /**
     * 显示 导出课程 对话框
     */
    private void showExportDialog(View view) {
        BottomMenu.show(new String[]{"导出到日程表", "导出为ics文件"}, this::onExportOptionSelected);
    }

    private boolean onExportOptionSelected(BottomMenu dialog, CharSequence text, int position) {
        // Position 0 is the calendar export; any other position, which can only be 1, is the ICS
        // file export.
        if (position == 0) {
            System.out.println("-------------" + CalendarHelper.queryCalendarId(requireContext()));
            // The main button asks for calendar permission before writing events; the extra button
            // removes the previous import.
            DialogUtils.createDialog("导出课表到日历",
                    "导出前请确保校区选择正确，否则上课时间会有偏差！！！\n" +
                            "将课表导出到日程表之后，系统会在上课前15分钟提醒您。\n" +
                            "注意：新的导入会覆盖上一次的导入，部分设备可能会导入失败:(",
                    "导出", (dialog1, v) -> requestCalendarPermission(dialog1, v)).setOtherButton("删除已导入日程", (dialog1, v) -> deleteImportedSchedule(dialog1, v));
        } else {
            DialogUtils.createDialog("导出ics文件",
                    "导出前请确保校区选择正确，否则上课时间会有偏差！！！\n" +
                            "ICS文件的完整形式为“iCalendar”, 它是一种交换日历数据文件，" +
                            "可以将日程导入到iPhone、Windows、Mac等设备中，实现日程提醒。",
                    "导出ics", (dialog1, v) -> exportIcsSchedule(dialog1, v))
                    .setOtherButton("了解更多", (dialog1, v) -> openIcsHelp(dialog1, v));
        }
        return false;
    }

    /**
     * Opens the ICS help page in a WebFragment with no page name.
     */
    private boolean openIcsHelp(MessageDialog dialog, View view) {
        WebFragment.createPage("https://help.example/extension/ics.html", null)
                .show2(getFragmentManager());
        return false;
    }

    /**
     * 点击头像的回调
     */
    private void onAvatarClick(View view) {

        // Planet users open their community page. Others get a local menu in which 查看大图 is offered
        // only when an avatar is set, so position 1 can only come with a non-empty avatar.
        if (User.getInstance().isPlanetLogin()) {
            // 显示个人主页
            UserPageFragment.newInstance(User.getUserID()).show2(getFragmentManager());
        } else {
            String avatar = User.getInstance().getAvatar();
            String[] items = TextUtils.isEmpty(avatar) ? new String[]{"更换头像"} : new String[]{"更换头像", "查看大图"};
            // The avatar string is captured now, so the later choice acts on the value shown at
            // this moment.
            BottomMenu.show("选项", null, items, (dialog, text, position) -> onAvatarActionSelected(avatar, dialog, text, position));
        }

    }

    private boolean onAvatarActionSelected(String avatar, BottomMenu dialog, CharSequence text, int position) {
        // A value starting with "uploads" is a server-relative path, turned into a preview URL.
        // Anything else is read as a local file path, which is what pickAvatarFromGallery stores
        // for non-planet users.
        if (position == 1) {
            // 显示头像
            if (avatar.startsWith("uploads"))
                PhotoFragment.newInstanceFromUrl(ApiUtils.toPreviewUrl(avatar)).show2(getFragmentManager());
            else
                PhotoFragment.newInstanceFromFile(new File(avatar)).show2(getFragmentManager());
        } else {
            // 更换头像
            BottomMenu.show("设置头像", null, new String[]{"使用默认图标", "从相册选择"}, this::onAvatarOptionSelected);
        }
        return false;
    }

    private boolean onAvatarOptionSelected(BottomMenu dialog, CharSequence text, int position) {
        // The default option clears the avatar and the import-schedule flag, then republishes the
        // user through setInstance so that observers such as showUserInfo pick it up.
        if (position == 0) {
            // 使用默认头像
            User user = User.getInstance();
            user.setImportSchedule(false);
            user.setAvatar(null);
            User.setInstance(user);
        } else if (position == 1) {
            // 从相册选择
            pickAvatarFromGallery();
        }
        return false;
    }

    /**
     * <p>从相册选择头像</p>
     */
    public final void pickAvatarFromGallery() {

        // Picks a single image, cropped square under a circular overlay and compressed at full
        // quality into the app's external pictures directory. requireNonNull throws if that
        // directory is unavailable.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isEnableCrop(true)
                .circleDimmedLayer(true)
                .selectionMode(1) // 单选
                .withAspectRatio(1, 1)
                .isPreviewImage(false)
                .isCompress(true)
                .compressQuality(100)
                .minimumCompressSize(800)
                .compressSavePath(Objects.requireNonNull(App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)).getAbsolutePath())
                .hideBottomControls(false)
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {

                        // An empty result leaves the avatar unchanged.
                        if (result.size() == 0)
                            return;

                        LocalMedia res = result.get(0);
                        String path;
                        // When the image was not compressed, for example because it is below
                        // minimumCompressSize, the original path is used instead of the compressed
                        // one.
                        if (!res.isCompressed())
                            path = res.getPath();
                        else
                            path = res.getCompressPath();

                        // 上传头像
                        User user = User.getInstance();
                        user.setImportSchedule(false);

                        // Planet accounts upload the file and replace the local user with the User
                        // the server returns. Otherwise the local path itself becomes the avatar,
                        // which onAvatarActionSelected later opens as a file.
                        if (user.isPlanetLogin()) {
                            // RxLife ties the subscription to this fragment's lifecycle, so a
                            // result arriving after the fragment is gone does not reach its views.
                            UserHelper.uploadAvatar(path)
                                    .to(RxLife.to(UserFragment.this))
                                    .subscribe(new LoadingObserver<User>(showLoading()) {
                                        @Override
                                        public void handleResult(User data) throws Throwable {
                                            User.setInstance(data);
                                            PopTip.show(R.drawable.ic_check, "头像上传成功:)");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The base observer's error handling runs first, then
                                            // a tip carrying the error message is shown.
                                            super.onError(e);
                                            PopTip.show(R.drawable.ic_info, "上传头像失败:" + e.getMessage());
                                        }
                                    });
                        } else {
                            user.setAvatar(path);
                            User.setInstance(user);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 分享App
     */
    private void shareApp(View view) {
        ((MainActivity) getAppActivity()).shareApp();
    }

    /**
     * Static entry point used by the export-success dialog in exportScheduleToCalendar; it only
     * forwards to the instance method.
     */
    public static void openCalendarApp(UserFragment fragment) {
        fragment.openCalendarAppInternal();
    }

    // 提示对话框中的选项
    private boolean requestCalendarPermission(MessageDialog callback, View view) {

        // 请求日历读写权限
        // One answer for both permissions, so the export runs once.
        getPresenter().requestEachCombined(
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR")
                .subscribe(permission -> {
                    // Granted exports at once. A plain denial only toasts, so the user can try
                    // again. A permanent denial can no longer bring up the system prompt, so the
                    // dialog points to the app settings instead.
                    if (permission.granted) {
                        // 用户同意授权，可以读写日历
                        exportScheduleToCalendar();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝权限，但没有勾选“不再询问”
                        ToastUtils.show("请允许读取和写入日历权限:(");
                    } else {
                        // 用户选择了拒绝且不再询问，需要打开应用程序的权限设置页面
                        DialogUtils.createDialog("权限申请",
                                "您已选择永久拒绝Wuster写入日历的权限，无法导出课表到日历，你可以去App设置中允许此权限:)"
                                , "去设置页面", (dialog, v) -> onCalendarPermissionTipConfirm(dialog, v));
                    }
                });

        return false;
    }

    // 用户选择：去设置页面
    private boolean onCalendarPermissionTipConfirm(MessageDialog dialog, View v) {
        PermissionHelper.openAppSettings(requireContext());
        ToastUtils.show("请在权限设置中允许Wuster写入日历:)");
        return false;
    }

    // 删除成功提示
    public static void showDeleteSuccess(String msg) throws Throwable {
        ToastUtils.show("删除成功!");
    }

    // 删除导入的日程
    private boolean deleteImportedSchedule(MessageDialog callback, View view) {
        // Runs prepareImport with this context; success and failure each end in a toast, and
        // RxLife drops the outcome if the fragment is gone.
        ScheduleImporter.getInstance().prepareImport(requireContext())
                .to(RxLife.to(this))
                .subscribe(UserFragment::showDeleteSuccess, e -> ToastUtils.show("删除失败:("));
        return false;
    }

    // 导出ics文件
    private boolean exportIcsSchedule(MessageDialog callback, View view) {
        exportScheduleToFile();
        return false;
    }

    /**
     * 导出日历
     */
    public final void exportScheduleToCalendar() {

        // 导出课表
        Semester semester = Semester.getInstance();
        // The semester and student ID are read at call time, so the export reflects whoever is
        // logged in right now.
        String studentId = User.getInstance().getStudentId();
        // observeOn moves the results to the main thread, where the observer's dialog and tip are
        // shown.
        ScheduleImporter.getInstance().importReminders(requireContext(), semester, studentId)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new DialogLoadingObserver<String>(showLoading(R.string.export_schedule)) {

                    // 打开日历应用（按钮回调）
                    private boolean onOpenCalendarClicked(MessageDialog dialog, View view) {
                        openCalendarApp(UserFragment.this);
                        return false;
                    }

                    @Override
                    public void onResult(String data) {
                        DialogUtils.createDialog("导出成功🎈",
                                "您的课程表已经成功导出到日历🎈🎈🎈\n要打开日历程序查看吗?",
                                "打开", this::onOpenCalendarClicked);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        PopTip.show(R.drawable.ic_info, "导出失败:(");
                    }

                });
    }

    public final void exportScheduleToFile() {

        // 导出课表
        Semester semester = Semester.getInstance();
        String studentId = User.getInstance().getStudentId();
        ScheduleImporter.getInstance().exportIcsAsync(semester, studentId)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new DialogLoadingObserver<String>(showLoading(R.string.export_schedule)) {

                    private boolean onOpenFileClicked(String path, MessageDialog callback, View view) {
                        FileOpener.openFilePath(getAppActivity(), path);
                        return false;
                    }

                    @Override
                    public void onResult(String path) {
                        DialogUtils.createDialog("导出成功",
                                "您的课程表已经成功导出到文件:" + path + "\n要打开此文件吗?",
                                "打开", (dialog, v) -> this.onOpenFileClicked(path, dialog, v));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        PopTip.show(R.drawable.ic_info, "导出失败! Android 11系统暂时无法导出:(");
                    }

                });
    }

    public final void openCalendarAppInternal() {
        PackageManager manager = getAppActivity().getPackageManager();

        // Google Calendar is tried first, then the stock calendar package. If neither has a launch
        // intent, a toast says no calendar app is installed.
        Intent intent = manager.getLaunchIntentForPackage("com.google.android.calendar");
        if (intent == null) {
            intent = manager.getLaunchIntentForPackage("com.android.calendar");
        }

        if (intent != null) {
            // NEW_TASK starts the calendar in its own task instead of on this app's back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            ToastUtils.show("未安装日历App");
        }
    }
}
