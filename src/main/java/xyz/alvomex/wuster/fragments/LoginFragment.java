/*
 * Hosts two login pages in a ViewPager, the community page at index 0 and the school page at index
 * 1, with two tab buttons above them. Swipes and button taps both end in switchTab, which
 * recolours the buttons and animates the indicator and the wave header toward the chosen tab. The
 * fragment watches the user LiveData and removes itself once a non-default user appears. A help
 * button opens a menu of login problems with follow-up dialogs. On first use a guide walks through
 * the buttons and clears its preference flag when finished.
 */
package xyz.alvomex.wuster.fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import list.FragmentTabAdapter2;

import app.binding.HomeBinding;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;

import app.input.KeyDownListener;

import logging.LogUtils;

import app.support.AppPrefs;
import app.support.DisplayUtils;

import app.ui.DialogUtils;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.fragments.community.CommunityLoginFragment;
import xyz.alvomex.wuster.fragments.school.SchoolLoginFragment;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends ChildFragment implements KeyDownListener {

  public HomeBinding mBinding;
  public FragmentTabAdapter2 mAdapter;
  /**
   * Indicator translationX for the second tab, 132dp in pixels; the first tab rests at 0.
   */
  public float mFirstTabLeft;
  /**
   * 1200dp in pixels, the width used to place the wave header for each tab together with mMargin,
   * the screen width in pixels.
   */
  public float mMarginWidth;
  public float mMargin;
  /**
   * Kept between calls so a new tab switch can cancel a set that is still running.
   */
  public AnimatorSet mProgressAnimator; // 动画集合

  @Override public int getToolbarStyle() {
    return 748;
  }

  @Override public String getPageName() {
    return "登录页面";
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_login;
  }

  @Override public void initView() {
    mBinding = HomeBinding.bind(getView());

    //设置viewpager适配器
    List<Fragment> list = new ArrayList<>();
    // Page order must match DISPLAY_COMMUNITY (0) and DISPLAY_EDU (1), which the buttons pass to
    // setCurrentItem, and switchTab's test of 0 against any other index.
    list.add(new CommunityLoginFragment());
    list.add(new SchoolLoginFragment());
    mAdapter = new FragmentTabAdapter2(getChildFragmentManager(), list);
    mBinding.viewPager.setAdapter(mAdapter);
    mBinding.btnLoginProblem.setOnClickListener(this::showLoginProblems);

    mBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrollStateChanged(int arg0) {}

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {}

      // Tab buttons also arrive here, because setCurrentItem fires onPageSelected when the page
      // actually changes.
      @Override public void onPageSelected(int arg0) {
        switchTab(arg0);
      }
    });

    // 初始化Tab位置,适配DPI
    mFirstTabLeft = DisplayUtils.dp2px(requireContext(), 132f);
    mMarginWidth = DisplayUtils.dp2px(requireContext(), 1200f);
    mMargin = DisplayUtils.getScreenWidth(requireContext());
    mBinding.btnSchool.setOnClickListener(this::selectSecondTab);
    mBinding.btnCommunity.setOnClickListener(this::selectFirstTab);

    // 监听用户变化，登录成功后移除登录页面
    User.getLiveDataInstance().observe(getViewLifecycleOwner(), this::handleUserChange);

    // The flag is cleared only when the whole sequence finishes, so the guide shows again on later
    // visits until then.
    if (AppPrefs.shouldShowLoginLead()) showGuideTips();
  }

  private void handleUserChange(User user) {
    // A non-default user means login succeeded, so the fragment removes itself from its parent
    // manager; a default user leaves the page in place.
    if (!user.isDefault()) getParentFragmentManager().beginTransaction().remove(this).commit();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the whole activity instead of popping this page; other keys are reported as
    // unhandled.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      getAppActivity().finish();
      return true;
    }
    return false;
  }

  private void selectFirstTab(View ignored) {
    mBinding.viewPager.setCurrentItem(DISPLAY_COMMUNITY);
  }

  private void selectSecondTab(View ignored) {
    mBinding.viewPager.setCurrentItem(DISPLAY_EDU);
  }

  // 切换tab
  public final void switchTab(int tab) {
    System.out.println("selected:" + tab);
    // Cancelling first stops two sets from writing the same translations at once; the new
    // animators start from the current positions, so a reversal mid-flight continues smoothly.
    if (mProgressAnimator != null && mProgressAnimator.isRunning())
      mProgressAnimator.cancel();
    mProgressAnimator = new AnimatorSet();
    ValueAnimator fraction;
    ValueAnimator progress;

    // Tab 0 puts the indicator at 0 and the header at -mMarginWidth/12; any other index uses the
    // second-tab targets.
    if (0 == tab) {
      mBinding.btnCommunity.setTextColor(getResources().getColor(R.color.white));
      mBinding.btnSchool.setTextColor(getResources().getColor(R.color.colorPrimary));
      fraction = ValueAnimator.ofFloat(mBinding.indicator.getTranslationX(), 0f);
      // If mMarginWidth is 1200px and the screen is 360px wide, tab 0 moves the header to -100 and
      // the other tab to -(1200 - 360 - 100) = -740.
      progress = ValueAnimator.ofFloat(mBinding.waveHeader.getTranslationX(), -mMarginWidth / 12);
    } else {
      mBinding.btnCommunity.setTextColor(getResources().getColor(R.color.colorPrimary));
      mBinding.btnSchool.setTextColor(getResources().getColor(R.color.white));
      fraction = ValueAnimator.ofFloat(mBinding.indicator.getTranslationX(), mFirstTabLeft);
      progress = ValueAnimator.ofFloat(mBinding.waveHeader.getTranslationX(),
          -(mMarginWidth - mMargin - mMarginWidth / 12));
    }

    // fraction moves the indicator through slidePanel and progress moves the wave header through
    // slideIndicator, over 600 ms and 1000 ms.
    fraction.addUpdateListener(this::slidePanel);
    progress.addUpdateListener(this::slideIndicator);
    fraction.setDuration(600);
    progress.setDuration(1000);
    mProgressAnimator.play(fraction).with(progress);
    // Set on the AnimatorSet, the interpolator applies to both child animators, so each overshoots
    // its target before settling.
    mProgressAnimator.setInterpolator(new OvershootInterpolator());
    mProgressAnimator.start();
  }

  private void slidePanel(ValueAnimator animation) {
    Float fraction = (Float) animation.getAnimatedValue();
    mBinding.indicator.setTranslationX(fraction);
  }

  private void slideIndicator(ValueAnimator animation) {
    Float progress = (Float) animation.getAnimatedValue();
    mBinding.waveHeader.setTranslationX(progress);
  }

  private void showLoginProblems(View ignored) {
    BottomMenu.show("登录遇到问题?", null, getResources().getStringArray(R.array.loginProblems),
        this::onProblemSelected);
  }

  /**
   * which is the index into the loginProblems array: 0 explains community password recovery, 1
   * leads to the school password reset, any other value shows the general help dialog.
   */
  private boolean onProblemSelected(BottomMenu dialog, CharSequence text, int which) {
    switch (which) {
      case 0:
        MessageDialog.show("找回星球账号密码", "抱歉，当前社区并不支持自助找回密码，如果您忘记了你的星球账号密码，请加用户QQ群联系管理进行重置:(")
            .setOkButton("加入用户群", this::joinQqGroupForLogin);
        break;
      case 1:
        showResetPasswordDialog();
        break;
      default:
        MessageDialog.show("其他问题",
            "对您的遇到的问题深感抱歉，无法登录可能是由于您当前使用的版本为旧版本，您可以尝试下载最新版本，若问题仍未解决，建议您加入我们的用户QQ群进行反馈，您也可以在反馈页面进行反馈，但是该渠道即时性较弱。")
            .setOkButton("加入用户群", this::joinQqGroupForFeedback)
            .setCancelButton("去反馈", this::openFeedback)
            .setOtherButton("更新", this::openUpdatePage);
    }
    return false;
  }

  private boolean openUpdatePage(MessageDialog dialog, View arg1) {
    // With no app able to handle the VIEW intent, startActivity throws and a toast is shown
    // instead.
    try {
      Uri destination = Uri.parse("https://www.coolapk.com/apk/223911");
      Intent intent = new Intent(Intent.ACTION_VIEW, destination);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (Exception e) {
      ToastUtils.show("您没有安装任何浏览器");
    }
    return false;
  }

  private boolean openFeedback(MessageDialog dialog, View view) {
    App.openSupport(getParentFragmentManager());
    return false;
  }

  private boolean joinQqGroupForFeedback(MessageDialog dialog, View view) {
    App.getContext().joinQqGroup(getAppActivity());
    return false;
  }

  private boolean joinQqGroupForLogin(MessageDialog dialog, View view) {
    App.getContext().joinQqGroup(getAppActivity());
    return false;
  }

  /**
   * The reset page opens only after the user confirms this explanation dialog.
   */
  public void showResetPasswordDialog() {
    String title = "重置教务处密码";
    String text = "密码为统一身份认证平台密码(默认为出生年月日8位)，请尝试失败后再重置密码!";
    DialogUtils.createDialog(title, text, "已知晓，继续重置",
        (dialog, arg1) -> openPasswordRecovery(dialog, arg1));
  }

  private boolean openPasswordRecovery(MessageDialog dialog, View view) {
    // 转到教务处页面
    WebFragment.createPage("https://auth.wust.edu.cn:4102/#/password/passwordFound", null)
        .show2(getParentFragmentManager());
    return false;
  }

  private static final int DISPLAY_COMMUNITY = 0;
  private static final int DISPLAY_EDU = 1;

  /**
   * Three targets are shown in order; each is non-cancelable, so the user steps through every one
   * before the sequence can finish.
   */
  public void showGuideTips() {
    LogUtils.log("showLeadTips");
    new TapTargetSequence(requireActivity()).targets(
        TapTarget.forView(mBinding.btnSchool, "在此处使用教务系统账号登录",
            "为了安全性考虑，使用此方式登录Wuster，社区功能将被限制使用:(").cancelable(false),
        TapTarget.forView(mBinding.btnCommunity, "在此处使用星球账号登录(推荐)",
            "使用星球账号进行登录，解锁Wuster App的全部功能\uD83D\uDE0A").cancelable(false),
        TapTarget.forView(mBinding.btnLoginProblem, "登录遇到问题？", "登录遇到问题时点击此按钮查看解决方法:)")
            .cancelable(false)).listener(new TapTargetSequence.Listener() {
      @Override public void onSequenceFinish() {
        AppPrefs.setShouldShowLoginLead(false);
      }

      @Override public void onSequenceCanceled(TapTarget target) {}

      @Override public void onSequenceStep(TapTarget target, boolean b) {}
    }).start();
  }
}
