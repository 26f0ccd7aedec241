/*
 * Dialog fragment that takes a student id and password, rejects empty input, then signs in through
 * UserHelper.loginUser on the shared UserSession. The result is observed on the main thread, and
 * the subscription is tied to this fragment through RxLife. On success the user is flagged for
 * timetable import, made the current User, and dismiss() is called. On failure the error message
 * is shown under the password field.
 */
package account;

import android.text.TextUtils;
import android.view.View;

import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding.BindAccountBinding;
import app.support.UserHelper;
import session.UserSession;
import ui.fragment.BaseFragment2;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;

/**
 * Binds the academic account: signs in to the academic system with the student id and password,
 * then makes the returned user current and asks for its timetable to be imported.
 */
public class BindAccountDialog extends BaseFragment2 {
    /**
     * Set in initViews and null before it; the click handler reads both input layouts through it.
     */
    public BindAccountBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bind_account;
    }

    @Override
    public void initViews() {
        binding = BindAccountBinding.bind(getRootView());
        binding.btnBind.setOnClickListener(this::onBindClick);
    }

    /**
     * Old errors are cleared first so a message from an earlier attempt never stays. The student
     * id is checked before the password, so each click shows at most one error. Only empty text is
     * rejected, so a value of spaces still goes to sign-in.
     */
    private void onBindClick(View v) {
        String studentId = binding.tilUser.getEditText().getText().toString();
        String password = binding.tilPass.getEditText().getText().toString();
        binding.tilUser.setError(null);
        binding.tilPass.setError(null);
        if (TextUtils.isEmpty(studentId)) {
            binding.tilUser.setError(getString(R.string.please_input_student_id));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            binding.tilPass.setError(getString(R.string.please_input_password));
            return;
        }
        // The observer's callbacks change views, so results are moved to the main thread before
        // they reach it.
        UserHelper.loginUser(UserSession.getInstance(), studentId, password)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<User>(Loading.withMessage(getString(R.string.signing_in))) {
                    @Override
                    public void handleResult(User user) {
                        // The flag is set before setInstance, so the user that becomes current
                        // already asks for the import.
                        user.setImportSchedule(true);
                        User.setInstance(user);
                        PopTip.show(R.drawable.ic_check, getString(R.string.bind_success));
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first; the message then goes on the password field
                        // whatever the cause.
                        super.onError(e);
                        binding.tilPass.setError(e.getMessage());
                    }
                });
    }
}
