/*
 * Bottom dialog for writing a comment on one post, optionally with a single picked image.
 * initViews restores a draft kept under "tempComment" in the preferences from c.w.e_2.b and wires
 * the image and send buttons; onDismiss writes the draft back, or removes it when only spaces and
 * newlines remain. submitComment posts the token, postId, text and image paths; on code 0 it
 * builds a Comment from the response, fills in content, post, user and time locally, hands a
 * CommentChange(459, c) to App.getEventBus(), and clears the input.
 */
package xyz.alvomex.wuster.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import e.d.a.b_2;
import e.i.c.f_2;
import e.k.a.k_2;
import e.q.a.a.n0.a;
import e.q.a.a.u0.j_2;
import e.u.a.l_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.alvomex.wuster.databinding.CommentInputBinding;
import xyz.alvomex.wuster.utils.ImageLoadEngine;
import xyz.alvomex.wuster.utils.JsonObserver;
import xyz.alvomex.wuster.utils.TimeUtil;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.event.CommentChange;

public class CommentInputFragment extends BaseDialogFragment {//评论输入显示框Fragment
    public CommentInputBinding binding;
    public int postId;//对应的帖子Id
    public final List<LocalMedia> selectedMedia = new ArrayList<>();//选择的图片资源
    /**
     * The picker callback refills both lists from one result, one path per selected item.
     */
    public final List<String> selectedPaths = new ArrayList<>();//图片路径

    /**
     * Toggles: with a path already chosen it clears the selection and preview and restores the
     * image icon; with none it opens the picker.
     */
    private void onPickImageClick(View v) {
        if (selectedPaths.size() != 0) {
            selectedPaths.clear();
            selectedMedia.clear();
            binding.imgPreview.setImageDrawable(null);
            binding.btnImage.setImageResource(R.drawable.ic_image);
        } else {
            openGallery2();
        }
    }

    private void onSubmitClick(View v) {
        submitComment();
    }

    /**
     * Stores postId in the Bundle that initViews reads back.
     */
    public static CommentInputFragment newInstance(int postId) {
        Bundle bundle = new Bundle();
        bundle.putInt("postId", postId);
        CommentInputFragment fragment = new CommentInputFragment();
        fragment.r1(bundle);
        return fragment;
    }

    //显示时让对话框贴底并占满宽度
    @Override
    public void I0() {
        super.I0();
        if (M1() == null) {
            return;
        }
        Window win = M1().getWindow();
        if (win != null) {
            WindowManager.LayoutParams et = win.getAttributes();
            et.gravity = Gravity.BOTTOM;
            et.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Runs after super.I0(), so it replaces the background the base class has just set
            // with none.
            win.setBackgroundDrawable(null);
            win.setAttributes(et);
        }
    }

    @Override
    public void initViews() {
        if (o() == null) {
            return;
        }
        // binding is created only after the bundle check passes.
        postId = o().getInt("postId");
        binding = CommentInputBinding.bind(getRootView());

        // requireNonNull throws if the input layout holds no EditText.
        Objects.requireNonNull(binding.inputLayout.getEditText()).requestFocus();
        binding.btnImage.setOnClickListener(this::onPickImageClick);
        binding.inputEdit.setHint("发一条友善的评论:)");

        binding.btnSend.setOnClickListener(this::onSubmitClick);

        // A missing draft yields null, and setText(null) leaves the field empty.
        String tempComment = c.w.e_2.b(App.getContext()).getString("tempComment", null);
        Objects.requireNonNull(binding.inputLayout.getEditText()).setText(tempComment);
    }//initViews

    @Override
    public String getDialogTag() {
        return "commentInput";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment_input;
    }

    //创建时设置底部弹出的对话框样式
    @Override
    public void l0(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
        super.l0(savedInstanceState);
    }

    public final void openGallery2() {
        PictureSelector.create(this)
                .openGallery(a.q())
                .selectionMode(1)//单选
                .isGif(true)// 显示gif图片
                .isPreviewImage(true)// 可预览图片
                .isCompress(true)// 压缩图片
                .compressQuality(95)// 图片压缩后输出质量 0~ 100
                .selectionData(selectedMedia)// 当前已选中的图片 List 集合
                .minimumCompressSize(300)// 小于300k的图片不压缩
                .hideBottomControls(false)//显示bottom控件
                .imageEngine(ImageLoadEngine.getInstance())// 图片加载引擎
                .forResult(new j_2<LocalMedia>() {//结果回调

                    @Override
                    public void b(List<LocalMedia> result) {
                        // The result replaces the previous selection entirely rather than adding
                        // to it.
                        selectedMedia.clear();
                        selectedMedia.addAll(result);
                        selectedPaths.clear();
                        // Exactly one path per item, so selectedPaths.get(0) below belongs to the
                        // first result.
                        for (LocalMedia m : result) {
                            if (m.r()) {
                                selectedPaths.add(m.c());
                            } else {
                                selectedPaths.add(m.l());
                            }
                        }
                        // An empty result clears the preview but leaves the button icon unchanged.
                        if (result.size() == 0) {
                            binding.imgPreview.setImageDrawable(null);
                            return;
                        }
                        binding.btnImage.setImageResource(R.drawable.ic_delete);
                        // Only the first path is previewed, loaded from the file.
                        b_2.v(CommentInputFragment.this)
                                .s(new File(selectedPaths.get(0)))
                                .q0(binding.imgPreview);
                    }

                    @Override
                    public void a() { }

                });
    }

    /**
     * 提交评论
     */
    public final void submitComment() {
        String comment = Objects.requireNonNull(binding.inputLayout.getEditText()).getText().toString();

        // Blank check strips only newlines and spaces: " \n " is rejected, while text made only of
        // tabs passes.
        if (comment.replace("\n", "").replace(" ", "").length() == 0) {
            k_2.o("评论内容不能为空");
            return;
        }

        // Every selected path is sent under images[]; the observer receives the loading indicator
        // from MainActivity.
        m.k_2.q("https://api.example/wusterV4/post.php?act=postComment")
                .t("token", App.getToken())
                .t("postId", postId)
                .t("content", comment)
                .u("images[]", selectedPaths)
                .f()
                .z(f.a.a.a.b.b_2.b())
                .G(l_2.b(this))
                .c(new JsonObserver<String>(getMainActivity().loading.show("提交中...")) {
                    @Override
                    public void onResponse(String s) throws Throwable {
                        // Code 0 means success; any other code shows the server's message instead.
                        if (getCode() == 0) {
                            //提示评论成功，清除临时保存评论
                            Comment c = new f_2().k(getJson().getString("data"), Comment.class);
                            c.setContent(comment);
                            c.setPost(postId);
                            c.setUser(CommentInputFragment.this.getMainActivity().viewModel.getUser());
                            c.setTime(TimeUtil.getTimeString(TimeUtil.DEFAULT_FORMAT));

                            App.getEventBus().l(new CommentChange(459, c));

                            // Clearing the text means the next onDismiss finds it empty and
                            // removes the stored draft.
                            Objects.requireNonNull(binding.inputLayout.getEditText()).setText("");
                            selectedPaths.clear();

                            CommentInputFragment.this.J1();
                        } else {
                            k_2.o(getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        k_2.o("评论失败！请检查网络:(");
                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Saves a draft only when text other than spaces and newlines remains; otherwise any
        // stored draft is removed.
        String comment = Objects.requireNonNull(binding.inputLayout.getEditText()).getText().toString();
        if (!TextUtils.isEmpty(comment.replace("\n", "").replace(" ", ""))) {
            c.w.e_2.b(App.getContext()).edit().putString("tempComment", comment).apply();
        } else {
            c.w.e_2.b(App.getContext()).edit().remove("tempComment").apply();
        }
        // The draft is written before the superclass dismissal handling runs.
        super.onDismiss(dialog);
    }
}
