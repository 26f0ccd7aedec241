/*
 * Shows the community login form and handles the login call. It restores the remembered username,
 * password and policy agreement from the encrypted store, and turns the agreement text into two
 * clickable spans. The register button registers this fragment on EventBus and opens
 * RegisterFragment, so a sticky RegEvent can later fill in the new username. attemptLogin checks
 * the fields and the policy checkbox, clears cookies and logs in. On success it saves or removes
 * the credentials according to the remember box and publishes the returned User.
 */
package xyz.alvomex.wuster.fragments.community;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import app.support.AppPrefs;
import app.support.UserHelper;

import org.greenrobot.eventbus.ThreadMode;

import web.CacheDirs;

import org.greenrobot.eventbus.Subscribe;

import app.binding.RegisterBinding;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.rxjava.rxlife.RxLife;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.ui.RichTextBuilder;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.RegEvent;
import xyz.alvomex.wuster.fragments.BaseFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class CommunityLoginFragment extends BaseFragment {

    public RegisterBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community_login;
    }

    /**
     * Sticky, but delivered only after registerEventBus has run in onRegisterClick; it replaces
     * the username field with the one from the RegEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OnReg(RegEvent event) {
        System.out.println("OnReg = " + event);
        binding.etUser.setText(event.getUser());
    }

    @Override
    public void initView() {
        binding = RegisterBinding.bind(getView());
        // "agreePolicy" becomes true after any successful login, so a returning user finds the box
        // already checked.
        binding.cbPolicy.setChecked(AppPrefs.store.getBoolean("agreePolicy", false));

        // The first span toggles the policy checkbox and the second opens the privacy policy page;
        // a press background colour of 0 is transparent, so tapping shows no highlight.
        binding.tvPolicy.setText(new RichTextBuilder().appendSpanItem(
                new SpecialTextUnit(getString(R.string.agree_policy)).setSpecialClickableUnit(new SpecialClickableUnit(binding.tvPolicy, this::onAgreeToggle).setNormalTextColor(getResources().getColor(R.color.primaryText)).setPressBgColor(0))).appendSpanItem(
                new SpecialTextUnit(getString(R.string.privacy_policy)).setSpecialClickableUnit(new SpecialClickableUnit(binding.tvPolicy, this::onPrivacyClick).setPressBgColor(0))).build());

        // Both fields default to empty strings; they hold saved values only if an earlier login
        // ran with the remember box checked.
        binding.etUser.setText(AppPrefs.store.getString("savedUsername", ""));
        binding.etPassword.setText(AppPrefs.store.getString("savedUserPass", ""));

        binding.checkBox.setChecked(AppPrefs.store.getBoolean("rememberUser", false));

        binding.fabLogin.setOnClickListener(this::onLoginClick);
        binding.cardReg.setOnClickListener(this::onRegisterClick);
    }

    private void onAgreeToggle(TextView textView, CustomClickableSpan spanInfo) {
        binding.cbPolicy.setChecked(!binding.cbPolicy.isChecked());
    }

    private void onPrivacyClick(TextView textView, CustomClickableSpan spanInfo) {
        WebFragment.createPage(CacheDirs.privacyPolicyPage(getString(R.string.app_name)), null).show2(getActivityFragmentManager());
    }

    private void onLoginClick(View view) {
        attemptLogin();
    }

    private void onRegisterClick(View view) {
        // Registration has to happen before RegisterFragment is shown so that its sticky RegEvent
        // reaches OnReg.
        registerEventBus();
        RegisterFragment fragment = RegisterFragment.newInstance(true);
        fragment.showInActivity(getAppActivity());
    }

    public final void attemptLogin() {
        String username = binding.etUser.getText().toString();
        String password = binding.etPassword.getText().toString();

        // The username is checked before the password, and focus moves to the first empty field;
        // no request is made until both are non-empty.
        if (TextUtils.isEmpty(username)) {
            binding.etUser.requestFocus();
            showToast(getString(R.string.please_input_username), 1000);
            return;
        } else if (TextUtils.isEmpty(password)) {
            binding.etPassword.requestFocus();
            showToast(getString(R.string.please_input_password), 1000);
            return;
        }
        // Without the checkbox nothing is sent; the tip's button opens a dialog explaining why
        // agreement is required.
        if (!binding.cbPolicy.isChecked()) {
            PopTip.show(R.drawable.ic_info, "需要您勾选同意隐私政策", "了解更多").autoDismiss(2000).setOnButtonClickListener((f, v) -> {
                MessageDialog.show("为什么要我同意隐私政策？", "由于有关部门隐私保护政策要求，未设置此选项的应用将不允许上架部分应用商店:(");
                return false;
            });
        } else {
            App.getContext().hideSoftInput(getAppActivity().getWindow());
            // Clearing the cookie jar first means the login request carries no session cookies
            // from an earlier account.
            App.cookieJar.clearAll();
            // The loading dialog from showLoading is handed to LoadingObserver, results are
            // delivered on the main thread, and RxLife disposes the call with this fragment.
            UserHelper.login(username, password).observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(this)).subscribe(new LoadingObserver<User>(showLoading(R.string.signing_in)) {
                @Override
                public void onError(Throwable e) {
                    // The parent handler runs first, and the error's message is then shown for
                    // 2000 ms.
                    super.onError(e);
                    showToast(e.getMessage(), 2000);
                }

                @Override
                public void handleResult(User user) throws Throwable {
                    System.out.println("登录成功");
                    EncryptedPreferences.EncryptedEditor editor = AppPrefs.store.edit();
                    // "agreePolicy" can be set to true without a check, because this path is only
                    // reached when the policy box is checked.
                    editor.putBoolean("rememberUser", binding.checkBox.isChecked());
                    editor.putBoolean("agreePolicy", true);
                    if (binding.checkBox.isChecked()) {
                        editor.putString("savedUsername", username).putString("savedUserPass", password);
                    } else {
                        editor.remove("savedUserPass").remove("savedUsername");
                    }
                    editor.apply();
                    // The flag is set on the returned user before it becomes the shared instance
                    // through setInstance.
                    user.setShouldGetEvents(true);
                    User.setInstance(user);
                    PopTip.show(R.drawable.ic_check, "登录成功:)").autoDismiss(2000);
                }
            });
        }
    }

    /**
     * dur is passed to autoDismiss as the display time; the callers here use 1000 and 2000.
     */
    public final void showToast(String msg, long dur) {
        PopTip.show(R.drawable.ic_info, msg).autoDismiss(dur);
    }
}
