/*
 * Screen for editing a User passed through newInstance's arguments. onViewCreated clones that User
 * into originalUser and binds its fields to the item views. The avatar goes through a confirm
 * dialog and the gallery picker, then uploads immediately. Nickname and birthday are only staged
 * in their item views until saveUserInfo sends both together. MBTI opens a web page whose result
 * arrives as an IntentUrl event. The save button is enabled only while hasChanges sees the staged
 * texts differ from user. In s0, if user no longer equals originalUser, nickname and avatar are
 * written to preferences and notifyUserChanged is called.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import e.k.a.k_2;
import e.o.a.j.a;
import e.o.a.k.c_2;
import e.q.a.a.u0.j_2;
import e.u.a.l_2;

import f.a.a.a.b.b_2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import l.a.a.m_2;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.databinding.UserEditBinding;
import xyz.alvomex.wuster.dialog.DialogUtils;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.holder.ItemClickHolder;
import xyz.alvomex.wuster.utils.DateFormatter;
import xyz.alvomex.wuster.utils.JsonCallback;
import xyz.alvomex.wuster.utils.PictureEngine;

/**
 * 个人信息更改
 */
public class UserEditFragment extends ChildFragment {
    private UserEditBinding binding;
    /**
     * Updated in place only after the server confirms a save or upload, or when an MBTI event
     * arrives. It therefore reflects applied changes, not staged ones.
     */
    private User user;
    /**
     * A snapshot taken before any edit. s0 compares it with user through equals to decide whether
     * to persist and notify.
     */
    private User originalUser;


    private boolean onAvatarDialogContinue(a dialog, View v) {
        pickAvatar();
        return false;
    }

    private void onAvatarClick(View view) {
        DialogUtils.showConfirm(getCompatActivity(), "更改头像", "点击“继续”选择并上传用户头像", "继续", this::onAvatarDialogContinue);
    }

    /**
     * The chosen date is staged on the birthday item, with its formatted text on the info item.
     * user keeps the old birthday until a save succeeds.
     */
    private void onBirthdaySelected(String date) {
        binding.birthdayItem.U(date);
        binding.birthdayInfoItem.U(DateFormatter.format(date));
        binding.saveButton.setEnabled(hasChanges());
    }

    private void onBirthdayClick(View view) {
        new DatePickerDialog()
                .setInitialDate(binding.birthdayItem.getRightString())
                .setDateListener(this::onBirthdaySelected)
                .showDialog(getHostActivity());

    }

    /**
     * The token is POSTed to the MBTI page. The result does not come back here; it arrives in
     * onIntent with the action "setMBTI".
     */
    private void onMbtiClick(View view) {
        WebFragment.Builder.create("https://api.campus.example/wusterV4/mbti.php")
                .addParam("token",App.getToken())
                .setMode(WebFragment.Builder.MODE_POST)
                .build()
                .show(getHostActivity());
    }

    private void onNicknameClick(View view) {
        showNicknameDialog(user.getNickname());
    }

    private void onSaveClick(View view) {
        saveUserInfo();
    }

    /**
     * Rejects an empty input, any input containing an ASCII space, and any input longer than 15
     * chars (UTF-16 units), showing a toast and returning true. Example: "ab c" fails on the
     * space. An accepted name returns false after it has been staged and the save button
     * re-evaluated.
     */
    private boolean validateNickname(a dialog, View v, String inputStr) {
        if (inputStr.length() == 0) {
            k_2.o("昵称不能为空:(");
            return true;
        }
        if (inputStr.contains(" ")) {
            k_2.o("昵称不能含有空格:(");
            return true;
        }
        if (inputStr.length() > 15) {
            k_2.o("昵称最多15个字符:(");
            return true;
        }
        binding.nicknameItem.U(inputStr);
        binding.saveButton.setEnabled(hasChanges());
        return false;
    }

    public static UserEditFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        UserEditFragment fragment = new UserEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 拉起系统相册选择头像并上传
     */
    private void pickAvatar() {

        PictureSelector.create(this)
                .openGallery(e.q.a.a.n0.a.q())
                .isEnableCrop(true)
                .circleDimmedLayer(true)
                .selectionMode(1)
                .withAspectRatio(1, 1)
                .isPreviewImage(false)
                .isCompress(true)
                .isGif(false)
                .compressQuality(100)
                .minimumCompressSize(400)
                .compressSavePath(Objects.requireNonNull(App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)).getAbsolutePath())
                .hideBottomControls(false)
                .imageEngine(PictureEngine.create())
                .forResult(new j_2<LocalMedia>() {
                    @Override
                    public void b(List<LocalMedia> result) {
                        // An empty result uploads nothing.
                        if (result.size() == 0) return;
                        LocalMedia media = result.get(0);
                        String path = media.r() ? media.c() : media.d();
                        // 上传头像
                        m.k_2.q("https://api.campus.example/wusterV4/user.php?act=setAvatar")
                                .t("token", App.getToken())
                                .u("avatar[]", Collections.singletonList(path))
                                .f()
                                .z(b_2.b())
                                .G(l_2.b(UserEditFragment.this))
                                .c(new JsonCallback<String>(UserEditFragment.this.getLoadingDialog()) {
                                    @Override
                                    public void onSuccess(String s) throws Throwable {
                                        // A successful upload changes user's avatar at once.
                                        // hasChanges ignores the avatar, so the upload alone does
                                        // not enable save, but s0 still sees the difference and
                                        // persists it.
                                        if (isSuccess()) {
                                            String avatar = getJson().getString("avatar");
                                            user.setAvatar(avatar);
                                            ItemClickHolder.loadImage(binding.avatarImage,avatar);
                                        } else {
                                            k_2.o(getErrorMsg());
                                        }
                                    }
                                });

                    }

                    @Override
                    public void a() {

                    }
                });
    }

    /**
     * 显示修改昵称的对话框
     */
    private void showNicknameDialog(String oldNickname) {
        // The dialog opens prefilled with oldNickname, and its input goes to validateNickname.
        c_2 dialog = c_2.b0(getCompatActivity());
        dialog.H("输入昵称")
                .B("请输入您要修改的昵称:)")
                .i0("最多15个字符(不能有空格)")
                .e0(R.string.cancel)
                .k0(oldNickname)
                .A(R.style.RoundRectDialog)
                .j0(new e.o.a.j.c_2().f(15).g(false))
                .m0(this::validateNickname);
        dialog.I();
    }

    @Override
    public void onViewCreated() {
        setTitle("修改资料");
        // Without arguments the method returns after setting the title, leaving binding and
        // listeners unset. A missing user pops the fragment instead.
        if (o() == null) {
            return;
        }
        initToolbar();
        user = (User) o().getSerializable("user");
        if (user == null) {
            getHostActivity().popFragment();
            return;
        }
        // The clone is taken before any setter runs on user, so later edits leave the snapshot as
        // loaded.
        originalUser = (User) user.clone();


        binding = UserEditBinding.bind(O());

        bindUserInfo();
        binding.avatarItem.setOnClickListener(this::onAvatarClick);
        binding.birthdayItem.setOnClickListener(this::onBirthdayClick);
        binding.mbtiItem.setOnClickListener(this::onMbtiClick);
        binding.nicknameItem.setOnClickListener(this::onNicknameClick);
        binding.saveButton.setOnClickListener(this::onSaveClick);
        // Starts disabled because the freshly bound views match user.
        binding.saveButton.setEnabled(false);

    }

    private void bindUserInfo() {

        ItemClickHolder.loadImage(binding.avatarImage, user.getAvatar());
        binding.birthdayItem.U(user.getBirthday());
        binding.mbtiItem.U(user.getMbti());
        // A gender of 1 shows the male string; any other value shows the female string.
        binding.genderItem.U(L(user.getGender() == 1 ? R.string.male : R.string.female));
        binding.nicknameItem.U(user.getNickname());
        // The formatted birthday is shown only when the birthday is non-empty.
        if (!TextUtils.isEmpty(user.getBirthday())) {
            binding.birthdayInfoItem.U(DateFormatter.format(user.getBirthday()));
        }
    }

    /**
     * Compares user's applied nickname and birthday with the texts staged in the items. Avatar and
     * MBTI are left out because they are applied to user directly.
     */
    private boolean hasChanges() {
        return !user.getNickname().equals(binding.nicknameItem.getRightString()) ||
                !user.getBirthday().equals(binding.birthdayItem.getRightString());
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onIntent(IntentUrl intentUrl) {
        System.out.println("UserEditFragment.onIntent:" + intentUrl.getAction());
        // Only the "setMBTI" action is handled. The value is written to user directly, so it
        // counts as a change in s0 but does not enable save.
        if (intentUrl.getAction().equals("setMBTI")) {
            user.setMbti(intentUrl.getParams("mbti"));
            binding.mbtiItem.U(intentUrl.getParams("mbti"));
        }
    }

    @Override
    public void s0() {
        // MBTI or birthday changes alone also trigger this branch, but only nickname and avatar
        // are written to preferences.
        if (!user.equals(originalUser)) {
            App.preferences.edit()
                    .put("nickname", user.getNickname())
                    .put("avatar", user.getAvatar())
                    .apply();
            notifyUserChanged(user);
        }
        super.s0();
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo() {
        // With nothing staged, no request is sent.
        if (!hasChanges()) {
            return;
        }

        m.k_2.q("https://api.campus.example/wusterV4/user.php?act=setUserInfo")
                .t("token", App.getToken())
                .t("nickname", binding.nicknameItem.getRightString())
                .t("birthday", binding.birthdayItem.getRightString())
                .f()
                .z(b_2.b())
                .G(l_2.b(this))
                .c(new JsonCallback<String>(getLoadingDialog()) {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        k_2.o("保存失败，请检查网络");
                    }

                    @Override
                    public void onSuccess(String s) throws Throwable {
                        // user is updated from the staged texts only after the server succeeds,
                        // and then the fragment is popped.
                        if (isSuccess()) {
                            k_2.o("保存成功!");
                            user.setNickname(binding.nicknameItem.getRightString());
                            user.setBirthday(binding.birthdayItem.getRightString());
                            getHostActivity().popFragment();
                        } else {
                            k_2.o(getErrorMsg());
                            // Error code 1 reopens the nickname dialog prefilled with the rejected
                            // staged nickname.
                            if (getErrorCode() == 1) {
                                showNicknameDialog(binding.nicknameItem.getRightString());
                            }
                        }

                        // Recomputed after either outcome. After a success the views match user
                        // again, so the button turns off.
                        binding.saveButton.setEnabled(hasChanges());

                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_edit;
    }

}
