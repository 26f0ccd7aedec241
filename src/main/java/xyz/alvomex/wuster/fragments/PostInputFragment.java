/*
 * Composes a new post or tree-hole entry, or edits an existing one, with up to three images, then
 * submits it. newInstance stores a category and newEditInstance stores an EditableItem. initView
 * reads these to set the title, hint, anonymous switch and length counter, then wires the image
 * grid. imagePaths and selectedMedia are kept parallel, index for index, by onRemove and by the
 * gallery result. The menu action checks the text and sends it. On success it posts a PostChange
 * or TreeHoleChange event and pops the screen. onKeyDown asks for confirmation before Back
 * discards unsaved text.
 */
package xyz.alvomex.wuster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import e.k.a.k_2;
import e.o.a.j.a;
import e.u.a.l_2;

import f.a.a.a.b.b_2;

import java.util.ArrayList;
import java.util.List;

import core.app.shared.adapter.ImageAdapter;
import core.app.shared.common.EditableItem;
import core.app.shared.databinding.FragmentPostInputBinding;
import core.app.shared.ui.OnKeyDownHandler;
import core.app.shared.util.DensityUtils;
import core.app.shared.util.PictureImageEngine;
import core.app.shared.util.ResponseObserver;
import core.app.shared.util.TimeUtils;
import core.app.shared.widget.DialogUtils;
import core.app.shared.widget.GridSpacingDecoration;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Post;
import xyz.alvomex.wuster.bean.TreeHoleItem;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.event.TreeHoleChange;

public class PostInputFragment extends ChildFragment implements OnKeyDownHandler {

    public FragmentPostInputBinding binding;
    public ImageAdapter imageAdapter;
    /**
     * Paths shown in the grid and sent as images[]; entry i always belongs to selectedMedia entry
     * i.
     */
    public final List<String> imagePaths = new ArrayList<>();
    /**
     * Passed back to the picker as selectionData so earlier picks stay selected, and to the
     * preview screen.
     */
    public final List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Defaults to 1. The value 2 takes the tree-hole path, and 3 is set at submit time when the
     * anonymous switch is on.
     */
    public int category;
    /**
     * Non-null means editing: its id is sent as postId and the resulting event uses type 607
     * instead of 459.
     */
    public EditableItem editedPost;

    @Override
    public void initView() {
        // With no arguments the method returns before binding, so nothing on the screen is wired.
        if (getArguments() == null)
            return;
        binding = FragmentPostInputBinding.bind(O());

        binding.contentInput.requestFocus();

        // The default of 1 applies to newEditInstance, which stores only the item; the edited
        // item's kind then overrides it.
        category = getArguments().getInt("category", 1);
        editedPost = (EditableItem) getArguments().getSerializable("item");
        if (editedPost != null) {
            binding.contentInput.setText(editedPost.getContent());
            category = editedPost.isPost()?1:2;
            // The switch is checked only for an anonymous post; a tree-hole item always leaves it
            // unchecked.
            binding.anonymousSwitch.setSwitchChecked(editedPost.isPost() && editedPost.isAnonymous());
        }
        // The 500 and 1000 counter limits here match the length check done at submit.
        if (category == 2) {
            setToolbarTitle("将你的秘密扔进树洞");
            binding.contentInput.setHint("将你的秘密扔进树洞");
            binding.anonymousSwitch.setVisibility(View.GONE);
            binding.contentLayout.setCounterMaxLength(500);
        } else {
            setToolbarTitle("上墙");
            binding.contentInput.setHint("把内容贴墙上");
            binding.anonymousSwitch.setVisibility(View.VISIBLE);
            binding.contentLayout.setCounterMaxLength(1000);
        }

        setupMenu();

        // The adapter shares imagePaths, so every change to that list is followed by a notify
        // call.
        imageAdapter = new ImageAdapter(imagePaths);
        binding.imageList.setLayoutManager(new GridLayoutManager(l1(), 3));
        binding.imageList.setAdapter(imageAdapter);
        // Layout stays suppressed; each change lifts suppression around its notify call and then
        // restores it.
        binding.imageList.suppressLayout(true);
        int margin = ((int) DensityUtils.dpToPx(l1(), 2.0F));
        binding.imageList.addItemDecoration(new GridSpacingDecoration(3 + 1, margin, margin));
        imageAdapter.setOnImageActionListener(new ImageAdapter.OnImageActionListener() {
            @Override
            public void onRemove(int position) {
                // Removing the same index from both lists keeps them parallel.
                imagePaths.remove(position);
                selectedMedia.remove(position);
                binding.imageList.suppressLayout(false);
                imageAdapter.notifyItemRemoved(position);
                binding.imageList.suppressLayout(true);
                // The hint is visible only when no image is selected.
                binding.imageHint.setVisibility(selectedMedia.size() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onItemClick(int position, boolean isAddIcon) {
                // The add icon reopens the picker; any other cell opens the preview with the whole
                // selection and the tapped position.
                if (isAddIcon) {
                    openGallery3();
                } else {
                    Intent intent = new Intent(j(), PictureExternalPreviewActivity.class);
                    intent.putParcelableArrayListExtra("previewSelectList", ((ArrayList<? extends Parcelable>) selectedMedia));
                    intent.putExtra("position", position);
                    k1().startActivity(intent);
                    k1().overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
                }
            }
        });
    }

    /**
     * The finish item returns false when a check fails and true otherwise, including after a
     * request has been sent.
     */
    public final void setupMenu() {
        inflateMenu(R.menu.post_edit);
        setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.post_edit_finished) {
                String content = binding.contentInput.getText().toString();
                // An unchecked switch turns a category of 3 back into 1, so switching it on for
                // one attempt and off for the next restores 1.
                if (binding.anonymousSwitch.getSwitchIsChecked()) {
                    category = 3;
                } else if (category == 3) {
                    category = 1;
                }

                // Text made only of newlines and spaces counts as empty; tabs are not stripped.
                if (TextUtils.isEmpty(content.replace("\n", "").replace(" ", ""))) {
                    k_2.o("内容不能为空:(");
                    return false;
                }
                // A 700-character text passes for categories 1 and 3 but fails for 2.
                if (content.length() > (category == 2?500:1000)) {
                    k_2.o("内容长度超限:(");
                    return false;
                }

                m.k_2.q("https://campus.example/apiV4/post.php?act=publish")
                        .t("token", App.getToken())
                        .t("content", content)
                        .t("category", category)
                        .t("postId", editedPost!=null?editedPost.getId():0)
                        .u("images[]", imagePaths)
                        .f()
                        .z(b_2.b())
                        .G(l_2.b(this))
                        .c(new ResponseObserver<String>(getLoadingDialog()) {
                            @Override
                            public void onSuccess(String s) throws Throwable {
                                System.out.println(s);
                                if (getResponse().getInt("error") == 0) {
                                    int id = getResponse().getInt("id");
                                    // Categories 1 and 3 become a Post sent as a PostChange, and 2
                                    // becomes a TreeHoleItem sent as a TreeHoleChange. Both are
                                    // built from the submitted values plus the returned id.
                                    if (category == 1 || category == 3) {
                                        Post post = new Post();
                                        post.setContent(content);
                                        post.setId(id);
                                        post.setCategory(category);
                                        post.setImages(imagePaths);
                                        post.setSelf(true);
                                        // Gender is 1 only when the user's gender string equals
                                        // the compared literal, otherwise 0.
                                        post.setGender(userManager.getUserInfo().getGender().equals("男") ? 1 : 0);
                                        post.setTime(TimeUtils.format(System.currentTimeMillis(), TimeUtils.DEFAULT_FORMAT));
                                        post.setNickname(getResponse().getString("nickname"));
                                        // PostFragment.onChange replaces the matching entry for
                                        // 607 and inserts a new one for 459.
                                        App.getEventBus().l(new PostChange(editedPost != null?607:459, post));
                                    } else {
                                        TreeHoleItem item = new TreeHoleItem();
                                        item.setContent(content);
                                        item.setId(id);
                                        item.setSelf(true);
                                        item.setImages(imagePaths);
                                        item.setGender(userManager.getUserInfo().getGender().equals("男") ? 1 : 0);
                                        item.setTime(TimeUtils.format(System.currentTimeMillis(), TimeUtils.DEFAULT_FORMAT));
                                        App.getEventBus().l(new TreeHoleChange(editedPost != null?607:459, item));
                                    }
                                    // The screen closes only on success, so a failed submit keeps
                                    // the typed text and images.
                                    getContainer().pop();
                                } else {
                                    k_2.o(getResponse().getString("msg"));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                k_2.o("请求失败!请检查网络后再试:)");
                            }
                        });
            }
            return true;
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_input;
    }

    public static PostInputFragment newInstance(int category) {
        Bundle args = new Bundle();
        args.putInt("category", category);
        PostInputFragment fragment = new PostInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No category is stored here; initView derives it from the item.
     */
    public static PostInputFragment newEditInstance(EditableItem data) {
        Bundle args = new Bundle();
        args.putSerializable("item", data);
        PostInputFragment fragment = new PostInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 在fragment中监听返回键

        // 如果输入框的内容不为空，按了back还需要弹出提醒
        System.out.println("onKeyDown");
        String content = binding.contentInput.getText().toString();
        if (TextUtils.isEmpty(content.replace(" ", ""))) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 有已经编辑的内容存在，确定要返回？
            DialogUtils.showConfirm(getHostActivity(), "保存内容", "有已经编辑的内容存在，确定要返回？", "确定", "取消")
                    .E(this::onBackConfirmed);
            return true;
        }
        return false;
    }

    private boolean onBackConfirmed(a dialog, View v) {
        // Returning false here does not cancel the host's back handling.
        getHostActivity().onBackPressed();
        return false;
    }

    /**
     * Allows up to three images, compresses them, and preselects the current selection. A result
     * replaces both lists entirely.
     */
    public final void openGallery3() {
        PictureSelector.create(this)
                .openGallery(e.q.a.a.n0.a.q())
                .selectionMode(2)
                .maxSelectNum(3)
                .isGif(true)
                .isPreviewImage(false)
                .isCompress(true)
                .compressQuality(95)
                .selectionData(selectedMedia)
                .minimumCompressSize(300)
                .hideBottomControls(false)
                .imageEngine(PictureImageEngine.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        selectedMedia.clear();
                        selectedMedia.addAll(result);
                        imagePaths.clear();
                        // Each result adds exactly one path, which keeps imagePaths the same
                        // length as selectedMedia.
                        for (LocalMedia media : result) {
                            if (media.r()) {
                                imagePaths.add(media.c());
                            } else {
                                imagePaths.add(media.l());
                            }
                        }
                        binding.imageList.suppressLayout(false);
                        imageAdapter.notifyDataSetChanged();
                        binding.imageList.suppressLayout(true);
                        binding.imageHint.setVisibility(selectedMedia.size() != 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}
