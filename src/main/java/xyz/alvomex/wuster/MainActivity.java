/*
 * Hosts the main screen: four tab fragments in a ViewPager kept in step with a bottom navigation
 * bar, plus dialogs for errors, notices, updates and lesson cards. onCreate sets things up in a
 * fixed order: the view model and permission check, then the pager adapter before the fragment
 * list it wraps, then navigation, the student observer, the launch intent and the school list.
 * Storage permission gates the first update check. onRequestPermissionsResult and onRestart retry
 * it, and dataLoaded limits the unforced check to one run. handleIntent processes deep-link data
 * and lesson extras from both onCreate and onNewIntent.
 */
package xyz.alvomex.wuster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.core.common.adapter.SchoolImagePagerAdapter;
import app.core.common.databinding.ActivityMainBinding;
import app.core.common.dialog.ConfirmDialog;
import app.core.common.dialog.DialogUtils;
import app.core.common.ui.OnKeyDownHandler;
import app.core.common.util.DimensionUtils;
import app.core.common.util.PermissionHelper;
import app.core.common.viewmodel.MainViewModel;

import c.r.a0;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import e.k.a.k_2;
import e.u.a.l_2;

import java.util.ArrayList;
import java.util.List;

import l.a.a.m_2;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.bean.ErrorInfo;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Student;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.event.Logout;
import xyz.alvomex.wuster.event.NoticeEvent;
import xyz.alvomex.wuster.event.SchoolListEvent;
import xyz.alvomex.wuster.event.VersionUpdate;
import xyz.alvomex.wuster.fragments.CommunityFragment;
import xyz.alvomex.wuster.fragments.LessonCardFragment;
import xyz.alvomex.wuster.fragments.LoginFragment;
import xyz.alvomex.wuster.fragments.ScheduleFragment;
import xyz.alvomex.wuster.fragments.SchoolFragment;
import xyz.alvomex.wuster.fragments.UpdateFragment;
import xyz.alvomex.wuster.fragments.UserFragment;
import xyz.alvomex.wuster.utils.DataFactory;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.views.DayScheduleWidget;

public class MainActivity extends AppCompatActivity {

    public ActivityMainBinding binding;
    /**
     * Shared with pagerAdapter. The order set in setupFragments is relied on, since index 0 is
     * cast to ScheduleFragment elsewhere.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public MainViewModel viewModel;
    public Loading loading;
    public PermissionHelper permissions;
    public SchoolImagePagerAdapter pagerAdapter ;

    /**
     * True from onCreate's failed permission check until the user confirms the permission dialog.
     * While it is true, onRestart does nothing.
     */
    public boolean permissionDenied = false;
    /**
     * Set by loadData so onRestart does not repeat the unforced update check.
     */
    private boolean dataLoaded = false;

    @m_2(threadMode = ThreadMode.MAIN)
    public void OnError(ErrorInfo error){
        // Uses the recorded error type as title and its text as message, with a single OK button.
        new c.b.k.b_2.a(this)
                .s("Error:" + error.type)
                .g("已记录到程序出现以下错误，将尽快修复:)\n"+error.error)
                .n(R.string.ok,null)
                .u();
    }
    public void loadData(boolean forceUpdate) {
        // The flag is set before the check starts, so it stays set whatever the check's outcome.
        dataLoaded = true;
        new DataFactory(this).checkUpdate2(forceUpdate);
    }
    public final void handleIntent(Intent intent){
        if(intent == null) return;
        System.out.println("MainActivity.handleIntent:"+intent.getData());

        // Only URIs with the wuster scheme become an IntentUrl. The constant-first equals also
        // covers a URI without a scheme.
        if(intent.getData()!=null&&"wuster".equals(intent.getData().getScheme())){
            App.getEventBus().l(IntentUrl.parse("app",
                    intent.getData().toString()));
        }

        // The lesson comes from getIntent(), not the parameter, so a new intent must be stored
        // with setIntent before this runs.
        Lesson lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        System.out.println("lesson:"+lesson);
        if (lesson!=null){
            // Any card returned for the class's simple name goes through a transaction before the
            // new card for this lesson is shown.
            LessonCardFragment fragment = (LessonCardFragment) getSupportFragmentManager().Y(LessonCardFragment.class.getSimpleName());
            if (fragment != null) {
                getSupportFragmentManager().i().q(fragment).i();
            }
            LessonCardFragment.newInstanceWithAnim(lesson,false).show(getSupportFragmentManager());
        }
    }
    private void onSchoolListEvent(SchoolListEvent event) throws Throwable{
        System.out.println("SchoolInfoList:"+event.point+"  "+event.version);
        // Item 1 is given a " " marker only when the event is flagged and its version is newer.
        // onTabSelected passes null for item 1 once that tab is chosen.
        if (event.point&& App.isNewVersion(event.version))
            binding.bottomNavigation.p(" ",1);
        App.getEventBus().o(event);
    }
    public final void subscribeSchoolList(){


        // Results of DataFactory's school-list request are handed to onSchoolListEvent.
        new DataFactory(this).getSchoolList()
        .z(f.a.a.a.b.b_2.b())
        .G(l_2.b(this))
        .a(this::onSchoolListEvent);
    }

    public final void setupBottomNavigation() {
        new e.c.a.a(this,R.menu.navigation)
                .a(binding.bottomNavigation,null);
        binding.bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));
        binding.bottomNavigation.setBehaviorTranslationEnabled(false);
        binding.bottomNavigation.setAccentColor(getResources().getColor(R.color.colorAccent));
        binding.bottomNavigation.setInactiveColor(getResources().getColor(R.color.divider));


        binding.bottomNavigation.setForceTint(true);
        binding.bottomNavigation.setTitleTextSize(14,11);
        binding.bottomNavigation.setTitleState(AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE);
        binding.bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));
        // Tab clicks go to onTabSelected, and the page listener below mirrors swipes back onto the
        // bar.
        binding.bottomNavigation.setOnTabSelectedListener((position,  wasSelected) -> onTabSelected(position,wasSelected));
        binding.viewPager.c(new ViewPager.OnPageChangeListener() {
                          @Override
                          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                          }

                          @Override
                          public void onPageSelected(int position) {
                              // With useCallback false, the highlight moves without firing the tab
                              // listener, so a swipe does not loop back into onTabSelected.
                              binding.bottomNavigation.setCurrentItem(position,false);
                          }

                          @Override
                          public void onPageScrollStateChanged(int state) {

                          }
                      }
        );
    }

    public final void setupFragments() {
        // Clearing first keeps repeated calls from adding duplicates. pagerAdapter must already
        // exist, since it is notified at the end. Position 0 must stay ScheduleFragment because
        // onTabSelected and onStudentChanged cast it.
        fragments.clear();
        fragments.add(new ScheduleFragment());
        fragments.add(new SchoolFragment());
        fragments.add(new CommunityFragment());
        fragments.add(new UserFragment());
        pagerAdapter.notifyDataSetChanged();
        // Keeps one page on each side of the current one alive.
        binding.viewPager.setOffscreenPageLimit(1);
    }


    private boolean onTabSelected(int position, boolean wasSelected) {
        // Choosing tab 1 passes null for the item that onSchoolListEvent marked.
        if (position == 1){
            binding.bottomNavigation.p(null,1);
        }
        // Pages change only on a fresh selection. Reselecting tab 0 instead refreshes the schedule
        // notice, when T() returns true.
        if(!wasSelected){
            binding.viewPager.setCurrentItem(position,false);
        }
        if (wasSelected && position == 0) {
            if(fragments.get(0).T())
                ((ScheduleFragment) fragments.get(0)).refreshNotice();
        }
        // Returning true accepts every selection.
        return true;
    }

    @Override
    public Resources getResources() {
        // Every call resets fontScale to 1.0 on the returned resources, so the system font-size
        // setting does not scale this screen's text.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 1.0f;
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void logout(Logout logout){
        // Clears the student, the session cache, both tables and the helper's login, then removes
        // three stored credential keys.
        viewModel.getStudent().k(null);
        App.storage.sessionCache().clear();
        App.storage.lessonDao().deleteAll();
        App.storage.studentDao().deleteAll();
        App.getQQHelper().logout();
        App.preferences.edit().remove("experimentPass")
                .remove("experimentUserName")
                .remove("token")
                .apply();
    }

    private void onStudentChanged(Student student) {
        // A null student adds a LoginFragment tagged LOGIN into mainFrame and returns the pager to
        // the first tab.
        if (student==null){
            System.out.println("需要用户进行登录");
            getSupportFragmentManager().i()
                    .b(R.id.mainFrame,
                            new LoginFragment(),"LOGIN").i();
            binding.viewPager.setCurrentItem(0);
        } else {
            // Only a first login triggers a schedule fetch, and only when the first fragment's T()
            // returns true.
            if (student.isFirstLogin()) {
                if(fragments.get(0).T())
                    ((ScheduleFragment) fragments.get(0)).fetchSchedule();
            } else {
                System.out.println("Observed student Change:" + student.getStudentId());
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches to fullscreen and portrait switches back. Each branch clears the
        // opposite flag first so the two are never set together. Other orientation values change
        // nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://屏幕旋转到横屏

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT://屏幕旋转到竖屏

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }
    private void confirmPermission() {
        DialogUtils
                .createDialog(this)
                .H("权限申请")
                .B("为了保障程序功能正常运行，应用需要以下必要权限：\n" +
                        "1.读写外部存储空间：程序使用此权限导出课表到文件并分享。\n" +
                        "点击确定以申请权限。")
                .E((dialog, v) -> {
                    // Request code 1 is not checked in onRequestPermissionsResult. Resetting
                    // permissionDenied lets onRestart handle permissions again.
                    permissions.request(PermissionHelper.PERMISSIONS,1);
                    permissionDenied = false;
                    return false;
                })
                .z(false)
                .I();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (!App.getEventBus().j(this)){
            App.getEventBus().q(this);
        }
        DimensionUtils.setup(this);
        getWindow().setBackgroundDrawable(null);
        viewModel = new a0(this).a(MainViewModel.class);
        loading = Loading.create(this);
        permissions = new PermissionHelper(this);
        // Without the permissions, the update check waits for onRequestPermissionsResult or
        // onRestart instead of running here.
        if(!permissions.isGranted(PermissionHelper.PERMISSIONS)){
            permissionDenied = true;
            confirmPermission();
        } else {
            if (App.isStorageUnavailable()) { //保存文件的存储空间异常
                k_2.o("创建Wuster文件夹失败，部分功能不可用");
            }
            loadData(false);
        }

        // The adapter wraps the same fragments list, so it must be built before setupFragments
        // notifies it.
        pagerAdapter =  new SchoolImagePagerAdapter(getSupportFragmentManager(),fragments);
        binding.viewPager.setAdapter(pagerAdapter);
        setupFragments();
        setupBottomNavigation();
        viewModel.getStudent().f(this,this::onStudentChanged);

        // The launch intent is handled only after the pager and navigation exist.
        handleIntent(getIntent());
        subscribeSchoolList();
        // When App reports the login as invalid, the student is cleared after the observer is
        // attached.
        if (App.isLoginInvalid()) viewModel.getStudent().k(null);
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void showNotice(NoticeEvent event){
        DialogUtils.showMessage(this,event.title,event.content);
        // Stores the notice date under noticeDate after showing it.
        App.preferences.edit().put("noticeDate",event.date).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getEventBus().t(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("Main OnKeyDown");
        // Walks fragments from the last added to the first, skipping those whose T() is false.
        // Only the first OnKeyDownHandler found is asked, and if it declines, the activity's
        // default handling runs.
        List<Fragment> fr = getSupportFragmentManager().g0();
        for (int i = fr.size() - 1; i >= 0; i--) {
            Fragment f = fr.get(i);
            if (!f.T()) continue;
            if (f instanceof OnKeyDownHandler) {
                return ((OnKeyDownHandler) f).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 接收URL请求
     * @param urlType 指定URL类型
     * */
    @m_2(threadMode = ThreadMode.MAIN)
    public void onURLResponse(IntentUrl urlType){
        // Each IntentUrl decides its own action against this activity.
        urlType.doAction(this);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("OnNewIntent"+intent);
        // setIntent must come before handleIntent, which reads the lesson extra from getIntent().
        setIntent(intent);
        handleIntent(intent);
    }
    public void updateWidget(){
        DayScheduleWidget.refresh(this);
    }
    public void shareApp(){
        // Copies the share text when a clipboard service exists and opens the share chooser either
        // way. The copied message is shown even when nothing was copied.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData data = ClipData.newPlainText("Label", getString(R.string.share_app_text));
        if(clipboard != null){
            clipboard.setPrimaryClip(data);
        }
        shareText(getString(R.string.share_this_app),getString(R.string.share_app_text));
        k_2.o(getString(R.string.share_text_copied));
    }

    public void shareText(String title, String content){
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // NEW_TASK lets the chosen share target start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void showNewVersion(VersionUpdate updateInfo){
        UpdateFragment updateFragment = UpdateFragment.newInstance(updateInfo);
        updateFragment.Q1(false);
        // The update dialog is shown only while the activity is not finishing.
        if (!isFinishing())
            updateFragment.show(getSupportFragmentManager());
    }
    private boolean openSchoolSite(e.o.a.j.a dialog,View v) {
        k_2.o("若弹出打开应用询问框请点击允许:)");
        // Any exception from starting the view intent, such as no app handling it, ends in a
        // message instead of a crash.
        try{
            Uri uri = Uri.parse("http://bkjx.wust.edu.cn/");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }catch (Exception e){
            k_2.o("跳转失败，手机没有安装浏览器");
        }
        return false;
    }

    public void showAnnouncement() {
        ConfirmDialog.showConfirmWithTitle(this, "公告",
                "很抱歉，由于学校的政策原因，Wuster将不再继续提供直接评教和选课功能，建议小伙伴们到教务系统进行选课相关操作！\n" +
                        "\n" +
                        "未来为了进一步在教务处政策允许的范围内方便小伙伴们的选课和评教，Wuster将会集成教务系统浏览器功能,优化手机端评教和选课的体验。\n" +
                        "感谢理解和支持，敬请期待:)", "打开教务系统", this::openSchoolSite);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and result arrays are ignored, and the whole permission set is checked
        // again. If it is refused with a rationale available, the rationale is shown; otherwise
        // the settings screen opens.
        if (this.permissions.isGranted(PermissionHelper.PERMISSIONS)){
            if (App.isStorageUnavailable()) { //保存文件的存储空间异常
                k_2.o("创建Wuster文件夹失败，部分功能不可用");
            }
            loadData(false);
        }else if (this.permissions.shouldShowRationale(PermissionHelper.PERMISSIONS)) {
            this.permissions.showRationale(PermissionHelper.PERMISSIONS);
        }else {
           this.permissions.openSettings();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to the activity repeats the permission check, but not while the first
        // permission dialog is unconfirmed. Once access is granted, dataLoaded keeps the unforced
        // check to one run.
        if (permissionDenied) return;
        if(this.permissions.isGranted(PermissionHelper.PERMISSIONS)){
            if (App.isStorageUnavailable()) { //保存文件的存储空间异常
                k_2.o("创建Wuster文件夹失败，部分功能不可用");
            }
            if (!dataLoaded) loadData(false);
            return;
        }
        if (this.permissions.shouldShowRationale(PermissionHelper.PERMISSIONS)) {
            this.permissions.showRationale(PermissionHelper.PERMISSIONS);
        }else {
            this.permissions.openSettings();
        }
    }
}
