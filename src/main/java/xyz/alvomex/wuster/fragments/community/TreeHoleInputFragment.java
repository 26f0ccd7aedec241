/*
 * Builds the screen for writing a tree-hole post: text, up to nine picked images, a switch that
 * shows the poster's identity, and an optional recipient name that turns the post into a drift
 * bottle. The toolbar's finish item leads to publish. publish uploads each chosen image path in
 * order, then sends the post as a JSON form field, and on success posts a TreeHoleChange event and
 * leaves the fragment. imagePaths and selectedMedia stay aligned by index: the picker fills both,
 * removal drops the same position from both, and the adapter reads imagePaths. initView must run
 * first, because the toolbar, picker and key handlers all use binding and imageAdapter.
 */
package xyz.alvomex.wuster.fragments.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.google.gson.Gson;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import home.TreeHoleItem;

import app.support.CosUploader;
import app.support.DateUtils;
import app.support.DisplayUtils;
import app.support.ErrorHandlingObserver;
import app.support.GlideImageLoader;
import app.support.KeyboardUtils;
import app.support.ThreadSchedulers;

import app.ui.DialogUtils;
import app.ui.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import list.ImageUploadAdapter;

import app.binding.LoginBinding;
import app.binding.PostEditBinding;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.TreeHoleChange;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

import app.input.KeyDownListener;

import rxhttp.RxHttp;

public class TreeHoleInputFragment extends ChildFragment implements KeyDownListener {
    /**
     * Local file paths that the grid adapter shows and publish uploads; entry i belongs to the
     * picker entry at index i of selectedMedia.
     */
    private final List<String> imagePaths = new ArrayList<>();
    /**
     * Picker entries, handed back to the picker as the preselection and to the preview activity as
     * its list.
     */
    private final List<LocalMedia> selectedMedia = new ArrayList<>();
    private PostEditBinding binding;
    private ImageUploadAdapter imageAdapter;

    public static TreeHoleInputFragment newInstance() {
        Bundle args = new Bundle();
        TreeHoleInputFragment fragment = new TreeHoleInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A checked switch means the post is not anonymous (see publish), so that case asks for
     * confirmation before publishing, and otherwise publish runs at once; the click is consumed in
     * every branch.
     */
    private void setupToolbar() {
        inflateToolbarMenu(R.menu.post_edit);
        setMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.post_edit_finished) {
                if (binding.switchAnonymous.getSwitchIsChecked()) {
                    DialogUtils.createConfirmDialog("公开发表", "该树洞贴将公开发表，其他人将会看到您的身份，是否继续发布？", new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            publish();
                            return false;
                        }
                    });

                    return true;
                }
                publish();
            }
            return true;
        });
    }

    /**
     * The dialog layout is bound through LoginBinding. Confirming rewrites the row's value, its
     * icon and the editor hint together, so the row's state and the hint never disagree.
     */
    private void showBottleNameDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_bottle_name) {
            private void onConfirm(LoginBinding binding, CustomDialog dialog, View v) {
                // Keeps only Latin letters and characters in the common CJK ideograph range, so an
                // entry of "Amy 2!" is stored as "Amy", and an entry made only of digits or
                // symbols becomes empty.
                String temp = Objects.requireNonNull(binding.etName.getText()).toString().replaceAll("[^\\u4e00-\\u9fa5a-zA-Z]", "");
                TreeHoleInputFragment.this.binding.tvBottleName.setRightString(temp);
                // An empty result restores the enter arrow and the plain tree-hole hint; a
                // non-empty one shows a close icon, because tapping the row then clears the name.
                TreeHoleInputFragment.this.binding.tvBottleName.setRightIcon(TextUtils.isEmpty(temp) ? R.drawable.ic_arrow_enter : R.drawable.ic_close_dark);
                TreeHoleInputFragment.this.binding.etPost.setHint(TextUtils.isEmpty(temp) ? "把你的秘密说给树洞听..." : "把你想对" + temp + "说的话写进漂流瓶...");
                dialog.dismiss();
            }

            @Override
            public void onBind(final CustomDialog dialog, View v) {
                LoginBinding binding = LoginBinding.bind(v);
                KeyboardUtils.showKeyboard(requireContext(), binding.etName);
                binding.btnOk.setOnClickListener(v1 -> {
                    onConfirm(binding, dialog, v1);
                });
            }
        });

    }

    /**
     * Validation comes before any upload. The blank check strips only newlines and spaces, so text
     * made only of tabs still passes. The limit of 800 chars matches the counter set in initView.
     */
    private void publish() {
        String post = Objects.requireNonNull(binding.etPost.getText()).toString();
        if (TextUtils.isEmpty(post.replace("\n", "").replace(" ", ""))) {
            PopTip.show(R.drawable.ic_info, "内容不能为空:(");
            return;
        }
        if (post.length() > 800) {
            PopTip.show(R.drawable.ic_info, "大于800字，内容长度超限:(").autoDismiss(2000);
            return;
        }
        List<String> urls = new ArrayList<>();
        showLoading().show();
        // Uploads every local path and gathers the returned values. With no images, onComplete
        // runs at once with an empty list, and onNext's division is never reached.
        Observable.fromIterable(imagePaths)
                .concatMap(s -> CosUploader.uploadFileAsync(s, "images"))
                .compose(ThreadSchedulers.getTransformer())
                .to(RxLife.to(this))
                .subscribe(new ErrorHandlingObserver<String>() {
                    @Override
                    public void onNext(String v) {
                        urls.add(v);
                        // Progress is the count uploaded so far over the total; after 2 of 3
                        // uploads the label reads 2/3 and the fraction is about 0.67.
                        WaitDialog.show("已上传" + urls.size() + "/" + imagePaths.size() + "个文件", (float) urls.size() / imagePaths.size());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        TreeHoleItem postItem = new TreeHoleItem();
                        postItem.setContent(post);
                        // The anonymous flag is the inverse of the switch, so a checked switch
                        // publishes with the poster's identity.
                        postItem.setAnonymous(!binding.switchAnonymous.getSwitchIsChecked());
                        postItem.setImageList(urls);
                        // The recipient is whatever the bottle-name row holds, which is empty when
                        // no name was confirmed or after it was cleared.
                        postItem.setToUser(binding.tvBottleName.getRightString());
                        String temp = new Gson().toJson(postItem);
                        System.out.println("post = " + temp);
                        // The whole item travels as one form field named treeHole that holds the
                        // Gson JSON.
                        RxHttp.postForm("https://api.campus.example/community/treeHole")
                                .add("treeHole", temp)
                                .asResult(null)
                                .observeOn(AndroidSchedulers.mainThread())
                                .to(RxLife.to(TreeHoleInputFragment.this))
                                .subscribe(new LoadingObserver<APIResult>(createLoading("提交中")) {
                                    @Override
                                    public void handleResult(APIResult jsonObject) {
                                        System.out.println(jsonObject);
                                        if (jsonObject.isSuccessful()) {
                                            // The item from the response is filled in with local
                                            // values (current user profile, current time and the
                                            // local image paths) before it is broadcast, so
                                            // listeners can show it without another request.
                                            TreeHoleItem item = new Gson().fromJson(jsonObject.getDataString(), TreeHoleItem.class);
                                            item.setImageList(imagePaths);
                                            item.setGender(User.getInstance().getGender());
                                            item.setCreatedTime(DateUtils.nowDateTime());
                                            item.setNickname(User.getInstance().getNickname());
                                            item.setAvatar(User.getInstance().getAvatar());
                                            App.eventBus().post(new TreeHoleChange(459, item));
                                            // Leaves this screen only after a successful result; a
                                            // failed result keeps the draft and shows the server's
                                            // message.
                                            getFragmentManager().popBackStack();
                                        } else {
                                            PopTip.show(R.drawable.ic_info, jsonObject.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Runs the base observer's error handling first, then
                                        // tells the user to check the network; the draft stays on
                                        // screen.
                                        super.onError(e);
                                        PopTip.show(R.drawable.ic_info, "请求失败!请检查网络后再试:)");
                                    }
                                });
                    }
                });
    }

    /**
     * 选择相片
     */
    void pickImages() {
        // Passing selectedMedia as selectionData preselects the current picks, so the result is
        // the full new selection rather than an addition to it.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(2)
                .maxSelectNum(9)
                .isGif(true)
                .isPreviewImage(false)
                .isCompress(true)
                .compressQuality(100)
                .selectionData(selectedMedia)
                .minimumCompressSize(300)
                .hideBottomControls(false)
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Both lists are rebuilt from the result. A compressed file's path is used
                        // when the picker produced one, and the original path otherwise.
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
                        // Layout stays suppressed except around the adapter notification, so the
                        // grid lays out again only when its data changes here or on removal.
                        binding.recyclerView.suppressLayout(false);
                        imageAdapter.notifyDataSetChanged();
                        binding.recyclerView.suppressLayout(true);
                        // The tip shows only while no image is selected.
                        binding.tvTip.setVisibility(selectedMedia.size() != 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void initView() {
        // The binding comes from the fragment's root view, so this must run after the view exists.
        binding = PostEditBinding.bind(getView());
        binding.etPost.requestFocus();
        setTitleText("说给树洞");
        binding.etPost.setHint("把你的秘密讲给树洞听");
        binding.switchAnonymous.setVisibility(View.VISIBLE);
        binding.tilPost.setCounterMaxLength(800);
        setupToolbar();
        imageAdapter = new ImageUploadAdapter(imagePaths);
        // A three-column grid; the 2 dp spacing below is converted to pixels for the decoration.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        binding.recyclerView.setAdapter(imageAdapter);
        binding.recyclerView.suppressLayout(true);
        int spacing = (int) DisplayUtils.dp2px(requireContext(), 2);
        binding.recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, spacing));

        imageAdapter.setListener(new ImageUploadAdapter.ImageActionListener() {
            @Override
            public void onImageRemove(int position) {
                // The same position is removed from both lists to keep their indexes aligned; the
                // adapter is told of that single removal.
                imagePaths.remove(position);
                selectedMedia.remove(position);
                binding.recyclerView.suppressLayout(false);
                imageAdapter.notifyItemRemoved(position);
                binding.recyclerView.suppressLayout(true);
                binding.tvTip.setVisibility(selectedMedia.size() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onImageClick(int position, boolean isAddButton) {
                // The add tile opens the picker. Any other tile opens the preview on the whole
                // selection at the tapped position; the cast holds because selectedMedia is an
                // ArrayList.
                if (isAddButton) {
                    pickImages();
                } else {
                    Intent intent = new Intent(getContext(), PictureExternalPreviewActivity.class);
                    intent.putParcelableArrayListExtra("previewSelectList", (ArrayList<? extends Parcelable>) selectedMedia);
                    intent.putExtra("position", position);
                    requireActivity().startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
                }
            }
        });

        // The leading icon follows the switch: a closed eye when checked, an open eye otherwise.
        binding.switchAnonymous.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            binding.switchAnonymous.setLeftIcon(isChecked ? R.drawable.ic_closed_eye : R.drawable.ic_eye);
        });
        // The row toggles: if it holds a name, a tap clears it and restores the default hint; if
        // it is empty, a tap opens the name dialog.
        binding.tvBottleName.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(binding.tvBottleName.getRightString())) {
                binding.tvBottleName.setRightString("");
                binding.tvBottleName.setRightIcon(R.drawable.ic_arrow_enter);
                binding.etPost.setHint("把你的秘密说给树洞听...");
                PopTip.show(R.drawable.ic_info, "已取消传递漂流瓶");
            } else {
                showBottleNameDialog();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tree_hole_input;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        System.out.println("onKeyDown");
        if (TextUtils.isEmpty(Objects.requireNonNull(binding.etPost.getText()).toString().replace(" ", ""))) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MessageDialog.show("保存内容", "有已经编辑的内容存在，确定要返回？",
                    "确定", "取消").setCancelable(false)
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            getAppActivity().onBackPressed();
                            return false;
                        }
                    });
            return true;
        }
        return false;
    }
}
