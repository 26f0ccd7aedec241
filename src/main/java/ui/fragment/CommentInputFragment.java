/*
 * Collects a comment's text and at most one image, then posts it as a comment on content, as a
 * reply to a comment, or as a reply to a user inside a thread. A factory method puts the target
 * into the arguments. initViews reads them back into the fields and picks the title, the hint and
 * contentId from whichever target is set. sendComment checks the text, builds a Comment and
 * uploads the image first when there is one. postComment then submits it and either updates the
 * local reply list or broadcasts the new comment on the event bus. Unsent text is kept as a draft
 * in default shared preferences: onDismiss saves it and initViews restores it.
 */
package ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.PopTip;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding.CommentInputBinding;

import rxhttp.RxHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.support.CosUploader;
import app.support.DateUtils;
import app.support.GlideImageLoader;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.CommentChange;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class CommentInputFragment extends BaseFragment2 {
    /**
     * Sent as the Comment's type.
     */
    public int contentType;
    /**
     * Stays 0 when no content id was passed; a reply target overwrites it with that comment's
     * content id.
     */
    public int contentId;
    public Comment replyTo;
    public Comment replyToUser;
    /**
     * Parent comment whose reply list gets the new comment, but only when replyToUser is also set.
     */
    public Comment baseComment;
    /**
     * Handed back to the picker as its preselection, so earlier picks show as already chosen.
     */
    public final List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Local file paths of the chosen images; only the first is previewed and uploaded. While it is
     * non-empty, the image button removes the image instead of opening the picker.
     */
    public final List<String> imagePaths = new ArrayList<>();
    public CommentInputBinding binding;


    /**
     * No contentId goes into the bundle; initViews takes it from replyTo.
     */
    public static CommentInputFragment newReplyInstance(Comment replyTo, int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("replyTo", replyTo);
        bundle.putInt("type", type);
        CommentInputFragment fragment = new CommentInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CommentInputFragment newContentInstance(int contentId, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("contentId", contentId);
        bundle.putInt("type", type);
        CommentInputFragment fragment = new CommentInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both comments are needed for the thread-update branch in postComment; without baseComment, a
     * successful post falls through to the top-level broadcast.
     */
    public static CommentInputFragment newNestedReplyInstance(Comment baseComment, Comment replyToUser, int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("replyToUser", replyToUser);
        bundle.putSerializable("baseComment", baseComment);
        bundle.putInt("type", type);
        CommentInputFragment fragment = new CommentInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment_input;
    }

    public int getMenuResId() {
        return 0;
    }

    @Override
    public void initViews() {
        // Without arguments there is no target, so the fragment closes before binding is set.
        // onDismiss then returns early because binding is null.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        contentType = getArguments().getInt("type");
        contentId = getArguments().getInt("contentId", 0);
        replyTo = (Comment) getArguments().getSerializable("replyTo");
        replyToUser = (Comment) getArguments().getSerializable("replyToUser");
        baseComment = (Comment) getArguments().getSerializable("baseComment");
        binding = CommentInputBinding.bind(getRootView());
        // The reply blocks below run after this one, so their hints replace this one. If both
        // replyTo and replyToUser are set, the replyToUser hint and contentId win.
        if (contentId != 0) {
            binding.etContent.setHint("发一条友善的评论:)");
        }

        if (replyTo != null) {
            binding.tvTitle.setText("回复");
            binding.etContent.setHint("回复给 " + replyTo.getNickname() + ":");
            contentId = replyTo.getContentId();
        }
        if (replyToUser != null) {
            binding.tvTitle.setText("回复");
            binding.etContent.setHint("回复 " + replyToUser.getNickname() + " ");
            contentId = replyToUser.getContentId();
        }

        binding.tilContent.getEditText().requestFocus();
        binding.btnImage.setOnClickListener(this::onImageClick);
        binding.btnSubmit.setOnClickListener(this::onSendClick);
        // 恢复上次未发送的评论草稿
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // The draft key is the same for every target, so text left in one comment box reappears in
        // any other.
        String cacheComment = prefs.getString("tempComment", null);
        binding.tilContent.getEditText().setText(cacheComment);
        // Asks for the keyboard 300 ms later, after the focus request above, instead of straight
        // away.
        binding.etContent.postDelayed(this::requestInputFocus, 300);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // binding is null only when initViews dismissed before binding.
        if (binding == null) return;
        String content = binding.tilContent.getEditText().getText().toString();
        // Text made only of spaces and newlines counts as empty: " \n " becomes "", so the draft
        // is removed rather than saved.
        if (!TextUtils.isEmpty(content.replace("\n", "").replace(" ", ""))) {
            PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString("tempComment", content).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().remove("tempComment").apply();
        }
    }

    private void onImageClick(View view) {
        if (imagePaths.size() != 0) {
            imagePaths.clear();
            selectedMedia.clear();
            binding.ivCommentImg.setImageDrawable(null);
            binding.btnImage.setImageResource(R.drawable.ic_image);
            binding.tvImgCount.setVisibility(View.GONE);
        } else {
            openImagePicker();
        }
    }

    private void onSendClick(View view) {
        sendComment();
    }

    private void requestInputFocus() {
        showKeyboard(binding.etContent);
    }

    /**
     * Sends the comment as JSON in the form field "comment". On success it parses the returned
     * data into a new Comment and then sets the reply user, the author fields from User and the
     * current time on it, replacing whatever the response held.
     */
    public final void postComment(Comment comment) {
        RxHttp.postForm("community/comment")
                .add("comment", new Gson().toJson(comment))
                .asResult(null).observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(this)).subscribe(new LoadingObserver<APIResult>(Loading.withMessage("提交中...")) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        if (result.isSuccessful()) {
                            Comment c = new Gson().fromJson(result.getDataString(), Comment.class);
                            c.setReplyUserNickname(replyToUser != null ? replyToUser.getNickname() : null);
                            c.setReplyUser(replyToUser != null ? replyToUser.getUserId() : 0);
                            c.setUserId(User.getInstance().getId());
                            c.setCreatedTime(DateUtils.nowDateTime());
                            c.setNickname(User.getInstance().getNickname());
                            c.setAvatar(User.getInstance().getAvatar());
                            // A nested reply is appended to baseComment, whose reply count goes up
                            // by one, and the parent is broadcast. A direct reply does the same on
                            // replyTo. Anything else broadcasts the new comment itself with a
                            // different code.
                            if (baseComment != null && replyToUser != null) {
                                baseComment.getReplyList().add(c);
                                baseComment.setReplyCount(baseComment.getReplyCount() + 1);
                                App.eventBus().post(new CommentChange(607, baseComment));
                            } else if (replyTo != null) {
                                replyTo.getReplyList().add(c);
                                replyTo.setReplyCount(replyTo.getReplyCount() + 1);
                                App.eventBus().post(new CommentChange(607, replyTo));
                            } else {
                                App.eventBus().post(new CommentChange(459, c));
                            }
                            // 清空输入框
                            EditText et = binding.tilContent.getEditText();
                            et.setText("");
                            imagePaths.clear();
                            CommentInputFragment.this.dismiss();
                        } else {
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Shown after LoadingObserver's own error handling.
                        ToastUtils.show("评论失败！请检查网络:(");
                    }
                });
    }

    public final void openImagePicker() {
        PictureSelector.create(getHostActivity()).openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .isGif(true)
                .isPreviewImage(true)
                .isCompress(true)
                .compressQuality(95)
                .selectionData(selectedMedia)
                .minimumCompressSize(300)
                .hideBottomControls(false)
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Each result replaces the whole selection. A path is the compressed file
                        // when compression ran, otherwise the real path.
                        selectedMedia.clear();
                        selectedMedia.addAll(result);
                        imagePaths.clear();
                        for (LocalMedia media : result) {
                            if (media.isCompressed()) {
                                imagePaths.add(media.getCompressPath());
                            } else {
                                imagePaths.add(media.getRealPath());
                            }
                        }
                        // 更新UI显示
                        if (result.size() == 0) {
                            binding.tvImgCount.setVisibility(View.GONE);
                            binding.ivCommentImg.setImageDrawable(null);
                            return;
                        }
                        binding.btnImage.setImageResource(R.drawable.ic_delete);
                        // Only the first path is previewed, matching sendComment, which uploads
                        // only the first.
                        Glide.with(binding.ivCommentImg).load(new File(imagePaths.get(0))).into(binding.ivCommentImg);
                        binding.tvImgCount.setVisibility(View.VISIBLE);
                        binding.tvImgCount.setText("已选" + 1 + "张图片");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public final void showKeyboard(EditText editText) {
        // A null EditText is ignored rather than passed to the input method manager.
        if (editText == null) return;
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public final void sendComment() {
        EditText contentET = binding.tilContent.getEditText();
        String content = contentET.getText().toString();
        // Blank text without an image stops with a toast. Blank text with an image is sent as the
        // fixed text "[图片评论]".
        if (content.replace("\n", "").replace(" ", "").length() == 0) {
            if (imagePaths.size() == 0) {
                ToastUtils.show("评论内容不能为空");
                return;
            } else {
                content = "[图片评论]";
            }
        }
        // Strips only leading and trailing newlines: "\n\nhi \n" becomes "hi ", and spaces stay.
        content = content.replaceAll("^\n+|\n+$", "");
        int replyComment = 0;
        int replyUser = 0;
        // For a nested reply, replyComment is copied from the target's own replyComment and
        // replyUser is the target's author. A direct reply uses replyTo's id with replyUser 0. If
        // both are set, replyTo's id wins and replyUser stays. A top-level comment leaves both at
        // 0.
        if (replyToUser != null) {
            replyComment = replyToUser.getReplyComment();
            replyUser = replyToUser.getUserId();
        }
        if (replyTo != null) {
            replyComment = replyTo.getId();
        }
        Comment c = new Comment();
        c.setContent(content);
        c.setReplyComment(replyComment);
        c.setReplyUser(replyUser);
        c.setContentId(contentId);
        c.setType(contentType);
        // With no image, the comment is posted at once with an empty image. Otherwise the first
        // path is uploaded to "images" and the returned string becomes the image before posting.
        // If the upload fails, nothing is posted.
        if (imagePaths.size() == 0) {
            c.setImage("");
            postComment(c);
        } else {
            CosUploader.uploadFileAsync(imagePaths.get(0), "images").to(RxLife.to(this)).subscribe(new LoadingObserver<String>(Loading.create()) {
                @Override
                public void handleResult(String s) throws Throwable {
                    c.setImage(s);
                    CommentInputFragment.this.postComment(c);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PopTip.show(R.drawable.ic_info, "文件上传失败:(");
                }
            });
        }
    }

}
