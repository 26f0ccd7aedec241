/*
 * Lets the user write a community post, attach up to nine images, upload those images one after
 * another, and then submit the post as a JSON form field. initView binds the views, reads the
 * prefix and tag arguments, builds the three-column image grid and installs the toolbar menu.
 * selectMedia and the adapter's remove callback both change filePaths and selectedMedia together,
 * so the two lists stay in the same order. Submitting validates the text, uploads every path,
 * posts the result, and on success broadcasts a PostChange built from the server reply before
 * closing the page. onKeyDown asks for confirmation before leaving when the text was edited.
 */
package xyz.alvomex.wuster.fragments.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.GridLayoutManager;

import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.google.gson.Gson;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.rxjava.rxlife.RxLife;

import app.binding.PostEditBinding2;
import app.input.KeyDownListener;
import app.support.CosUploader;
import app.support.DateUtils;
import app.support.DisplayUtils;
import app.support.ErrorHandlingObserver;
import app.support.GlideImageLoader;
import app.support.ThreadSchedulers;
import app.ui.GridSpacingItemDecoration;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import home.PostItem;

import list.ImageUploadAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

import rxhttp.RxHttp;

public class PostInputFragment extends ChildFragment implements KeyDownListener {
    public PostEditBinding2 binding;
    /**
     * Local file paths in selection order, with the compressed path used when the picker
     * compressed the image. The same index always refers to the same image in selectedMedia, and
     * the adapter is built on this list.
     */
    public final List<String> filePaths = new ArrayList<>();
    /**
     * Passed back to the picker as selectionData so a reopened picker shows the previous picks,
     * and also used as the preview list.
     */
    public final List<LocalMedia> selectedMedia = new ArrayList<>();
    public ImageUploadAdapter imageAdapter;
    /**
     * Initial editor text; onKeyDown treats text equal to it as not edited.
     */
    public String prefix;
    /**
     * Passed along unchanged in the PostChange event sent after a successful submit.
     */
    public String postTag;

    @Override
    public String getPageName() {
        return null;
    }

    public static PostInputFragment newInstance() {
        return newInstanceWithArgs(null, null);
    }

    /**
     * Both values are stored even when null; initView reads them with an empty-string default, and
     * Bundle returns that default for a null value, so newInstance() ends up with prefix and
     * postTag equal to "".
     */
    public static PostInputFragment newInstanceWithArgs(String string, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("prefix", string);
        bundle.putString("postTag", tag);
        PostInputFragment fragment = new PostInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_input;
    }

    public final void setupMenu() {
        inflateToolbarMenu(R.menu.post_edit);
        setMenuItemClickListener(this::onPostMenuSelected);
    }

    /**
     * Returns false when validation fails and true otherwise, including for other menu items. The
     * emptiness check ignores spaces and newlines, so "\n  \n" is rejected. The 800 limit counts
     * the raw text with its spaces and newlines, so 801 characters are rejected.
     */
    private boolean onPostMenuSelected(MenuItem item) {
        if (item.getItemId() == R.id.post_edit_finished) {
            String content = Objects.requireNonNull(binding.etPost.getText()).toString();
            String s = content.replace("\n", "").replace(" ", "");
            if (TextUtils.isEmpty(s)) {
                PopTip.show(R.drawable.ic_info, "内容不能为空:(");
                return false;
            }
            if (content.length() > 800) {
                PopTip.show(R.drawable.ic_info, "大于800字，内容长度超限:(").autoDismiss(2000L);
                return false;
            }

            // Collects upload results in completion order; concatMap starts each upload only after
            // the previous one finishes, so this order matches filePaths.
            List<String> b = new ArrayList<>();
            showLoading().show();
            // With no images, fromIterable completes at once, so onComplete submits the post with
            // an empty image list and no progress update is shown.
            Observable.fromIterable(filePaths)
                    .concatMap(PostInputFragment::uploadImage)
                    .compose(ThreadSchedulers.getTransformer())
                    .to(RxLife.to(this)).subscribe(new ErrorHandlingObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            b.add(s);
                            // The fraction drives the progress value, e.g. after 2 of 3 uploads
                            // the text is "已上传2/3个文件" and the progress is 2/3 ≈ 0.67.
                            WaitDialog.show("已上传" + b.size() + "/" + filePaths.size() + "个文件", (float) b.size() / filePaths.size());
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            PostItem post = new PostItem();
                            // Strips only leading and trailing runs of newlines, e.g.
                            // "\n\nhi\nthere\n" becomes "hi\nthere"; inner newlines and all spaces
                            // are kept.
                            post.setContent(content.replaceAll("^\n+|\n+$", ""));
                            post.setAnonymous(binding.switchAnonymous.getSwitchIsChecked());
                            post.setImageList(b);
                            post.setCategory(0);
                            String json = new Gson().toJson(post);
                            System.out.println("post = " + json);
                            RxHttp.postForm("https://api.campus.example/community/post").add("post", json).asResult(null)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .to(RxLife.to(PostInputFragment.this))
                                    .subscribe(new LoadingObserver<APIResult>(createLoading("提交中")) {

                                                   @Override
                                                   public void handleResult(APIResult result) {
                                                       System.out.println(result);
                                                       if (result.isSuccessful()) {
                                                           // The post is rebuilt from the server's data, then
                                                           // filled with the current user's profile fields and
                                                           // the current time, so the PostChange receivers get
                                                           // a fully populated item without fetching it again.
                                                           PostItem post1 = new Gson().fromJson(result.getDataString(), PostItem.class);
                                                           post1.setImageList(filePaths);
                                                           post1.setGender(User.getInstance().getGender());
                                                           post1.setCreatedTime(DateUtils.nowDateTime());
                                                           post1.setNickname(User.getInstance().getNickname());
                                                           post1.setAvatar(User.getInstance().getAvatar());
                                                           post1.setRank(User.getInstance().getRank());

                                                           // 459: a new post was inserted
                                                           App.eventBus().post(new PostChange(459, post1, postTag));
                                                           // The editor closes only on success; after a server
                                                           // error message or a network failure it stays open
                                                           // with the text intact.
                                                           PostInputFragment.this.getFragmentManager().popBackStack();
                                                       } else {
                                                           PopTip.show(R.drawable.ic_info, result.getMsg());
                                                       }
                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {
                                                       super.onError(e);
                                                       PopTip.show(R.drawable.ic_info, "请求失败!请检查网络后再试:)");
                                                   }
                                               }
                                    );
                        }
                    });
        }
        return true;
    }

    public final void selectMedia() {
        // At most nine images with GIFs allowed and compression on; selectedMedia is handed in as
        // the current selection.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).selectionMode(2)
                .maxSelectNum(9).isGif(true).isPreviewImage(false)
                .isCompress(true).compressQuality(100).selectionData(selectedMedia)
                .minimumCompressSize(300).hideBottomControls(false).imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onResult(List<LocalMedia> mediaList) {
                        // The picker result replaces the whole selection rather than adding to it,
                        // so both lists are cleared and refilled in the same order.
                        selectedMedia.clear();
                        selectedMedia.addAll(mediaList);
                        filePaths.clear();
                        for (LocalMedia media : mediaList) {
                            if (media.isCompressed()) {
                                filePaths.add(media.getCompressPath());
                            } else {
                                filePaths.add(media.getRealPath());
                            }
                        }
                        // The grid is layout-suppressed everywhere else, so suppression is lifted
                        // only around the notify call to let the change take effect.
                        binding.recyclerView.suppressLayout(false);
                        imageAdapter.notifyDataSetChanged();
                        binding.recyclerView.suppressLayout(true);
                        // The tip is shown only when no image is selected.
                        binding.tvTip.setVisibility(selectedMedia.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        // Needs the fragment's view to exist, so it must run after the view is created.
        binding = PostEditBinding2.bind(getView());
        binding.etPost.requestFocus();
        if (getArguments() != null) {
            prefix = getArguments().getString("prefix", "");
            binding.etPost.setText(prefix);
            postTag = getArguments().getString("postTag", "");
        }
        setTitleText("发帖");
        binding.etPost.setHint("把想说的贴墙上");
        binding.switchAnonymous.setVisibility(View.VISIBLE);
        binding.tilPost.setCounterMaxLength(800);
        setupMenu();
        // The adapter and its click callbacks work on filePaths, so every change to that list
        // below is followed by a notify call.
        imageAdapter = new ImageUploadAdapter(filePaths);
        GridLayoutManager manager = new GridLayoutManager(requireContext(), 3);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setAdapter(imageAdapter);
        // The grid starts layout-suppressed; each list change lifts the suppression briefly and
        // then restores it.
        binding.recyclerView.suppressLayout(true);
        // 2 dp is converted to pixels and used for both the horizontal and the vertical spacing.
        int spacing = (int) DisplayUtils.dp2px(requireContext(), 2.0F);
        binding.recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, spacing));

        binding.switchAnonymous.getSwitch().setOnCheckedChangeListener(this::updateSwitchIcon);
        imageAdapter.setListener(new ImageUploadAdapter.ImageActionListener() {
            @Override
            public void onImageRemove(int position) {
                // Removing the same index from both lists keeps them aligned, which the preview
                // below depends on when it passes position into selectedMedia.
                filePaths.remove(position);
                selectedMedia.remove(position);
                binding.recyclerView.suppressLayout(false);
                imageAdapter.notifyItemRemoved(position);
                binding.recyclerView.suppressLayout(true);
                binding.tvTip.setVisibility(selectedMedia.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onImageClick(int position, boolean isAddButton) {
                if (isAddButton) {
                    selectMedia();
                } else {
                    Intent intent = new Intent(getContext(), PictureExternalPreviewActivity.class);
                    // The cast holds because selectedMedia is created as an ArrayList; position
                    // indexes this list directly.
                    intent.putParcelableArrayListExtra("previewSelectList", (ArrayList<LocalMedia>) selectedMedia);
                    intent.putExtra("position", position);
                    requireActivity().startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onKeyDown");
        // Only spaces are removed here, unlike the submit check, which also removes newlines.
        String content = Objects.requireNonNull(binding.etPost.getText()).toString().replace(" ", "");
        // The dialog appears only for the back key when the text is non-empty and differs from
        // prefix; returning true consumes the key, and false lets other keys and unedited pages go
        // back normally.
        if (!TextUtils.isEmpty(content) && !content.equals(prefix) && keyCode == KeyEvent.KEYCODE_BACK) {
            MessageDialog.show("保存内容", "有已经编辑的内容存在，确定要返回？", "确定", "取消")
                    .setCancelable(false)
                    .setOkButtonClickListener(this::onExitConfirmed);
            return true;
        }
        return false;
    }

    private void updateSwitchIcon(CompoundButton compoundButton, boolean isChecked) {
        binding.switchAnonymous.setLeftIcon(isChecked ? R.drawable.ic_closed_eye : R.drawable.ic_eye);
    }

    /**
     * Confirming leaves through the activity's normal back handling.
     */
    private boolean onExitConfirmed(MessageDialog dialog, View view) {
        requireActivity().onBackPressed();
        return false;
    }

    /**
     * Declared to throw Throwable so it matches RxJava's Function and can be passed to concatMap;
     * each emitted string becomes one entry of the post's image list.
     */
    public static ObservableSource<String> uploadImage(String s) throws Throwable {
        return CosUploader.uploadFileAsync(s, "images");
    }

}
