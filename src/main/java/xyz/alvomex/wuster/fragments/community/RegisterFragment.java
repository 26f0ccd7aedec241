/*
 * Registration screen: on view setup it loads a captcha image and wires the submit, captcha and
 * back taps. submit reads the four inputs and checks them in a fixed order, and each failed check
 * shows a PopTip and stops. Once every check passes, it posts the new user as JSON together with
 * the captcha code. On success it resets the default User, posts a sticky RegEvent carrying the
 * credentials and removes itself. On failure it clears the captcha field and fetches a new image.
 */
package xyz.alvomex.wuster.fragments.community;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import binding.RegisterBinding;

import web.CacheDirs;

import com.google.gson.Gson;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import rxhttp.RxHttp;

import session.UserSession;

import app.support.AppPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.RegEvent;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;

@SuppressLint("CheckResult")
public class RegisterFragment extends ChildFragment {

    /**
     * Assigned in initView; every other method reads it, so none may run before initView.
     */
    public RegisterBinding binding;

    private void onSubmitClick(View v) {
        submit();
    }

    private void onCaptchaClick(View v) {
        loadCaptcha();
    }

    private void onBackClick(View v) {
        // Clears the default User and the "easPass" preference before closing, so nothing entered
        // here outlives the screen.
        User.setDefaultInstance();
        AppPrefs.store.edit().remove("easPass").apply();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public static RegisterFragment newInstance(boolean fromLogin) {
        Bundle bundle = new Bundle();
        // Read back in initView, where true hides the back button.
        bundle.putBoolean("fromLogin", fromLogin);
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Three checks in order, and each failure shows its own 3-second tip and returns false. Spaces
     * are tested first so they get their own message, even though the next pattern would also
     * catch them.
     */
    public final boolean checkPassword(String password) {
        if (password.contains(" ")) {
            PopTip.show(R.drawable.ic_info, "密码不能含有空格").autoDismiss(3000L);
            return false;
        }
        // Any character outside digits, letters and !@#$%* fails; "abc^1234" stops here on '^'.
        Matcher matcher = Pattern.compile("[^0-9A-Za-z!@#$%*]").matcher(password);
        if (matcher.find()) {
            PopTip.show(R.drawable.ic_info, "密码特殊字符仅支持!@#$%*").autoDismiss(3000L);
            return false;
        }
        // The lookaheads reject strings made only of digits or only of letters, and the length
        // must be 8 to 16: "12345678" fails, "abc12345" passes.
        matcher = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z!@#$%*]{8,16}$").matcher(password);
        if (!matcher.matches()) {
            PopTip.show(R.drawable.ic_info, "密码为8-16位字母和数字组合,可含特殊字符").autoDismiss(3000L);
            return false;
        }
        return true;
    }

    public final boolean checkUsername(String username) {
        // A letter followed by 4 to 19 letters, digits, '-' or '_', so 5 to 20 characters in
        // total: "a1234" passes, "1abcd" fails.
        Matcher matcher = Pattern.compile("^[a-zA-Z][-_a-zA-Z0-9]{4,19}$").matcher(username);
        return matcher.matches();
    }

    public final void loadCaptcha() {
        // Fetches the image from the address CacheDirs.get() returns, on the io scheduler, and
        // delivers it on the main thread; RxLife ties the subscription to this fragment's
        // lifecycle.
        RxHttp.get(CacheDirs.get()).asBitmap()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        binding.captchaImage.setImageBitmap(bitmap);
                        binding.captchaImage.setEnabled(true);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The placeholder goes up as soon as the request starts, so an old captcha
                        // is never shown beside a fresh input.
                        binding.captchaImage.setImageResource(R.drawable.img_placeholder);
                    }

                    @Override
                    public void onComplete() {
                        binding.captchaImage.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.captchaImage.setImageResource(R.drawable.img_placeholder);
                        PopTip.show("验证码图片加载错误，点击灰色图片重试:(");
                        // The image stays enabled, so tapping it calls loadCaptcha again through
                        // onCaptchaClick.
                        binding.captchaImage.setEnabled(true);
                    }
                });
    }

    public final void submit() {
        String password = binding.passwordInput.getText().toString();
        String confirmPassword = binding.confirmPasswordInput.getText().toString();
        // Spaces are stripped from captcha and username only; a space in a password reaches
        // checkPassword and is rejected there.
        String captcha = binding.captchaInput.getText().toString().replace(" ", "");
        String username = binding.usernameInput.getText().toString().replace(" ", "");
        // Emptiness is checked field by field in screen order, focusing the first empty one,
        // before any format check runs.
        if (username.length() == 0) {
            binding.usernameInput.requestFocus();
            PopTip.show(R.drawable.ic_info, "请输入用户名");
            return;
        }
        if (password.length() == 0) {
            binding.passwordInput.requestFocus();
            PopTip.show(R.drawable.ic_info, "请输入密码");
            return;
        }
        if (confirmPassword.length() == 0) {
            binding.confirmPasswordInput.requestFocus();
            PopTip.show(R.drawable.ic_info, "请确认密码");
            return;
        }
        if (captcha.length() == 0) {
            binding.captchaInput.requestFocus();
            PopTip.show(R.drawable.ic_info, "请输入验证码");
            return;
        }
        if (!checkUsername(username)) {
            PopTip.show(R.drawable.ic_info, "用户名格式不正确");
            return;
        }
        if (!checkPassword(password)) return;
        if (!confirmPassword.equals(password)) {
            PopTip.show(R.drawable.ic_info, "两次输入的密码不一致");
            return;
        }
        // A captcha shorter than 4 characters, after spaces are removed, is refused locally with
        // no request made.
        if (captcha.length() < 4) {
            binding.captchaInput.requestFocus();
            PopTip.show(R.drawable.ic_info, "验证码错误");
            return;
        }
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        user.setUnivId(UserSession.getInstance().getUnivId());
        // The user object travels as a JSON string in the "user" form field and the code in
        // "validateCode"; LoadingObserver shows the Loading dialog while the request is in flight.
        RxHttp.postForm("https://api.campus.example/user/reg")
                .add("user", new Gson().toJson(user))
                .add("validateCode", captcha)
                .asResult(null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(Loading.create()) {
                    @Override
                    public void handleResult(APIResult result) {
                        if (result.isSuccessful()) {
                            User.setDefaultInstance();
                            PopTip.show(R.drawable.ic_info, "注册成功，请使用星球账号登录:)").autoDismiss(3000L);
                            // Sticky, so a subscriber that registers after this fragment is gone
                            // still receives the username and password.
                            postStickyEvent(new RegEvent(username, password));
                            RegisterFragment.this.getFragmentManager().beginTransaction().remove(RegisterFragment.this).commit();
                        } else {
                            // A failed attempt empties the code field and fetches a new image, so
                            // the next try starts from a fresh captcha.
                            binding.captchaInput.setText("");
                            loadCaptcha();
                            PopTip.show(R.drawable.ic_info, "注册失败:" + result.getMsg());
                        }
                    }
                });
    }

    @Override
    public void initView() {
        // Must run first, because loadCaptcha and the listeners below use binding.
        binding = RegisterBinding.bind(getView());
        if (getArguments() != null) {
            if (getArguments().getBoolean("fromLogin", false))
                binding.backButton.setVisibility(View.GONE);
        }
        loadCaptcha();
        binding.submitButton.setOnClickListener(this::onSubmitClick);
        binding.captchaImage.setOnClickListener(this::onCaptchaClick);
        binding.backButton.setOnClickListener(this::onBackClick);
    }

    @Override
    public String getPageName() {
        return "用户注册";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

}
