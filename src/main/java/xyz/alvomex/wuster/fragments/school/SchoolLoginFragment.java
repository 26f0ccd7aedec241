/*
 * Student login screen. It restores the saved student id, password, "remember" flag and
 * privacy-consent flag from encrypted preferences, and builds a consent line in which one span
 * toggles the checkbox and the other opens the privacy policy. login checks the inputs, then signs
 * in with fresh cookies. On success it saves the consent and remember choices and installs the
 * returned User as the current instance.
 */
package xyz.alvomex.wuster.fragments.school;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.support.AppPrefs;
import app.support.ApiException;
import app.support.UserHelper;
import session.UserSession;
import app.ui.RichTextBuilder;

import app.binding.LoginActivityBinding;

import web.CacheDirs;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.fragments.BaseFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class SchoolLoginFragment extends BaseFragment {
    public LoginActivityBinding binding;

    /**
     * The first span of the consent text acts like a label for the checkbox, so tapping the
     * wording toggles it.
     */
    private void toggleAgreeCheck(TextView view, CustomClickableSpan span){
        binding.cbPolicy.setChecked(!binding.cbPolicy.isChecked());
    }
    private void openPrivacyPolicy(TextView view, CustomClickableSpan span){
        WebFragment.createPage(CacheDirs.privacyPolicyPage(getString(R.string.app_name)), null)
                .show2(getFragmentManager());
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_school_login;
    }

    @Override
    public void initView() {
        binding = LoginActivityBinding.bind(getView());
        // Consent is written as true only after a successful login, so on later visits the box
        // starts checked only if an earlier login went through.
        binding.cbPolicy.setChecked(AppPrefs.store.getBoolean("agreePolicy", false));
        RichTextBuilder spanBuilder = new RichTextBuilder();
        spanBuilder
                .appendSpanItem(new SpecialTextUnit(getString(R.string.agree_policy)).setSpecialClickableUnit(
                        new SpecialClickableUnit(binding.tvPolicy, this::toggleAgreeCheck)
                                .setNormalTextColor(getResources().getColor(R.color.primaryText)).setPressBgColor(0)))
                .appendSpanItem(new SpecialTextUnit(getString(R.string.privacy_policy)).setSpecialClickableUnit(
                        new SpecialClickableUnit(binding.tvPolicy, this::openPrivacyPolicy)
                                .setPressBgColor(0)));
        binding.tvPolicy.setText(spanBuilder.build());
        binding.etStudentId.setText(AppPrefs.store.getString("studentIdSaved", ""));
        binding.etPassword.setText(AppPrefs.store.getString("passwordSaved", ""));
        binding.checkBox.setChecked(AppPrefs.store.getBoolean("rememberPass", false));
        binding.fabLogin.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View v) {
        login();
    }
    public static boolean onPolicyHintClick(PopTip toast, View view){
        MessageDialog.show("为什么要我同意隐私政策？",
                "由于有关部门隐私保护政策收紧，未设置此选项的应用将不允许上架部分应用商店:(");
        return false;
    }
    /**
     * Checks run in order: student id, then password, then consent. The first failure focuses the
     * field where there is one, shows a tip for 1000 ms and stops. For example, an empty id with a
     * filled password only reports the missing id.
     */
    public final void login() {
        String studentId = binding.etStudentId.getText().toString();
        String password = binding.etPassword.getText().toString();
        if (TextUtils.isEmpty(studentId)) {
            binding.etStudentId.requestFocus();
            showToast(getString(R.string.please_input_student_id), 1000);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            binding.etPassword.requestFocus();
            showToast(getString(R.string.please_input_password), 1000);
            return;
        }
        if(binding.cbPolicy.isChecked() == false) {
            PopTip.show(R.drawable.ic_info, "需要您勾选同意隐私政策",
                    "了解更多").autoDismiss(2000).setButton(SchoolLoginFragment::onPolicyHintClick);
            return;
        }
        App.getContext().hideSoftInput(getAppActivity().getWindow());
        // Clearing the cookie jar first keeps a previous session's cookies out of the new login
        // requests.
        App.cookieJar.clearAll();
        UserHelper.loginUser(UserSession.getInstance(), studentId, password).observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<User>(showLoading(R.string.signing_in)) {
                    @Override
                    public void handleResult(User user) {
                        System.out.println("登录成功");
                        EncryptedPreferences.EncryptedEditor editor = AppPrefs.store.edit();
                        editor.putBoolean("rememberPass", binding.checkBox.isChecked());
                        // 登录成功的时候将勾选框状态保存
                        editor.putBoolean("agreePolicy", true);
                        // With "remember" checked, the id and password are stored; otherwise both
                        // saved keys are removed, so unchecking the box also forgets credentials
                        // saved earlier.
                        if (binding.checkBox.isChecked())
                            editor.putString("studentIdSaved", studentId)
                                    .putString("passwordSaved", password);
                        else editor.remove("studentIdSaved").remove("passwordSaved");
                        editor.apply();
                        // The schedule-import flag is set on the user before it becomes the global
                        // instance through User.setInstance.
                        user.setImportSchedule(true);
                        User.setInstance(user);
                        System.out.println("user=" + user);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After LoadingObserver's own handling, the error message is shown for
                        // 3000 ms; ApiException and other errors both show their message.
                        super.onError(e);
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            showToast(apiException.getMessage(), 3000);
                        } else {
                            showToast(e.getMessage(), 3000);
                        }
                    }
                });
    }

    /**
     * The duration is in milliseconds and is passed straight to autoDismiss.
     */
    public final void showToast(String text, long duration) {
        PopTip.show(R.drawable.ic_info, text).autoDismiss(duration);
    }
}
