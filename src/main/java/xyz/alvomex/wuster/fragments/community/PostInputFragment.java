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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import app.binding.PostEditBinding2;
import app.input.KeyDownListener;
import app.support.CosUploader;
import app.support.DateUtils;
import app.support.DisplayUtils;
import app.support.ErrorHandlingObserver;
import app.support.GlideImageLoader;
import app.support.ThreadSchedulers;
import app.ui.GridSpacingItemDecoration;

import d9.l_2;

import fb.b_2;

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

/**
 * Compose screen for a new post. It holds up to 800 characters of text and up to 9 images. The
 * back key asks for confirmation before it discards edited text.
 */
public class PostInputFragment extends ChildFragment implements KeyDownListener {
    public PostEditBinding2 binding;
    /**
     * filePaths and selectedMedia stay index-aligned: entry i of each describes the same picked
     * image. The delete and preview handlers rely on this.
     */
    public final List<String> filePaths = new ArrayList<>();
    public final List<LocalMedia> selectedMedia = new ArrayList<>();
    public ImageUploadAdapter imageAdapter;
    public String prefix;
    public String postTag;

    @Override
    public String getPageName() {
        return null;
    }

    public static PostInputFragment newInstance() {
        return newInstanceWithArgs(null, null);
    }

    /**
     * prefix is prefilled into the editor, and onKeyDown treats text equal to it as unedited. tag
     * is passed along in the PostChange event after a successful post. Null values are read back
     * as "" in initView.
     */
    public static PostInputFragment newInstanceWithArgs(String string, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("prefix", string);
        bundle.putString("postTag", tag);
        PostInputFragment fragment = new PostInputFragment();
        fragment.D1(bundle);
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

    private boolean onPostMenuSelected(MenuItem item) {
        if (item.getItemId() == R.id.post_edit_finished) {
            String content = Objects.requireNonNull(binding.etPost.getText()).toString();
            // A post made only of spaces and newlines is rejected. The 800 limit checks the raw
            // length, whitespace included, so 801 characters fail even if many are spaces.
            String s = content.replace("\n", "").replace(" ", "");
            if (TextUtils.isEmpty(s)) {
                k7.f_2.G0(R.drawable.ic_info, "内容不能为空:(");
                return false;
            }
            if (content.length() > 800) {
                k7.f_2.G0(R.drawable.ic_info, "大于800字，内容长度超限:(").x0(2000L);
                return false;
            }

            // b collects upload results in the order onSuccess receives them, and that order
            // becomes the post's image list.
            List<String> b = new ArrayList<>();
            showLoading().show();
            gb.k_2.x(filePaths)
                    .o(PostInputFragment::uploadImage)
                    .l(ThreadSchedulers.getTransformer())
                    .K(l_2.b(this)).d(new ErrorHandlingObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            b.add(s);
                            // Progress label and fraction, e.g. 2 of 4 done gives "已上传2/4个文件" and
                            // 0.5.
                            k7.h_2.f1("已上传" + b.size() + "/" + filePaths.size() + "个文件", (float) b.size() / filePaths.size());
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            PostItem post = new PostItem();
                            post.setContent(content.replaceAll("^\n+|\n+$", ""));
                            post.setAnonymous(binding.switchAnonymous.getSwitchIsChecked());
                            post.setImageList(b);
                            post.setCategory(0);
                            String json = new w6.e_2().s(post);
                            System.out.println("post = " + json);
                            fe.h_2.u("https://api.campus.example/community/post").y("post", json).m(null)
                                    .D(b_2.c())
                                    .K(l_2.b(PostInputFragment.this))
                                    .d(new LoadingObserver<APIResult>(showLoading("提交中")) {

                                                   @Override
                                                   public void handleResult(APIResult result) {
                                                       System.out.println(result);
                                                       if (result.isSuccessful()) {
                                                           // The item inserted into feeds shows the local
                                                           // filePaths rather than the upload results in b. Its
                                                           // author fields and time are filled in from the
                                                           // current user and the clock.
                                                           PostItem post1 = new w6.e_2().i(result.getDataString(), PostItem.class);
                                                           post1.setImageList(filePaths);
                                                           post1.setGender(User.getInstance().getGender());
                                                           post1.setCreatedTime(DateUtils.nowDateTime());
                                                           post1.setNickname(User.getInstance().getNickname());
                                                           post1.setAvatar(User.getInstance().getAvatar());
                                                           post1.setRank(User.getInstance().getRank());

                                                           // 459: a new post was inserted
                                                           App.instance().l(new PostChange(459, post1, postTag));
                                                           PostInputFragment.this.getChildManager().Z0();
                                                       } else {
                                                           k7.f_2.G0(R.drawable.ic_info, result.getMsg());
                                                       }
                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {
                                                       super.onError(e);
                                                       k7.f_2.G0(R.drawable.ic_info, "请求失败!请检查网络后再试:)");
                                                   }
                                               }
                                    );
                        }
                    });
        }
        return true;
    }

    /**
     * selectionData passes the current picks, so reopening the gallery edits the existing set. The
     * result then replaces both lists wholesale, with at most 9 items.
     */
    public final void selectMedia() {
        PictureSelector.create(this).openGallery(j8.a_2.w()).selectionMode(2)
                .maxSelectNum(9).isGif(true).isPreviewImage(false)
                .isCompress(true).compressQuality(100).selectionData(selectedMedia)
                .minimumCompressSize(300).hideBottomControls(false).imageEngine(GlideImageLoader.getInstance())
                .forResult(new q8.m_2<LocalMedia>() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void b(List<LocalMedia> mediaList) {
                        selectedMedia.clear();
                        selectedMedia.addAll(mediaList);
                        filePaths.clear();
                        // Exactly one path is added per media item, which keeps filePaths aligned
                        // with selectedMedia.
                        for (LocalMedia media : mediaList) {
                            if (media.T()) {
                                filePaths.add(media.g());
                            } else {
                                filePaths.add(media.O());
                            }
                        }
                        // The grid is otherwise kept layout-suppressed. Suppression is lifted
                        // around each adapter notification so the change gets laid out.
                        binding.recyclerView.suppressLayout(false);
                        imageAdapter.notifyDataSetChanged();
                        binding.recyclerView.suppressLayout(true);
                        // The tip shows only while no image is selected.
                        binding.tvTip.setVisibility(selectedMedia.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        binding = PostEditBinding2.bind(Z());
        binding.etPost.requestFocus();
        if (q() != null) {
            // Missing or null arguments become "", so prefix and postTag are non-null once
            // arguments exist.
            prefix = q().getString("prefix", "");
            binding.etPost.setText(prefix);
            postTag = q().getString("postTag", "");
        }
        setTitleText("发帖");
        binding.etPost.setHint("把想说的贴墙上");
        binding.switchAnonymous.setVisibility(View.VISIBLE);
        binding.tilPost.setCounterMaxLength(800);
        setupMenu();
        imageAdapter = new ImageUploadAdapter(filePaths);
        GridLayoutManager manager = new GridLayoutManager(x1(), 3);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setAdapter(imageAdapter);
        binding.recyclerView.suppressLayout(true);
        int spacing = (int) DisplayUtils.dpToPx(x1(), 2.0F);
        binding.recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, spacing));

        binding.switchAnonymous.getSwitch().setOnCheckedChangeListener(this::updateSwitchIcon);
        imageAdapter.setListener(new ImageUploadAdapter.ImageActionListener() {
            @Override
            public void onDelete(int position) {
                // Both lists drop the same index to stay aligned.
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
                    Intent intent = new Intent(m(), PictureExternalPreviewActivity.class);
                    // The cast holds because selectedMedia is constructed as an ArrayList.
                    intent.putParcelableArrayListExtra("previewSelectList", (ArrayList<LocalMedia>) selectedMedia);
                    intent.putExtra("position", position);
                    v1().startActivity(intent);
                    v1().overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onKeyDown");
        // Only the editor text has its spaces stripped; prefix is compared as stored.
        String content = Objects.requireNonNull(binding.etPost.getText()).toString().replace(" ", "");
        // Returning true consumes the back key and shows the dialog instead. Keys other than back,
        // empty text, or text equal to prefix return false, so they get the default handling.
        if (!TextUtils.isEmpty(content) && !content.equals(prefix) && keyCode == KeyEvent.KEYCODE_BACK) {
            k7.e_2.D1("保存内容", "有已经编辑的内容存在，确定要返回？", "确定", "取消")
                    .s1(false)
                    .w1(this::onExitConfirmed);
            return true;
        }
        return false;
    }

    private void updateSwitchIcon(CompoundButton compoundButton, boolean isChecked) {
        binding.switchAnonymous.setIconRes(isChecked ? R.drawable.ic_closed_eye : R.drawable.ic_eye);
    }

    /**
     * Confirming repeats the back action the dialog intercepted.
     */
    private boolean onExitConfirmed(k7.e_2 dialog, View view) {
        Y1().onBackPressed();
        return false;
    }

    /**
     * Uploads one local path under the "images" folder.
     */
    public static gb.o_2<String> uploadImage(String s) throws Throwable {
        return CosUploader.uploadFileAsync(s, "images");
    }

}
