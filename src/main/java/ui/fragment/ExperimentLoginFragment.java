/*
 * Login form for the experiment system, prefilled with the stored student id. It checks the
 * student id and password, then signs in through ScheduleImporter.loginSchool. On success it saves
 * the credentials in AppPrefs, posts ExperimentLoginEvent, opens PhysicsExperimentFragment and
 * closes itself.
 */
package ui.fragment;

import android.text.TextUtils;
import android.view.View;

import app.binding.LoginBinding2;

import app.experiment.PhysicsExperimentFragment;

import com.hjq.toast.ToastUtils;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.support.ApiException;
import app.support.AppPrefs;
import app.support.ScheduleImporter;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.event.ExperimentLoginEvent;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class ExperimentLoginFragment extends BaseFragment2 {
    public LoginBinding2 binding;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_experiment_login;
    }

    @Override
    public void initViews() {
        binding = LoginBinding2.bind(getRootView());
        binding.tilUser.getEditText().setText(App.getStudentId());
        binding.btnLogin.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        login();
    }

    public final void login() {
        String user = binding.tilUser.getEditText().getText().toString();
        String password = binding.tilPass.getEditText().getText().toString();
        // Old errors are cleared first, so only the current failure is shown.
        binding.tilUser.setError(null);
        binding.tilPass.setError(null);
        // The student id must be exactly 12 characters and the password at least 6, e.g. an
        // 11-character id is rejected before any request is made.
        if (TextUtils.isEmpty(user) || user.length() != 12) {
            binding.tilUser.setError("请输入正确的学号");
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            binding.tilPass.setError("请输入正确的密码");
            return;
        }
        // 演示模式下使用固定账号登录
        if (App.isDemoMode(App.getContext())) {
            user = "STUDENT_ID_PLACEHOLDER";
            password = "PASSWORD_PLACEHOLDER";
        }
        // Effectively final copies that the anonymous observer below can capture.
        String finalUser = user;
        String finalPassword = password;
        ScheduleImporter.getInstance().loginSchool(user, password)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<String>(Loading.withMessage("登录中...")) {
                    @Override
                    public void handleError(Throwable e, ApiException ae) {
                        super.handleError(e, ae);
                        // An ApiException with code -23 is shown as a wrong-password error on the
                        // password field, and any other code as a generic toast. A null
                        // ApiException gets the network message.
                        if (ae != null) {
                            if (ae.getCode() == -23) {
                                binding.tilPass.setError(getString(R.string.wrong_password));
                            } else {
                                ToastUtils.show("登录失败，未知错误:(");
                            }
                        } else {
                            ToastUtils.show("登录失败，请检查网络情况:(");
                        }
                    }

                    @Override
                    public void handleResult(String data) {
                        ToastUtils.show("登录成功!");
                        // The saved values are the ones actually used, so in demo mode the fixed
                        // credentials are stored, not the typed ones.
                        AppPrefs.store.edit().putString("experimentUserName", finalUser)
                                .putString("experimentPass", finalPassword).apply();
                        App.eventBus().post(new ExperimentLoginEvent());
                        new PhysicsExperimentFragment().show(getHostActivity());
                        dismiss();
                    }

                });
    }

}
