/*
 * Shows one user's profile header above a paginated list of that user's posts. onViewCreated takes
 * the user id from the arguments, falling back to the signed-in user, then sets up the list and
 * starts two requests: loadUserInfo fills the header through bindUser, and loadPosts fetches page
 * 1. The page field records the last page that returned posts, so load-more and retries ask for
 * page + 1 or the same page. Like toggles, post edits delivered as PostChange events, and User
 * events update the adapter in place. The profile's own controls, such as editing and the info
 * sheet, appear only when the shown user is the signed-in one.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.nikartm.button.FitButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.app.core.adapter.JsonUtils;
import common.app.core.adapter.PostAdapter;
import common.app.core.adapter.PostItemListener;
import common.app.core.databinding.UserPageBinding;
import common.app.core.image.ItemClickHolder;
import common.app.core.util.DimensionUtils;
import common.app.core.util.JsonCallback;
import common.app.core.widget.AppBarStateListener;

import e.u.a.l_2;

import f.a.a.a.b.b_2;

import java.util.ArrayList;
import java.util.List;

import m.k_2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Post;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.PostChange;

public class UserPageFragment extends ChildFragment {
    public UserPageBinding binding;
    public String userId;
    public int page = 1;
    public User user;
    public PostAdapter adapter;

    public static UserPageFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        UserPageFragment fragment = new UserPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_page;
    }

    @Override
    public void onViewCreated() {
        Bundle arguments = getArguments();
        // Without arguments nothing is bound or loaded; newInstance always supplies a Bundle.
        if (arguments == null) return;
        // Bundle.getString returns the default when the key is absent or mapped to null, so
        // newInstance(null) opens the signed-in user's own page.
        userId = arguments.getString("userId", UserSession.getUserId());

        setupToolbar();
        binding = UserPageBinding.bind(getRootView());
        // The cast assumes the toolbar sits inside a CollapsingToolbarLayout; the top margin moves
        // it below the status bar.
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams();
        params.topMargin = DimensionUtils.getStatusBarHeight(getHostContext());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new PostAdapter();
        binding.recyclerView.setAdapter(adapter);

        setupAppBarListener();
        binding.toolbar.setOnClickListener(this::onScrollToTopClick);
        binding.toolbar.setNavigationOnClickListener(this::onBackClick);

        //分页控制
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);

        // Content taps behave like item taps and open the detail sheet. The like callback casts
        // its view to FitButton, so the adapter must pass the like button itself.
        adapter.eventHandler.setListener(new PostItemListener<Post>() {
            @Override
            public void onItemClick(View view, Post post) {
                PostDetailFragment.newPostInstanceWithUserFlag(post, true).show(getParentFragmentManager());
            }

            @Override
            public void onContentClick(View view, Post post) {
                onItemClick(view, post);
            }

            @Override
            public void onLikeClick(View view, Post post) {
                toggleLike((FitButton) view, post);
            }

            @Override
            public void onImageClick(ImageView view, Post post, int pos) {
                // The raw ArrayList cast requires getImages() to return an ArrayList at runtime;
                // pos selects which image is shown first.
                ImagePreviewFragment.newInstance((ArrayList) post.getImages(), pos).show(getParentFragmentManager());
            }
        });
        binding.infoButton.setOnClickListener(this::openUserInfo);
        // Header and first page are requested independently, so their callbacks may arrive in
        // either order.
        loadUserInfo();
        loadPosts(1, false);
    }

    private void openUserInfo(View view) {
        new UserInfoFragment().show(getParentFragmentManager());
    }

    public final void bindUser(User user) {
        this.user = user;
        // Only the signed-in user's own page gets the edit menu, the own-posts title and the
        // visible info button.
        if (user.getId().equals(UserSession.getUserId())) {
            binding.toolbar.getMenu().clear();
            binding.toolbar.inflateMenu(R.menu.menu_user_page);
            binding.toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(user, item));
            binding.postsTitleText.setText("我的发贴");
            binding.infoButton.setVisibility(View.VISIBLE);
        }
        ItemClickHolder.load(binding.avatarImage, user.getAvatar());
        ItemClickHolder.load(binding.toolbarAvatar, user.getAvatar());
        binding.nicknameText.setText(user.getNickname());
        binding.collegeText.setText(user.getCollege());
        // Gender 1 maps to male, and every other value maps to female.
        binding.genderText.setText(user.getGender() == 1 ? R.string.male : R.string.female);
        binding.avatarImage.setOnClickListener(v -> onAvatarClick(user, v));
    }

    private boolean onMenuItemClick(User user, MenuItem item) {
        // Every menu item opens the profile editor; the menu inflated in bindUser is the only
        // source of these clicks.
        UserEditFragment.newInstance(user).show(getParentFragmentManager());
        return false;
    }

    private void onAvatarClick(User user, View view) {
        // Your own avatar offers a choice between editing it and viewing it full size, while
        // another user's avatar goes straight to the preview.
        if (user.getId().equals(UserSession.getUserId())) {
            String[] items = new String[]{"修改头像", "查看大图"};
            e.o.a.k.a.l0(getHostContext(), items, (text, pos) -> onAvatarActionClick(user, text, pos));
        } else {
            ImagePreviewFragment.newInstance(user.getAvatar()).show(getParentFragmentManager());
        }
    }

    private void onAvatarActionClick(User user, String text, int pos) {
        // pos indexes the options array built in onAvatarClick: 0 opens the editor, and any other
        // value opens the preview.
        if (pos == 0) {
            UserEditFragment.newInstance(user).show(getParentFragmentManager());
        } else {
            ImagePreviewFragment.newInstance(user.getAvatar()).show(getParentFragmentManager());
        }
    }

    private void loadNextPage() {
        // page holds the last page that returned posts, so load-more requests the one after it.
        loadPosts(page + 1, false);
    }

    public final void toggleLike(FitButton button, Post item) {
        // isLiked sends the state before the tap. On code 0 the server's liked field becomes the
        // new state and the count moves by one to match; for example, liked false with 4 likes
        // becomes liked true with 5.
        k_2.q("https://api.example/v4/post.php?act=likePost")
                .t("token", App.getToken())
                .t("postId", item.getId())
                .t("user", UserSession.getUserId())
                .t("isLiked", item.isLiked() ? 1 : 0)
                .f()
                .z(b_2.b())
                .G(l_2.b(this))
                .c(new JsonCallback<String>(null) {
                    @Override
                    public void onSuccess(String response) throws Throwable {
                        if (getCode() == 0) {
                            item.setLiked(getResponse().getBoolean("liked"));
                            if (item.isLiked()) {
                                item.setLikesCount(item.getLikesCount() + 1);
                            } else {
                                item.setLikesCount(item.getLikesCount() - 1);
                            }
                            // Writes the item back at its current index and refreshes only the
                            // like button; the item must still be in the adapter data.
                            adapter.getData().set(adapter.getData().indexOf(item), item);
                            adapter.eventHandler.refreshLike(button, item);
                        }
                    }
                });
    }

    private void onScrollToTopClick(View view) {
        binding.recyclerView.smoothScrollToPosition(0);
    }

    private void onBackClick(View view) {
        getParentFragmentManager().popBackStack();
    }

    public final void loadPosts(final int pageIndex, boolean showMessage) {
        // Every outcome below either ends loading or registers a retry for the same pageIndex.
        adapter.showLoading();
        k_2.q("https://api.example/v4/post.php?act=queryPostList")
                .t("token", App.getToken())
                .t("lastId", getLastPostId(pageIndex))
                .t("user", userId)
                .t("page", pageIndex)
                .f()
                .z(b_2.b())
                .G(l_2.b(this))
                .c(new JsonCallback<String>(null) {
                    @Override
                    public void onError(Throwable error) {
                        System.out.println("TeamFragment.onError");
                        super.onError(error);
                        // A retry reloads the failed page without the message; showMessage only
                        // decides whether this failure shows the network text.
                        adapter.setErrorRetryListener(v -> retryFromError(pageIndex, v));
                        if (showMessage) e.k.a.k_2.o("请求数据失败！请检测网络后再试:)");
                    }

                    @Override
                    public void onSuccess(String response) throws Throwable {
                        // error 0 means success, and data is parsed as the MultiDataEntity list
                        // the adapter holds.
                        if (getResponse().getInt("error") == 0) {
                            List<MultiDataEntity> data = JsonUtils.getGson().fromJson(
                                    getResponse().getString("data"), new TypeToken<ArrayList<MultiDataEntity>>() {
                                    }.getType());
                            // Page 1 replaces the list, so a refresh starts empty before the new
                            // data is added.
                            if (pageIndex == 1) {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }
                            // An empty page marks the end of the list and leaves page unchanged.
                            if (data.size() == 0) {
                                adapter.loadEnd();
                                return;
                            }
                            adapter.addData(data);
                            // page advances only after data arrives, which keeps loadNextPage tied
                            // to the last successful page.
                            page = pageIndex;
                            adapter.finishLoading();
                        } else {
                            // Server-reported failures get the same retry as network errors and
                            // show the server's msg.
                            adapter.setErrorRetryListener(v -> retryFromMessage(pageIndex, v));
                            e.k.a.k_2.o(getResponse().getString("msg"));
                        }
                    }
                });
    }

    private void retryFromMessage(int pageIndex, View v) {
        loadPosts(pageIndex, false);
    }

    private void retryFromError(int pageIndex, View v) {
        loadPosts(pageIndex, false);
    }

    public final int getLastPostId(int pageIndex) {
        // Page 1 sends lastId 0. Later pages send the id of the Post at the position
        // findPositionOf(Post.class) reports, or 0 when that position lies past the end of the
        // data.
        if (pageIndex == 1) return 0;
        int pos = adapter.findPositionOf(Post.class);
        if (pos >= adapter.getData().size()) return 0;
        return ((Post) adapter.getData().get(pos)).getId();
    }

    public final void loadUserInfo() {
        // Unlike the post requests, this one passes the loading context. Both failure paths call
        // onFinally, which pops this page off the back stack.
        k_2.q("https://api.example/v4/user.php?act=getUserInfo")
                .t("token", App.getToken()).t("user", userId).f()
                .z(b_2.b())
                .G(l_2.b(this))
                .c(new JsonCallback<String>(getLoadingContext()) {

                    @Override
                    public void onError(Throwable error) {
                        e.k.a.k_2.o("获取用户信息失败，请检查网络");
                        super.onError(error);
                        onFinally();
                    }

                    @Override
                    public void onFinally() {
                        // Overridden to leave the page; it is called explicitly from onError and
                        // from the non-success branch.
                        getParentFragmentManager().popBackStack();
                    }

                    @Override
                    public void onSuccess(String response) throws Throwable {
                        if (isSuccess()) {
                            User user = new Gson().fromJson(getResponse().getString("data"), User.class);
                            bindUser(user);
                        } else {
                            e.k.a.k_2.o(getMessage());
                            onFinally();
                        }
                    }
                });
    }

    public final void setupAppBarListener() {
        binding.appBar.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Expanded shows the fixed title and hides the small avatar. Collapsed shows the
                // avatar and, once user is loaded, the nickname. Other states leave the toolbar as
                // it is.
                if (state == State.EXPANDED) {
                    binding.toolbarAvatar.setVisibility(View.GONE);
                    binding.toolbarTitle.setText("个人中心");
                } else if (state == State.COLLAPSED) {
                    binding.toolbarAvatar.setVisibility(View.VISIBLE);
                    if (user != null)
                        binding.toolbarTitle.setText(user.getNickname());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange change) {
        System.out.println("PostFragment.onChange");
        // The type code selects the update: one prepends the data, one replaces an equal element
        // if it is present, and one inserts at the Post position and scrolls there. Any other code
        // is ignored.
        switch (change.getType()) {
            case 741:
                adapter.prependData(change.getData());
                break;
            case 607:
                // indexOf depends on the data's equals, so a change for a post not in this list is
                // dropped.
                int index = adapter.getData().indexOf(change.getData());
                if (index >= 0) adapter.setData(index, change.getData());
                break;
            case 459:
                int offset = adapter.findPositionOf(Post.class);
                adapter.addData(offset, change.getData());
                // RecyclerView positions count header views, so the header count is added to the
                // data offset.
                binding.recyclerView.smoothScrollToPosition(offset + adapter.getHeaderCount());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChange(User user) {
        // A User event rebinds the header and reloads from page 1, which replaces the list.
        bindUser(user);
        loadPosts(1, false);
    }
}
