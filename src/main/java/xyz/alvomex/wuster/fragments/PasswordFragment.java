/*
 * Lets the user change their account password after checking the three input fields locally.
 * Checks run in a fixed order, and the first failure shows a message, focuses its field and stops.
 * When every check passes, the change goes through UserSession on the main thread, with the
 * subscription bound to this fragment's lifecycle. On success the page pops itself and, unless it
 * was opened with the "first" argument, opens a fresh LoginFragment.
 */
package xyz.alvomex.wuster.fragments;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding.ChangePasswordBinding;

import com.kongzue.dialogx.dialogs.MessageDialog;

import session.UserSession;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class PasswordFragment extends ChildFragment {

  public ChangePasswordBinding mBinding;

  /**
   * Read from the "first" argument; it shows the tvFirst note and skips opening LoginFragment
   * after a successful change.
   */
  public boolean isFirstTime = false;

  @Override public String getPageName() {
    return null;
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_password;
  }

  @Override public void initView() {
    if (getArguments() != null) isFirstTime = getArguments().getBoolean("first");
    mBinding = ChangePasswordBinding.bind(getView());
    setTitleRes(R.string.change_password);
    if (isFirstTime) mBinding.tvFirst.setVisibility(View.VISIBLE);
    mBinding.btnChange.setOnClickListener(this::onSubmitClick);
  }

  private void onSubmitClick(View ignored) {
    submitPassword();
  }

  public final void submitPassword() {
    String oldPass = mBinding.etOld.getText().toString();
    String newPass = mBinding.etNew.getText().toString();
    String confirmPass = mBinding.etConfirm.getText().toString();

    if (TextUtils.isEmpty(oldPass)) {
      mBinding.tvTip.setText(R.string.please_input_old_password);
      mBinding.etOld.requestFocus();
      return;
    }

    if (TextUtils.isEmpty(newPass)) {
      mBinding.tvTip.setText(R.string.please_input_new_password);
      mBinding.etNew.requestFocus();
      return;
    }

    if (TextUtils.isEmpty(confirmPass)) {
      mBinding.tvTip.setText(R.string.please_confirm_password);
      mBinding.etConfirm.requestFocus();
      return;
    }

    // Complexity is checked before the confirmation match, so a weak new password gets the dialog
    // even when the confirmation differs.
    if (!isValidPassword(newPass)) {
      MessageDialog.show("提示", "密码为8-16位且必须包含数字、大小写字母和特殊字符");
      mBinding.etNew.requestFocus();
      return;
    }

    if (!newPass.equals(confirmPass)) {
      mBinding.tvTip.setText(R.string.confirm_password_failed);
      mBinding.etConfirm.requestFocus();
      return;
    }

    // Clears any earlier message before the request starts.
    mBinding.tvTip.setText("");
    // Results arrive on the main thread; RxLife ties the subscription to this fragment, and
    // LoadingObserver receives the loading view from showLoading.
    UserSession.getInstance().changePassword(User.getInstance(), oldPass, newPass)
        .observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(this))
        .subscribe(new LoadingObserver<Boolean>(showLoading()) {
      @Override public void handleResult(Boolean succeed) {
        if (succeed) {
          Snackbar.make(getView(), R.string.change_password_succeed, 1500).show();
          // Pops this page first, then opens LoginFragment only when isFirstTime is false.
          getParentFragmentManager().popBackStack();

          if (!isFirstTime) new LoginFragment().show2(getParentFragmentManager());
        } else {
          mBinding.tvTip.setText(
              R.string.change_password_failed);
        }
      }

      @Override public void onError(Throwable e) {
        super.onError(e);
        mBinding.tvTip.setText(R.string.change_password_failed);
      }
    });
  }

  /**
   * Lookaheads require 8 to 16 characters, a digit, a lowercase letter, an uppercase letter and
   * one listed special character, with no whitespace and only listed characters overall;
   * "Abcdef1!" passes, while "abcdef1!" fails for lacking an uppercase letter.
   */
  public final boolean isValidPassword(String password) {
    // 密码必须是8-16位，必须包含数字、大小写字母和特殊字符
    String regex =
        "(?=^.{8,16}$)(?=(?:.*?\\d))(?=.*[a-z])(?=(?:.*?[A-Z]))(?=(?:.*?[`·~!@#$%^&*()_+}{|:;'\",<.>/?=\\[\\]\\-\\\\]))(?!.*\\s)[0-9a-zA-Z`·~!@#$%^&*()_+}{|:;'\",<.>/?=\\[\\]\\-\\\\]*$";
    return password.matches(regex);
  }

  public PasswordFragment() {
  }
}
