/*
 * Shows a paged feed of posts in a RecyclerView with pull-to-refresh and load-more, and opens
 * detail, user, image preview and publish screens from item and toolbar taps. initView wires the
 * views and starts the first load. loadPosts fetches one page, using getLastId for its lastId
 * parameter; on success it resets the list for page 1 or appends, and records the page in the page
 * field that onLoadMore adds one to. onChange and onUser are main-thread EventBus subscribers that
 * patch the list or the avatar from events, such as those PostInputFragment sends after
 * publishing. likePost passes the post's id and current like flag, then updates the count and
 * button from the reply.
 */
package xyz.alvomex.wuster.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.nikartm.button.FitButton;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;

import e.k.a.k_2;
import e.u.a.l_2;

import f.a.a.a.b.b_2;

import java.util.ArrayList;
import java.util.List;

import core.app.shared.adapter.GsonProvider;
import core.app.shared.adapter.ItemActionListener;
import core.app.shared.adapter.PostAdapter;
import core.app.shared.common.ItemClickHolder;
import core.app.shared.databinding.ActivityPostBinding;
import core.app.shared.util.DimensionUtils;
import core.app.shared.util.ResponseObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Post;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.PostChange;

public class PostFragment extends ChildFragment {

    /**
     * Set in initView; the network callbacks and event subscribers below all use it, so they
     * assume initView has already run.
     */
    public ActivityPostBinding binding;
    /**
     * Holds mixed entries parsed as MultiDataEntity; getLastId and onChange find the first Post
     * entry with indexOfFirst.
     */
    public PostAdapter adapter;

    @Override
    public void initView() {
        setupStatusBar();

        binding = ActivityPostBinding.bind(O());

        // 设置上边距
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams();
        // The top margin equals the status bar height, which keeps the toolbar clear of it.
        params.topMargin = DimensionUtils.getStatusBarHeight(getHostActivity());

        // 头像垂直居中
        int gap = getResources().getDimensionPixelSize(R.dimen.toolbar_height) / 2 - getResources().getDimensionPixelSize(R.dimen.bar_avatar_size) / 2;
        // gap is half the toolbar height minus half the avatar size, which centres the avatar on
        // the toolbar. For example, a 56px toolbar, a 32px avatar and a 24px status bar give gap
        // 12 and Y 36.
        binding.avatar.setY(gap + DimensionUtils.getStatusBarHeight(l1()));
        // Starts from the stored "avatar" setting; onUser replaces the image when a User event
        // arrives.
        ItemClickHolder.loadAvatar(binding.avatar, App.settings.getString("avatar", ""));
        binding.avatar.setOnClickListener(this::onAvatarClick);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(l1()));
        adapter = new PostAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.toolbar.setOnClickListener(this::onScrollToTopClick);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // 下拉刷新
        binding.refreshLayout.setOnRefreshListener(this::onRefresh);

        // 上滑到底加载更多
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        // A tap on an item's child view is handled exactly like a tap on the item itself.
        adapter.actionHelper.setListener(new ItemActionListener<Post>() {
            @Override
            public void onItemClick(View view, Post item) {
                PostDetailFragment.newPostInstance(item).show(getContainer());
            }

            @Override
            public void onItemChildClick(View view, Post item) {
                onItemClick(view, item);
            }

            @Override
            public void onUserClick(View view, Post item) {
                UserPageFragment.newInstance(item.getUser()).show(getContainer());
            }

            @Override
            public void onImageClick(ImageView view, Post item, int position) {
                // The cast requires getImages to return an ArrayList; any other List type throws
                // ClassCastException here.
                ImagePreviewFragment.newInstance(((ArrayList<String>) item.getImages()), position)
                        .show(getContainer());
            }

            @Override
            public void onLikeClick(View view, Post item) {
                // Only valid when the view reporting the like tap is a FitButton.
                likePost(((FitButton) view), item);
            }
        });
        // The first load passes hasToast false, so a failure only shows the retry view in the
        // list.
        loadPosts(1, false);

        binding.publishButton.setOnClickListener(this::onPublishClick);
    }

    private void onPublishClick(View v) {
        PostInputFragment.newInstance(1).show(getContainer());
    }

    private void onLoadMore() {
        // page only advances on a non-empty success, so a failed load-more asks for the same
        // number again.
        loadPosts(page + 1, false);
    }

    private void onRefresh() {
        // A manual refresh reloads page 1 and is the only caller that asks for the failure
        // message.
        loadPosts(1, true);
    }

    private void onNavigationClick(View view) {
        getContainer().pop();
    }

    private void onScrollToTopClick(View view) {
        binding.recyclerView.smoothScrollToPosition(0);
    }

    private void onAvatarClick(View view) {
        UserPageFragment.newInstance(userManager.getUser()).show(getContainer());
    }

    /**
     * Number of the last page that returned data; it starts at 1.
     */
    public int page = 1;

    /**
     * The page parameter shadows the field; the field is written only after a page has been
     * appended.
     */
    public final void loadPosts(int page, boolean hasToast) {
        adapter.showLoading();
        m.k_2.q("https://campus.example/apiV4/post.php?act=queryPostList")
                .t("token", App.getToken())
                .t("lastId", getLastId(page))
                .t("page", page)
                .f()
                .z(b_2.b())
                .G(l_2.b(this))
                .c(new ResponseObserver<String>(null) {
                    private void retry(int page, View view) {
                        loadPosts(page, false);
                    }
                    private void retryLoad(int page, View view) {
                        loadPosts(page, false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The refresh spinner is stopped in both callbacks, whatever the outcome.
                        binding.refreshLayout.setRefreshing(false);
                        System.out.println("TeamFragment.onError");
                        super.onError(error);
                        // Retry reloads the page number captured by this call, not the field.
                        adapter.showRetry(view -> retry(page, view));
                        if (hasToast)
                            k_2.o("请求数据失败！请检测网络后再试:)");
                    }

                    @Override
                    public void onSuccess(String s) throws Throwable {
                        binding.refreshLayout.setRefreshing(false);
                        // An error value of 0 marks success; the data string is a JSON array
                        // parsed into MultiDataEntity objects.
                        if (getResponse().getInt("error") == 0) {
                            List posts = (List) GsonProvider.gson().fromJson(
                                    getResponse().getString("data"),
                                    new TypeToken<ArrayList<MultiDataEntity>>() {
                                    }.getType());
                            // Page 1 clears the existing entries first, so a refresh replaces the
                            // list instead of appending duplicates.
                            if (page == 1) {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }
                            // An empty page ends paging and leaves page unchanged.
                            if (posts.size() == 0) {
                                adapter.showNoMore();
                            } else {
                                adapter.addData(posts);
                                PostFragment.this.page = page;
                                adapter.showComplete();
                            }
                        } else {
                            // A non-zero error value keeps the current entries, offers a retry for
                            // the same page and shows the server's msg.
                            adapter.showRetry(view -> retryLoad(page, view));
                            k_2.o(getResponse().getString("msg"));
                        }
                    }
                });
    }

    /**
     * Page 1 sends 0. Later pages send the id of the first Post in the data, so with a header
     * entry and then Post 57, lastId is 57. An index at or past the end of the data also yields 0
     * instead of throwing.
     */
    public final int getLastId(int page) {
        if (page == 1)
            return 0;
        int index = adapter.indexOfFirst(Post.class);
        if (index >= adapter.getData().size())
            return 0;
        return ((Post) adapter.getData().get(index)).getId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange postChange) {
        System.out.println("PostFragment.onChange");
        switch (postChange.getType()) {
            case 741:
                adapter.remove(postChange.getData());
                break;
            case 459:
                int index = adapter.indexOfFirst(Post.class);
                adapter.addData(index, postChange.getData());
                binding.recyclerView.smoothScrollToPosition(index + adapter.getHeaderLayoutCount());
                break;
            case 607:
                int editIndex = adapter.getData().indexOf(postChange.getData());
                if (editIndex >= 0)
                    adapter.setData(editIndex, postChange.getData());
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUser(User user) {
        ItemClickHolder.loadAvatar(binding.avatar, user.getAvatar());
    }

    /**
     * Sends the id and the current liked state as 1 or 0. When the reply code is 0, the liked flag
     * is taken from the reply and the count moves by one in that direction, so 5 likes with liked
     * true becomes 6.
     */
    public final void likePost(FitButton button, Post post) {
        m.k_2.q("https://campus.example/apiV4/post.php?act=likePost")
                .t("token", App.getToken())
                .t("postId", post.getId())
                .t("isLiked", post.isLiked()?1:0)
                .f()
                .z(b_2.b())
                .G(l_2.b(this))
                .c(new ResponseObserver<String>(null) {
                    @Override
                    public void onSuccess(String s) throws Throwable {
                        if (getCode() == 0) {
                            post.setLiked(getResponse().getBoolean("liked"));
                            if (post.isLiked())
                                post.setLikesCount(post.getLikesCount() + 1);
                            else
                                post.setLikesCount(post.getLikesCount() - 1);
                            // The post must still be in the adapter's data, because set at index
                            // -1 throws.
                            adapter.getData().set(adapter.getData().indexOf(post), post);
                            // Refreshes the tapped button directly instead of rebinding the whole
                            // row.
                            adapter.actionHelper.updateLike(button, post);

                        }
                    }
                });
    }
}
