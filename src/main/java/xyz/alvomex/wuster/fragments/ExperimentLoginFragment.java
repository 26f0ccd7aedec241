/*
 * Dialog that takes a 12-character student id and a password, checks their format, and sends them
 * through DataFactory.loginToPortal. initViews must run first, because it creates the binding and
 * prefills the id from App.getStudentId. After that the login button drives submitLogin. On
 * success the pair is stored in App.prefs under experimentUserName and experimentPass, an
 * ExperimentLoginEvent is posted, and ExperimentFragment is shown on the host fragment manager. On
 * failure the error becomes either a field error or a toast.
 */
package xyz.alvomex.wuster.fragments;

import android.text.TextUtils;
import android.view.View;

import e.k.a.k_2;
import e.u.a.l_2;

import f.a.a.a.b.b_2;

import common.app.core.databinding.FragmentExperimentLoginBinding;
import common.app.core.utils.ApiException;
import common.app.core.utils.LoadingSubscriber;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.event.ExperimentLoginEvent;
import xyz.alvomex.wuster.utils.DataFactory;

public class ExperimentLoginFragment extends BaseDialogFragment {
    public FragmentExperimentLoginBinding binding;
    @Override
    public String getDialogTag() {
        return "ExperimentLoginFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_experiment_login;
    }

    @Override
    public void initViews() {
        binding = FragmentExperimentLoginBinding.bind(getRootView());
        //prefill student id
        binding.usernameLayout.getEditText().setText(App.getStudentId());
        binding.loginBtn.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        submitLogin();
    }

    public final void submitLogin() {
        String username = binding.usernameLayout.getEditText().getText().toString();
        String password = binding.passwordLayout.getEditText().getText().toString();
        // Errors from an earlier attempt are cleared first, so only the field that fails this
        // attempt shows an error.
        binding.usernameLayout.setError(null);
        binding.passwordLayout.setError(null);
        // Only the first failing check is reported. An id of 11 or 13 characters marks the
        // username field, and the password is not checked on that attempt.
        if (TextUtils.isEmpty(username) || username.length() != 12) {
            binding.usernameLayout.setError("请输入正确的学号");
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            binding.passwordLayout.setError("请输入正确的密码");
        } else {
            // In test mode the typed values are replaced before the request, and the replaced
            // values are also what gets saved on success.
            if (App.isTestMode(l1())) {
             username="000000000000";
             password="<password>";
            }
            // The anonymous subscriber can only capture effectively final locals, and username and
            // password may be reassigned above, so these copies are needed.
            String finalUsername = username;
            String finalPassword = password;
            new DataFactory(this)
                    .loginToPortal(username, password)
                    .z(b_2.b())
                    .G(l_2.b(this))
                    .c(new LoadingSubscriber<String>(getMainActivity().dialogHelper.showLoading("登录中...")) {
                        @Override
                        public void onSuccess(String s) {
                            k_2.o("登录成功!");
                            App.prefs.l()
                                    .g("experimentUserName", finalUsername)
                                    .g("experimentPass", finalPassword)
                                    .a();
                            App.getEventBus().l(new ExperimentLoginEvent());
                            new ExperimentFragment().show(ExperimentLoginFragment.this.getHostFragmentManager());
                            ExperimentLoginFragment.this.J1();
                        }

                        @Override
                        public void onError(Throwable t, ApiException exception) {
                            super.onError(t, exception);
                            if (exception != null) {
                                // Code -23 from ApiException is shown on the password field as
                                // wrong_password. Any other code gets a generic toast, and a null
                                // exception is treated as a network problem.
                                if (exception.getCode() == -23) {
                                    binding.passwordLayout.setError(L(R.string.wrong_password));
                                } else {
                                    k_2.o("登录失败，未知错误:(");
                                }
                            } else {
                                k_2.o("登录失败，请检查网络情况:(");
                            }
                        }
                    });
        }
    }
}
