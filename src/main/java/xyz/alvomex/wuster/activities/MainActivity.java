/*
 * Hosts the main screen: a ViewPager2 of tab fragments kept in step with a bottom navigation bar,
 * plus a login overlay added whenever the observed user is the default one. It also subscribes to
 * event-bus messages for semesters, notices, URL intents, token and decryption errors, version
 * updates and badge clearing. onCreate must inflate the binding before anything touches it, build
 * the fragment list before the navigation, and then observe the user and handle the launching
 * intent. Tab positions follow the fragments list: 0 schedule, 1 school, 2 community unless it is
 * closed, then the user page. Pending user events fetched from the server put a badge on item 2
 * and are reposted as sticky events.
 */
package xyz.alvomex.wuster.activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import list.FragmentTabAdapter;

import app.binding.MainActivityBinding;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.baidu.mobstat.StatService;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.rxjava.rxlife.RxLife;

import viewmodel.MainViewModel;

import app.input.KeyDownListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import logging.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;

import app.support.ApiUtils;
import app.support.AppPrefs;
import app.support.DimenUtils;
import app.support.ThreadSchedulers;
import app.support.StatusBarUtils;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.bean.UserEvent;
import xyz.alvomex.wuster.dialog.UpdateFragment;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.ClearBadge;
import xyz.alvomex.wuster.event.HttpEncryptError;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.event.Logout;
import xyz.alvomex.wuster.event.NoticeEvent;
import xyz.alvomex.wuster.event.SemesterEvent;
import xyz.alvomex.wuster.event.SchoolListEvent;
import xyz.alvomex.wuster.event.TokenError;
import xyz.alvomex.wuster.event.VersionUpdate;
import xyz.alvomex.wuster.fragments.LoginFragment;
import xyz.alvomex.wuster.fragments.UserFragment;
import xyz.alvomex.wuster.fragments.community.CommunityFragment;
import xyz.alvomex.wuster.fragments.community.RegisterFragment;
import xyz.alvomex.wuster.fragments.school.LessonCardFragment;
import xyz.alvomex.wuster.fragments.school.ScheduleFragment;
import xyz.alvomex.wuster.fragments.school.SchoolFragment;
import xyz.alvomex.wuster.views.DayScheduleWidget;

public class MainActivity extends BaseActivity {
    public MainActivityBinding binding;
    /**
     * Pages backing the pager, rebuilt by setupFragments; their order defines every tab position
     * used below.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public FragmentTabAdapter pagerAdapter;
    public MainViewModel viewModel;
    /**
     * Starts true so the first onPageSelected, fired when the adapter is set, leaves the status
     * bar alone; every page change afterwards clears it.
     */
    public boolean ignorePageChange = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Android P on, lets content extend into the display cutout along the short edges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // BaseActivity.onCreate has already registered this instance; the check avoids EventBus
        // throwing on a second registration.
        if (!App.eventBus().isRegistered(this))
            App.eventBus().register(this);
        StatusBarUtils.setTransparentStatusBar(this);
        DimenUtils.applyNavigationBar(this, true);
        getWindow().setBackgroundDrawable(null);
        // Scoped to this activity, so the same view model survives configuration changes.
        viewModel =  new ViewModelProvider(this).get(MainViewModel.class);
        applyStatusBarStyle(false);


        // Created before setupFragments, which calls notifyDataSetChanged on it.
        pagerAdapter = new FragmentTabAdapter(fragments, this);
        binding.viewPager.setOffscreenPageLimit(1);
        binding.viewPager.setAdapter(pagerAdapter);
        setupFragments();
        setupNavigation();
        // LiveData delivers the current user once the activity is started, so the login overlay
        // appears on first launch without a separate check.
        User.getLiveDataInstance().observe(this, this::onUserChanged);
        handleIntent(getIntent());
        subscribeSchoolEvents();
        // After an app version change, logout clears credentials and local schedule data. The null
        // event is accepted because logout never reads it, but binding must already exist because
        // the override moves the pager.
        if (AppPrefs.checkVersionChanged()) {
            logout(null);
        }
        StatService.start(this);
        this.fetchUserEvents();
    }

    /**
     * Choosing tab 1 clears its badge. A fresh selection jumps the pager without animation, while
     * tapping the already selected schedule tab asks the visible schedule page to show its lesson
     * notice. Returning true accepts the selection. The cast holds because setupFragments always
     * puts ScheduleFragment at index 0.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {
        System.out.println("setOnTabSelectedListener");
        if (position == 1) {
            binding.navigationBar.setNotification((String) null, 1);
        }
        if (!wasSelected)
            binding.viewPager.setCurrentItem(position, false);
        if (wasSelected && position == 0) {
            if (fragments.get(0).isVisible()) {
                ((ScheduleFragment)fragments.get(0)).showLessonNotice();
            }
        }
        return true;
    }

    private void onUserChanged(User user) {
        // A user published again while the overlay is up (a registration) keeps the one overlay.
        if (user.isDefault() && getSupportFragmentManager().findFragmentByTag("LOGIN") == null) {
            System.out.println("需要用户进行登录");
            // The overlay is added over the main frame under the tag checked above, and the pager
            // is sent back to the first page beneath it.
            getSupportFragmentManager().beginTransaction().add(R.id.mainFrame, new LoginFragment(), "LOGIN").commit();
            binding.viewPager.setCurrentItem(0);
        } else if (user.shouldGetEvents) {
            fetchUserEvents();
        }
    }

    private boolean openRegister(MessageDialog dialog, View which) {
        // Opens the registration sheet; returning false lets the prompt dialog close.
        RegisterFragment.newInstance(false).show2(this.getSupportFragmentManager());
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this subclass unregisters, so a destroyed main screen stops receiving bus events.
        App.eventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onURLResponse(IntentUrl url) {
        // Each parsed URL carries its own action; URLs posted by handleIntent end up here.
        url.doAction(this);
    }

    /** The semester that the server marks current is shown, and imports and the widget use it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSemesters(SemesterEvent event) {
        Semester current = event.current(), shown = Semester.getInstance();
        if (current == null) return;
        // The first start's logout may have installed it already, after the week was computed.
        if (!(current.getName().equals(shown.getName()) && current.getBeginDate().equals(shown.getBeginDate())))
            Semester.setInstance(current);
        // Recomputed on every event, whether or not the semester was replaced, and then pushed
        // into the week LiveData so observers redraw. setValue is allowed because the subscriber
        // runs on the main thread.
        viewModel.setCurrentWeek(viewModel.calculateCurrentWeek());
        viewModel.getWeekLive().setValue(viewModel.getCurrentWeek());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEncryptError(HttpEncryptError event) {
        // Debug builds also show the URL that failed to decrypt; every build logs the user out.
        if (App.isDebugMode(this)) {
            MessageDialog.show("解密失败", event.url);
        }
        ToastUtils.show("登录信息过期，请重新登录");
        logout(null);
    }



    @Override
    @SuppressLint("SwitchIntDef")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the status bar by going fullscreen, and portrait undoes it; other
        // orientations change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //横向
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //纵向
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    public Resources getResources() {
        // Forces fontScale to 1.0 on every call, so the system font-size setting doesn't enlarge
        // the layouts. The returned Resources have already been updated in place.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 1.0f;//1为默认大小倍率
        res.updateConfiguration( config,res.getDisplayMetrics() );
        return res;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("OnNewIntent" + intent);
        // setIntent must come first, because handleIntent reads the lesson extra from getIntent()
        // rather than from its argument.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    /**
     * Accounts without a planet login get a prompt to register or log in, skipped while any dialog
     * is already running so repeated token errors don't stack dialogs. Planet logins fall back to
     * the base forced-offline dialog.
     */
    @Override
    public void onTokenError(TokenError event) {
        User user = User.getInstance();
        if (!user.isPlanetLogin()) {
            LogUtils.log("onTokenError=" + event.getUrl());
            if (BaseDialog.getRunningDialogList().size() != 0) return;
            MessageDialog.show("需要登录星球账号", "非常抱歉，出于安全性考虑，此操作需要您登录星球账号:(")
                    .setOkButton("去注册/登录", (dialog, which) -> openRegister(dialog, which));
        } else {
            super.onTokenError(event);
        }
    }

    @Override
    public void logout(Logout event) {
        super.logout(event);
        // After the base class has cleared the session, the pager returns to the first page.
        binding.viewPager.setCurrentItem(0);

    }

    @Override
    public void onClearBadge(ClearBadge event) {
        super.onClearBadge(event);
        // Removes the badge from item 2, where handleEventsResult puts it.
        binding.navigationBar.setNotification((String) null, 2);
    }

    /**
     * Static accessors that the anonymous page callback in setupNavigation uses; the setter
     * returns the value it stores.
     */
    public static boolean isIgnorePageChange(MainActivity cls) {
        return cls.ignorePageChange;
    }

    public static MainActivityBinding getBinding(MainActivity cls) {
        return cls.binding;
    }

    public static boolean setIgnorePageChange(MainActivity cls, boolean val) {
        return cls.ignorePageChange = val;
    }

    public final void fetchUserEvents() {
        // Runs only for planet-login accounts while the community is not closed; otherwise nothing
        // is requested.
        if (User.getInstance().isPlanetLogin() && !AppPrefs.isCommunityClosed()) {
            LogUtils.log("begin getUserEvent");
            // The stored last-event time acts as a cursor, and logout sets it to null. Errors are
            // ignored, and RxLife disposes the request with this activity's lifecycle.
            RxHttp.postForm("user/getEvents")
                    .add("lastEventTime", AppPrefs.getLastEventTime())
                    .asResult(null)
                    .compose(ThreadSchedulers.getTransformer())
                    .to(RxLife.to(this))
                    .subscribe((result) -> handleEventsResult(result), throwable -> {
                    });
        }
    }

    /**
     * Events are parsed only from a successful result, and only new ones keep their raw JSON. Any
     * non-null text shows the badge on item 2, which onClearBadge removes with null. The sticky
     * post lets screens registered later still receive the latest events.
     */
    private void handleEventsResult(APIResult result) throws Throwable {
        LogUtils.log("events=" + result.getResult() + "\n" + AppPrefs.getLastEventTime());
        if (result.isSuccessful()) {
            UserEvent events = new Gson().fromJson(result.getDataString(), UserEvent.class);
            if (events.haveNew()) {
                events.setJson(result.getDataString());
                binding.navigationBar.setNotification(" ", 2);
                App.eventBus().postSticky(events);
            }
        }
    }

    public final void subscribeSchoolEvents() {
        // Results are delivered on the main thread and disposed with this activity; failures are
        // ignored.
        ApiUtils.getSchoolList().observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe((event) -> handleSchoolList(event), throwable -> {
                });
    }

    public static void handleSchoolList(SchoolListEvent event) throws Throwable {
        // Posted sticky, so subscribers registering after the list arrives still get the latest
        // one.
        App.eventBus().postSticky(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNewVersion(VersionUpdate event) {
        // The update dialog can't be cancelled and is skipped while the activity is finishing.
        UpdateFragment df = UpdateFragment.newInstance(event);
        df.setCancelable(false);

        if (!this.isFinishing()) {
            df.showDialog(this.getSupportFragmentManager());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNotice(NoticeEvent event) {
        // A notice with a button intent shows only the buttons it enables, and each one runs its
        // URL and stores the notice's pubTime. Without an intent, "不再提醒" stores pubTime, while
        // "知道了" just closes the dialog without storing it.
        MessageDialog dialog = MessageDialog.build();
        dialog.setTitle(event.title);
        dialog.setMessage(event.content + "\n" + event.pubTime);
        NoticeEvent.ButtonIntent buttons = event.getIntent();
        if (buttons != null) {
            if (buttons.isShowOkBtn()) {
                dialog.setOkButton(buttons.getOkBtnText(), (d, which) -> onNoticeOkClicked(buttons, event, d, which));
            }
            if (buttons.isShowCancelBtn()) {
                dialog.setCancelButton(buttons.getCancelBtnText(), (d, which) -> onNoticeCancelClicked(buttons, event, d, which));
            }
            if (buttons.isShowOtherBtn()) {
                dialog.setOtherButton(buttons.getOtherBtnText(), (d, which) -> onNoticeOtherClicked(buttons, event, d, which));
            }
        } else {
            dialog.setCancelButton("不再提醒", (d, which) -> onNoticeDismissClicked(event, d, which)).setOkButton("知道了");
        }


        dialog.show();
    }

    private boolean onNoticeOkClicked(NoticeEvent.ButtonIntent buttons, NoticeEvent event, MessageDialog dialog, View which) {
        // The URL action runs directly here instead of being posted on the bus.
        IntentUrl.parse("app", buttons.getOkBtnIntent()).doAction(this);
        AppPrefs.setNoticeTime(event.pubTime);
        return false;
    }

    private boolean onNoticeCancelClicked(NoticeEvent.ButtonIntent buttons, NoticeEvent event, MessageDialog dialog, View which) {
        IntentUrl.parse("app", buttons.getCancelBtnIntent()).doAction(this);
        AppPrefs.setNoticeTime(event.pubTime);
        return false;
    }

    private boolean onNoticeOtherClicked(NoticeEvent.ButtonIntent buttons, NoticeEvent event, MessageDialog dialog, View which) {
        IntentUrl.parse("app", buttons.getOtherBtnIntent()).doAction(this);
        AppPrefs.setNoticeTime(event.pubTime);
        return false;
    }

    public static boolean onNoticeDismissClicked(NoticeEvent event, MessageDialog dialog, View which) {
        AppPrefs.setNoticeTime(event.pubTime);
        return false;
    }

    public void shareApp() {
        // The share text goes to the clipboard when a clipboard service exists; the share chooser
        // opens either way.
        ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
        ClipData clipData = ClipData.newPlainText("Label", this.getString(R.string.share_app_text));
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }

        this.shareText(this.getString(R.string.share_this_app), this.getString(R.string.share_app_text));
        ToastUtils.show(this.getString(R.string.share_text_copied));
    }

    public void shareText(String subject, String body) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK lets the chooser start even when called from a non-activity context path.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sharingIntent, this.getString(R.string.share_with)));
    }

    public void refreshWidget() {
        DayScheduleWidget.refreshAll(this);
    }

    /**
     * Only URIs with the "wuster" scheme become IntentUrl events, handled by onURLResponse. A
     * lesson extra opens a lesson card, removing any existing card first so only one is shown.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        System.out.println("MainActivity.handleIntent:" + intent.getData());
        if (intent.getData() != null && "wuster".equals(intent.getData().getScheme())) {
            App.eventBus().post(IntentUrl.parse("app", intent.getData().toString()));
        }

        Lesson lesson = (Lesson)this.getIntent().getSerializableExtra("lesson");
        System.out.println("lesson:" + lesson);
        if (lesson != null) {
            LessonCardFragment lessonCardFragment = (LessonCardFragment)this.getSupportFragmentManager().findFragmentByTag(LessonCardFragment.class.getSimpleName());
            if (lessonCardFragment != null) {
                this.getSupportFragmentManager().beginTransaction().remove(lessonCardFragment).commit();
            }

            LessonCardFragment.newInstanceWithAnim(lesson, false).show2(this.getSupportFragmentManager());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Translucency support is checked on every focus change, and the bar is refreshed only
        // when the result differs.
        boolean suggestTranslucence = DimenUtils.supportsTranslucentNavigation(this);
        if (binding.navigationBar.isTranslucentNavigationEnabled() != suggestTranslucence) {
            binding.navigationBar.setTranslucentNavigationEnabled(suggestTranslucence);
            binding.navigationBar.refresh();
            System.out.println("onChange:" + binding.navigationBar.isTranslucentNavigationEnabled());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("Main OnKeyDown");
        List<Fragment> allFragments = this.getSupportFragmentManager().getFragments();
        // With one fragment or none the loop body never runs, so the key goes to default handling.
        // Otherwise a visible top fragment implementing KeyDownListener handles the key first, and
        // a false return still falls through to super.
        int len = allFragments.size();
        // Only the topmost fragment is consulted.
        for (int i = len - 1; i > 0; i--) {
            Fragment frg = allFragments.get(allFragments.size() - 1);
            if (frg.isVisible()) {
                if (frg instanceof KeyDownListener)
                    return ((KeyDownListener)frg).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
                else
                    return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void setupNavigation() {
        (new AHBottomNavigationAdapter(this, R.menu.navigation)).setupWithBottomNavigation(this.binding.navigationBar, null);
        if (AppPrefs.prefs.getBoolean("closeCommunity", false)) {
            binding.navigationBar.removeItemAtIndex(2);
        }

        binding.navigationBar.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));
        binding.navigationBar.setBehaviorTranslationEnabled(false);
        binding.navigationBar.setTranslucentNavigationEnabled(DimenUtils.supportsTranslucentNavigation(this));
        binding.navigationBar.setAccentColor(getResources().getColor(R.color.colorAccent));
        binding.navigationBar.setInactiveColor(getResources().getColor(R.color.divider));
        binding.navigationBar.setForceTint(true);
        binding.navigationBar.setTitleTextSize(14.0F, 11.0F);
        binding.navigationBar.setTitleState(AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE);
        binding.navigationBar.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));
        binding.navigationBar.setOnTabSelectedListener((position, wasSelected) -> {
            return onTabSelected(position, wasSelected);
        });






        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                System.out.println("registerOnPageChangeCallback");
                // Pages 1 and 2 get a dark status bar theme, and other pages a light one.
                if (!isIgnorePageChange(MainActivity.this)) {
                    StatusBarUtils.setStatusBarDarkTheme(MainActivity.this, position == 1 || position == 2);
                }

                // Statistics time the community page while it is showing; any other page, or a
                // closed community, ends the timing.
                if (position == 2 && !AppPrefs.isCommunityClosed()) {
                    StatService.onPageStart(MainActivity.this, "社区");
                } else {
                    StatService.onPageEnd(MainActivity.this, "社区");
                }

                setIgnorePageChange(MainActivity.this, false);
                // Keeps the bottom bar in step with swipes; the false argument avoids firing the
                // tab listener again, which would loop back into the pager.
                getBinding(MainActivity.this).navigationBar.setCurrentItem(position, false);
            }
        });
    }



    public void applyStatusBarStyle(boolean stayIcon) {
        ApiUtils.checkUpdate2(stayIcon);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setupFragments() {
        // Clearing first makes repeat calls rebuild the list rather than append to it. The
        // community page is left out when closeCommunity is set, which shifts the user page to
        // index 2.
        this.fragments.clear();
        this.fragments.add(new ScheduleFragment());
        this.fragments.add(new SchoolFragment());
        if (!AppPrefs.prefs.getBoolean("closeCommunity", false)) {
            this.fragments.add(new CommunityFragment());
        }

        this.fragments.add(new UserFragment());
        this.binding.viewPager.setOffscreenPageLimit(1);
        this.pagerAdapter.notifyDataSetChanged();
    }
}
