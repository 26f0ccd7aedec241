/*
 * Lets the signed-in user edit nickname, gender, birthday, MBTI result and avatar. initView takes
 * the shared User, clones it into editingUser and fills the rows from it. Each picker or dialog
 * writes its value into both the row and editingUser, then calls refreshSaveButton, which enables
 * saving only while editingUser differs from originalUser under User.equals. Saving posts
 * editingUser as JSON and, on success, makes it the shared User and leaves the page; avatar
 * uploads skip the save button and replace the shared User directly.
 */
package xyz.alvomex.wuster.fragments.community;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.util.InputInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding.ProfileEditBinding;

import rxhttp.RxHttp;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

import logging.LogUtils;

import org.greenrobot.eventbus.ThreadMode;

import app.ui.DialogUtils;

import app.support.UserHelper;
import app.support.DateUtils;
import app.support.GlideImageLoader;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.dialog.DatePickerDialog;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class UserEditFragment extends ChildFragment {
    public ProfileEditBinding binding;

    /**
     * originalUser is the shared instance at open time and serves only as the comparison baseline;
     * editingUser is the copy that every edit writes into.
     */
    public User originalUser, editingUser;


    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_edit;
    }

    @Override
    public void initView() {
        setTitleText("修改资料");

        // Without arguments the page stays inert: no EventBus registration, binding or listeners.
        // newInstance always attaches a Bundle, so pages built through it pass this check.
        if (getArguments() == null) {
            return;
        }
        // Registration is what lets onIntent receive IntentUrl events such as setMBTI.
        registerEventBus();

        originalUser = User.getInstance();
        // Edits go to a clone so originalUser keeps the starting values that isModified compares
        // against.
        editingUser = originalUser.clone();

        binding = ProfileEditBinding.bind(getView());
        bindUserInfo();
        binding.tvAvatar.setOnClickListener(this::showAvatarDialog);
        binding.tvBirthday.setOnClickListener(this::showBirthdayPicker);
        binding.tvMBTI.setOnClickListener(this::openMbtiTest);
        binding.tvGender.setOnClickListener(this::showGenderDialog);
        binding.tvNickname.setOnClickListener(this::onNicknameClick);
        binding.btnSave.setOnClickListener(this::onSaveClick);
        // Sets the initial button state; with no edits yet it reflects whether the clone equals
        // the original.
        refreshSaveButton();
    }

    public static UserEditFragment newInstance() {
        Bundle args = new Bundle();
        UserEditFragment fragment = new UserEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onSaveClick(View view) {
        saveUserInfo();
    }

    /**
     * Checks run in order: empty, any space, then more than 15 characters. The first failure shows
     * a toast and returns true, which keeps the DialogX input dialog open. For example, "ab c"
     * fails on the space. Only valid text updates the row and editingUser and returns false, so
     * the dialog closes.
     */
    private boolean onNicknameInput(InputDialog dialog, View view, String inputTxt) {
        if (inputTxt.length() == 0) {

            ToastUtils.show("昵称不能为空:(");
            return true;
        } else if (inputTxt.contains(" ")) {
            ToastUtils.show("昵称不能含有空格:(");
            return true;
        } else if (inputTxt.length() > 15) {
            ToastUtils.show("昵称最多15个字符:(");
            return true;
        } else {
            binding.tvNickname.setRightString(inputTxt);
            editingUser.setNickname(inputTxt);
            refreshSaveButton();
            return false;
        }
    }

    private void  onNicknameClick(View view) {
        showNicknameDialog(editingUser.getNickname());
    }

    /**
     * The menu index becomes the gender value directly, so the option order in showGenderDialog
     * defines the codes: 0 for the first entry, 1 for the second, 2 for the third. Returning false
     * lets the menu close.
     */
    private boolean  onGenderSelected(BottomMenu dialog, CharSequence text, int index) {
        binding.tvGender.setTag(index);
        binding.tvGender.setRightString(text);
        editingUser.setGender(index);
        refreshSaveButton();
        return false;
    }

    private void  showGenderDialog(View view) {
        // Reordering these labels changes which gender code each choice stores through
        // onGenderSelected.
        BottomMenu.show(new String[]{"女", "男", "保密"}).setTitle("设置性别")
                .setOnMenuItemClickListener((dialog, text, index) -> onGenderSelected(dialog, text, index));
    }

    private void  openMbtiTest(View view) {
        // The test page gets the session token as a query parameter. Nothing is returned here; an
        // MBTI value only enters editingUser through onIntent.
        WebFragment.Builder.of("https://api.campus.example/mbti.php")
                .addParam("token", App.getToken())
                .setTheme(WebFragment.Builder.defaultTheme)
                .build()
                .show2(getFragmentManager());
    }

    private void  showBirthdayPicker(View view) {
        // The picker is seeded with the birthday row's current text rather than with editingUser.
        new DatePickerDialog()
                .setInitialDate(binding.tvBirthday.getRightString())
                .setListener((date) -> onBirthdaySelected(date))
                .showDialog(getFragmentManager());
    }

    private void  onBirthdaySelected(String date) {
            binding.tvBirthday.setRightString(date);
            // The zodiac row is recomputed from the same date string, so both rows stay in step.
            binding.tvStar.setRightString(DateUtils.zodiacOf(date));
            editingUser.setBirthday(date);
            refreshSaveButton();
    }

    /**
     * Runs on the main thread, so the row can be updated directly. Events lacking data or action
     * are dropped. Only the setMBTI action is handled, and its mbti parameter goes into both
     * editingUser and the MBTI row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntent(IntentUrl intent) {
        if (intent.getData() == null || intent.getAction() == null) {
            return;
        }
        System.out.println("UserEditFragment.onIntent:" + intent.getAction());
        if (intent.getAction().equals("setMBTI")) {
            editingUser.setMbti(intent.getParams("mbti"));
            binding.tvMBTI.setRightString(intent.getParams("mbti"));
            refreshSaveButton();
        }
    }

    private void  showAvatarDialog(View view) {
        DialogUtils.createDialog("更改头像",
                "点击“继续”选择并上传用户头像",
                "继续",
                (dialog, view2) -> onAvatarDialogConfirm(dialog, view2));
    }

    private boolean  onAvatarDialogConfirm(MessageDialog dialog, View view) {
        pickAvatar();
        return false;
    }

    /**
     * Copies editingUser into the rows and keeps the avatar and gender code in view tags. The
     * zodiac row is filled only for a non-empty birthday, so zodiacOf never gets an empty string
     * here.
     */
    public final void bindUserInfo() {
        LogUtils.log("bindUserInfo=" + editingUser);
        UserHelper.loadAvatar(editingUser.getAvatar(), editingUser.getGender(), binding.ivAvatar);
        binding.tvAvatar.setTag(editingUser.getAvatar());
        binding.tvGender.setTag(editingUser.getGender());
        binding.tvBirthday.setRightString(editingUser.getBirthday());
        binding.tvMBTI.setRightString(editingUser.getMbti());
        binding.tvGender.setRightString(getString(UserHelper.genderName(editingUser.getGender())));
        binding.tvNickname.setRightString(editingUser.getNickname());
        if (!TextUtils.isEmpty(editingUser.getBirthday())) {
            binding.tvStar.setRightString(DateUtils.zodiacOf(editingUser.getBirthday()));
        }
    }

    /**
     * True when any field differs under User.equals. This one test drives both the save button
     * state and the early return in saveUserInfo.
     */
    public final boolean isModified() {
        return !editingUser.equals(originalUser);
    }

    /**
     * Unchanged profiles send nothing. The whole editingUser goes as one JSON form field named
     * user. A server refusal shows its message and keeps the page open. The button is refreshed
     * after either outcome; a network error only shows a toast.
     */
    public final void saveUserInfo() {
        if (!isModified()) {
            return;
        }
        LogUtils.log(new Gson().toJson(editingUser));
        RxHttp.postForm("user/setUserInfo")
                .add("user", new Gson().toJson(editingUser))
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(showLoading()) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        if (result.isSuccessful()) {
                            PopTip.show(R.drawable.ic_check, "保存成功!");
                            User.setInstance(editingUser);
                            fragmentManagerOf(UserEditFragment.this).popBackStack();
                        } else {
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                        refreshSaveButtonOf(UserEditFragment.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.show("保存失败，请检查网络");
                    }
                });
    }

    /**
     * Opens the gallery for a single image, cropped to a square with a circular overlay and
     * compressed into the app's external pictures directory. requireNonNull throws if that
     * directory is unavailable.
     */
    public final void pickAvatar() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isEnableCrop(true)
                .circleDimmedLayer(true)
                .selectionMode(1)
                .withAspectRatio(1, 1)
                .isPreviewImage(false)
                .isCompress(true)
                .isGif(false)
                .compressQuality(100)
                .minimumCompressSize(400)
                .compressSavePath(Objects.requireNonNull(App.getContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                        .getAbsolutePath())
                .hideBottomControls(false)
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {

                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result means nothing was picked, so no upload starts.
                        if (result.size() == 0) {
                            return;
                        }
                        LocalMedia localMedia = result.get(0);
                        // Prefers the compressed file and falls back to the original path when no
                        // compression happened.
                        String uploadUrl = localMedia.isCompressed() ? localMedia.getCompressPath() : localMedia.getRealPath();
                        getLoading(UserEditFragment.this).show();
                        UserHelper.uploadAvatar(uploadUrl)
                                .to(RxLife.to(UserEditFragment.this))
                                .subscribe(new LoadingObserver<User>(
                                        showLoadingWithMessage(UserEditFragment.this, "上传头像中...")) {
                                    @Override
                                    public void handleResult(User result) {
                                        getEditingUser(UserEditFragment.this).setAvatar(result.getAvatar());
                                        UserHelper.loadUserAvatar(result,
                                                getBinding(UserEditFragment.this).ivAvatar);
                                        User.setInstance(result);
                                        PopTip.show(R.drawable.ic_check,
                                                "设置头像成功");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        PopTip.show(R.drawable.ic_info, e.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * Blue and enabled while there are unsaved edits, grey and disabled otherwise. Every edit
     * handler calls this after changing editingUser.
     */
    public final void  refreshSaveButton() {
        if (isModified()) {
            binding.btnSave.setBackgroundResource(R.drawable.bg_round_btn_blue);
            binding.btnSave.setEnabled(true);
            binding.btnSave.setTextColor(getResources().getColor(R.color.white));
        } else {
            binding.btnSave.setBackgroundResource(R.drawable.bg_round_rect_border_grey);
            binding.btnSave.setEnabled(false);
            binding.btnSave.setTextColor(getResources().getColor(R.color.secondaryBtnText));
        }
    }

    /**
     * The dialog's 15-character input cap matches the length rule in onNicknameInput, which still
     * checks the submitted text.
     */
    public final void showNicknameDialog(String nickname) {
        InputDialog dialog = InputDialog.build();
        dialog.setTitle("输入昵称").setMessage("请输入您要修改的昵称:)")
                .setInputHintText("最多15个字符(不能有空格)")
                .setCancelButton(R.string.cancel)
                .setOkButton("确定")
                .setInputText(nickname)
                .setInputInfo(new InputInfo()
                        .setMAX_LENGTH(15)
                        .setMultipleLines(false))
                .setOkButtonClickListener((inputDialog, view, text) -> onNicknameInput(inputDialog, view, text));
        dialog.show();
    }

    /**
     * These static accessors give the anonymous observers and listeners an explicit instance
     * through which to reach the fragment's fields and methods.
     */
    public static ProfileEditBinding getBinding(UserEditFragment inst) {
        return inst.binding;
    }

    public static Loading getLoading(UserEditFragment inst) {
        return inst.showLoading();
    }

    public static Loading showLoadingWithMessage(UserEditFragment inst, String text) {
        return inst.createLoading(text);
    }

    public static FragmentManager fragmentManagerOf(
            UserEditFragment inst) {
        return inst.getFragmentManager();
    }

    public static User getEditingUser(UserEditFragment fragment) {
        return fragment.editingUser;
    }


    public static void refreshSaveButtonOf(UserEditFragment fragment) {
        fragment.refreshSaveButton();
    }
}
