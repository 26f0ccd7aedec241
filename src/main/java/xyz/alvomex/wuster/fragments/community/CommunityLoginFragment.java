package xyz.alvomex.wuster.fragments.community;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import spaninfo.SpanInfo;

import app.support.AppPrefs;
import app.support.UserHelper;

import org.greenrobot.eventbus.ThreadMode;

import web.CacheDirs;

import keys.Subscribe;

import app.binding.RegisterBinding;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import lifecycle.AndroidLifecycle;
import schedulers.MainSchedulers;
import spanbuilder.SpanBuilder;
import spans.SpanClick;
import spans.SpanText;
import popup.DialogCallback;
import popup.ToastUtils;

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

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OnReg(RegEvent event) {
        System.out.println("OnReg = " + event);
        binding.userInput.setText(event.getUser());
    }

    @Override
    public void initView() {
        binding = RegisterBinding.bind(getView());
        binding.policyCheckBox.setChecked(AppPrefs.store.getBoolean("agreePolicy", false));

        binding.policyText.setText(new SpanBuilder().append(
                new SpanText(getString(R.string.agree_policy)).setSpan(new SpanClick(binding.policyText, this::onAgreeToggle).setColor(getResources().getColor(R.color.primaryText)).setFlags(0))).append(
                new SpanText(getString(R.string.privacy_policy)).setSpan(new SpanClick(binding.policyText, this::onPrivacyClick).setFlags(0))).build());

        binding.userInput.setText(AppPrefs.store.getString("savedUsername", ""));
        binding.passwordInput.setText(AppPrefs.store.getString("savedUserPass", ""));

        binding.rememberCheckBox.setChecked(AppPrefs.store.getBoolean("rememberUser", false));

        binding.loginButton.setOnClickListener(this::onLoginClick);
        binding.registerCard.setOnClickListener(this::onRegisterClick);
    }

    private void onAgreeToggle(TextView textView, SpanInfo spanInfo) {
        binding.policyCheckBox.setChecked(!binding.policyCheckBox.isChecked());
    }

    private void onPrivacyClick(TextView textView, SpanInfo spanInfo) {
        WebFragment.createPage(CacheDirs.privacyPolicyPage(getString(R.string.app_name)), null).show2(getFragmentManager());
    }

    private void onLoginClick(View view) {
        attemptLogin();
    }

    private void onRegisterClick(View view) {
        registerEventBus();
        RegisterFragment fragment = RegisterFragment.newInstance(true);
        fragment.show(getAppActivity());
    }

    public final void attemptLogin() {
        String username = binding.userInput.getText().toString();
        String password = binding.passwordInput.getText().toString();

        if (TextUtils.isEmpty(username)) {
            binding.userInput.requestFocus();
            showToast(getString(R.string.please_input_username), 1000);
            return;
        } else if (TextUtils.isEmpty(password)) {
            binding.passwordInput.requestFocus();
            showToast(getString(R.string.please_input_password), 1000);
            return;
        }
        if (!binding.policyCheckBox.isChecked()) {
            ToastUtils.showWithAction(R.drawable.ic_info, "需要您勾选同意隐私政策", "了解更多").setDuration(2000).setAction((f, v) -> {
                DialogCallback.showMessage("为什么要我同意隐私政策？", "由于有关部门隐私保护政策要求，未设置此选项的应用将不允许上架部分应用商店:(");
                return false;
            });
        } else {
            App.getInstance().setupWindow(getAppActivity().getWindow());
            App.cookieJar.clearAll();
            UserHelper.login(username, password).subscribeOn(MainSchedulers.io()).autoDispose(AndroidLifecycle.from(this)).subscribe(new LoadingObserver<User>(showLoading(R.string.signing_in)) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    showToast(e.getMessage(), 2000);
                }

                @Override
                public void handleResult(User user) throws Throwable {
                    System.out.println("登录成功");
                    EncryptedPreferences.EncryptedEditor editor = AppPrefs.store.edit();
                    editor.putBoolean("rememberUser", binding.rememberCheckBox.isChecked());
                    editor.putBoolean("agreePolicy", true);
                    if (binding.rememberCheckBox.isChecked()) {
                        editor.putString("savedUsername", username).putString("savedUserPass", password);
                    } else {
                        editor.remove("savedUserPass").remove("savedUsername");
                    }
                    editor.apply();
                    user.setShouldGetEvents(true);
                    User.setInstance(user);
                    ToastUtils.show(R.drawable.ic_check, "登录成功:)").setDuration(2000);
                }
            });
        }
    }

    public final void showToast(String msg, long dur) {
        ToastUtils.show(R.drawable.ic_info, msg).setDuration(dur);
    }
}
