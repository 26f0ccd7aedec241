/*
 * Shows the community feed: a collapsing header with a banner carousel, a row of service shortcuts
 * and a paged list of posts fetched from the server. initViews wires the PostAdapter, the banner
 * and every click listener, then requests page 1. Pull-to-refresh reloads page 1, and the
 * load-more hook requests the page after the last one that returned posts. Post taps open detail,
 * image, user and team dialogs on the host fragment manager, and likes are sent back to the
 * server. PostChange events from the event bus remove, insert or replace posts in the same
 * adapter.
 */
package xyz.alvomex.wuster.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.nikartm.button.FitButton;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.rxjava.rxlife.RxLife;
import com.zhpan.bannerview.BannerViewPager;

import http.HttpClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.adapter.FunctionListAdapter;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Post;
import xyz.alvomex.wuster.common.DimensionUtils;
import xyz.alvomex.wuster.common.HttpCallback;
import xyz.alvomex.wuster.databinding.FragmentCommunityBinding;
import xyz.alvomex.wuster.databinding.FunctionListHeaderBinding;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.item.BannerItem;
import xyz.alvomex.wuster.item.FunctionItem;
import xyz.alvomex.wuster.item.ItemClickHolder;
import xyz.alvomex.wuster.item.ItemHolder;
import xyz.alvomex.wuster.item.TeamItem;
import xyz.alvomex.wuster.ui.BannerTransformer;
import xyz.alvomex.wuster.ui.JsonUtils;
import xyz.alvomex.wuster.ui.PostActionListener;
import xyz.alvomex.wuster.ui.PostAdapter;

public class CommunityFragment extends BaseFragment {

    public FragmentCommunityBinding binding;
    public PostAdapter postAdapter;
    public BannerViewPager<BannerItem> bannerView;

    /**
     * Last page number that came back with posts. loadNextPage asks for page + 1, and only a
     * successful, non-empty response moves this forward.
     */
    public int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    public void initViews() {

        binding = FragmentCommunityBinding.inflate(getLayoutInflater());

        // 调整标题栏布局
        CollapsingToolbarLayout.LayoutParams layoutParams =
                (CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams();
        // The toolbar gets a top margin equal to the status bar height, so its content sits below
        // the status bar instead of under it.
        layoutParams.topMargin = DimensionUtils.getStatusBarHeight(getBaseActivity());

        // 初始化列表视图
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created here and must exist before setupFunctionList, the banner holder
        // listener, the post action listener and the team listener below, because each of them
        // reaches into postAdapter.
        binding.recyclerView.setAdapter(postAdapter = new PostAdapter(getLifecycle()));

        // 设置功能列表
        setupFunctionList();

        // 设置轮播图
        (bannerView = binding.banner)
                .setLifecycleRegistry(getLifecycle())
                .setAdapter(new BannerTransformer())
                .K(8)
                .F(true)
                .M(1000)
                .setOnPageClickListener(this::onBannerTap)
                .create();

        // 设置轮播图事件
        postAdapter.bannerHolder.setOnItemClickListener(this::onBannerItemClick);

        // 设置帖子交互事件
        postAdapter.postActions.setActionListener(new PostActionListener<Post>() {

            @Override
            public void onPostClick(View view, Post post) {
                // A tap anywhere on the post opens its detail dialog on the host fragment manager.
                PostDetailFragment.newPostInstance(post)
                        .show(getHostFragmentManager());
            }

            @Override
            public void onPostContentClick(View view, Post post) {
                // Tapping the post body behaves exactly like tapping the post and opens the same
                // detail dialog.
                onPostClick(view, post);
            }

            @Override
            public void onImageClick(ImageView imageView, Post post, int position) {
                // The image viewer receives the post's whole image list and starts at the tapped
                // index.
                ImagePreviewFragment.newInstance(
                        (ArrayList) post.getImages(), position
                ).show(getHostFragmentManager());
            }

            @Override
            public void onLikeClick(View view, Post post) {
                // The view is cast to FitButton, so the like control in the post layout must be
                // that type. sendLike later redraws this same button.
                sendLike((FitButton) view, post);
            }

            @Override
            public void onAvatarClick(View view, Post post) {
                UserPageFragment.newInstance(post.getUser())
                        .show(getHostFragmentManager());
            }
        });

        // 点击团队项打开 WusTeam
        postAdapter.teamHolder.setOnItemClickListener(new ItemClickHolder.OnItemClickListener<TeamItem>() {
            @Override
            public void onItemClick(View view, TeamItem item, int position) {
                // Every team item opens the same TeamFragment; the item and position are ignored.
                new TeamFragment().show(getHostFragmentManager());
            }
        });

        // 下拉刷新
        binding.swipeRefresh.setOnRefreshListener(this::refresh);

        // 加载更多
        postAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);

        // 加载第一页
        loadPage(page, false);

        loadData();
    }

    /**
     * 从服务器获取最新一页的信息
     */
    private void refresh() {
        // Page 1 makes loadPage clear the existing posts and send lastId 0. Passing true shows a
        // toast on network failure, which the initial and load-more requests do not do.
        loadPage(1, true);
    }

    /**
     * 加载一页帖子信息
     *
     * @param page 指定页码
     */
    public final void loadPage(int page, boolean showToastWhenError) {
        postAdapter.resetLoadMore();

        // Each request carries the user's token, the page number and the anchor id from getLastId.
        // Results are observed on the main thread and tied to this fragment's lifecycle through
        // RxLife, so the callbacks can touch views directly.
        HttpClient.get("https://server.example/v4/api.php?act=getCommunityPageInfo")
                .addParam("token", App.getToken())
                .addParam("lastId", getLastId(page))
                .addParam("page", page)
                .build()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new HttpCallback<String>(null) {

                    @Override
                    public void onError(Throwable e) {
                        // The spinner is stopped on both outcomes, so a failed pull-to-refresh
                        // does not leave it spinning.
                        binding.swipeRefresh.setRefreshing(false);
                        super.onError(e);
                        // Retry asks again for the same page without a toast; page here is the
                        // method parameter, not the field.
                        postAdapter.setErrorRetryListener(v -> loadPage(page, false));
                        if (showToastWhenError) {
                            ToastUtils.show("请求数据失败！请检测网络后再试:)");
                        }
                    }

                    @Override
                    public void onSuccess(String response) throws Throwable {
                        binding.swipeRefresh.setRefreshing(false);
                        // A zero "error" field marks success. Any other value sets up the same
                        // retry and shows the server's "msg" text.
                        if (getJson().getInt("error") == 0) {

                            // 解析轮播图数据
                            if (!getJson().isNull("banner")) {
                                String banner = getJson().getString("banner");
                                List<BannerItem> bannerData = new Gson()
                                        .fromJson(banner, new TypeToken<ArrayList<BannerItem>>() {
                                        }.getType());
                                // The banner's old data is cleared before the new list is handed
                                // over.
                                bannerView.getData().clear();
                                bannerView.i(bannerData);
                            }

                            String data = getJson().getString("data");
                            List<MultiDataEntity> dataBeans = JsonUtils.gson().fromJson(data,
                                    new TypeToken<ArrayList<MultiDataEntity>>() {
                                    }.getType());
                            // Page 1 replaces the list, while higher pages append to it.
                            if (page == 1) { // 刷新页
                                postAdapter.getData().clear();
                            }
                            // An empty page ends load-more and leaves the page field unchanged.
                            // For example, if page is 2 and page 3 comes back empty, page stays 2.
                            // A non-empty page is appended, recorded as the current page, and the
                            // load-more footer is released for the next request.
                            if (dataBeans.size() == 0) {
                                postAdapter.loadMoreEnd();
                            } else {
                                postAdapter.addData(dataBeans);
                                CommunityFragment.this.page = page;
                                postAdapter.loadMoreComplete();
                            }
                        } else {
                            postAdapter.setErrorRetryListener(v -> loadPage(page, false));
                            ToastUtils.show(getJson().getString("msg"));
                        }
                    }
                });
    }

    /**
     * Returns the id of the first Post in the adapter data, which is sent as lastId with every
     * page after the first; page 1 always sends 0. A findFirstOf result at or past the data size
     * is treated as no post present and also gives 0.
     */
    public final int getLastId(int page) {
        if (page == 1) return 0;
        int i = postAdapter.findFirstOf(Post.class);
        if (i >= postAdapter.getData().size()) return 0;
        return ((Post) postAdapter.getData().get(i)).getId();
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Asks for the page after the last one that returned posts. A failure leaves the field
        // unchanged, so the next attempt asks for the same page again.
        loadPage(page + 1, false);
    }

    /**
     * 设置功能列表
     */
    public final void setupFunctionList() {
        // 设置头
        FunctionListHeaderBinding headerBinding = FunctionListHeaderBinding.bind(
                LayoutInflater.from(getContext())
                        .inflate(R.layout.function_list_header, binding.recyclerView, false));
        // 设置列表项
        List<FunctionItem> items = new ArrayList<>();
        // The order of these four items defines the positions handled in onFunctionSelected: 0
        // contest page, 1 TeamFragment, 2 TreeHoleFragment, 3 PostFragment. Reordering them here
        // requires matching changes there.
        items.add(new FunctionItem(R.drawable.ic_contest, "赛事"));
        items.add(new FunctionItem(R.drawable.ic_team, "WusTeam"));
        items.add(new FunctionItem(R.drawable.ic_tree, "树洞"));
        items.add(new FunctionItem(R.drawable.ic_post_wall, "墙君"));
        FunctionListAdapter adapter = new FunctionListAdapter(items, headerBinding.recyclerView, 4);
        headerBinding.recyclerView.setAdapter(adapter);
        headerBinding.icon.setImageResource(R.drawable.ic_services);
        headerBinding.title.setText("服务");
        // 列表项点击事件
        adapter.setOnItemClickListener(this::onFunctionSelected);
        // 添加到列表头
        postAdapter.addHeaderView(headerBinding.getRoot());
    }

    /**
     * 服务项被点击的回调
     */
    private void onFunctionSelected(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Positions map one-to-one to the items added in setupFunctionList; any other position
        // does nothing.
        switch (position) {
            case 0:
                // The contest page opens as a web fragment with the user's token passed as a
                // parameter.
                WebFragment.Builder.create("https://server.example/v4/contest")
                        .param("token", App.getToken())
                        .type(WebFragment.Builder.TYPE)
                        .build()
                        .show(getHostFragmentManager());
                break;
            case 1:
                new TeamFragment().show(getHostFragmentManager());
                break;
            case 2:
                new TreeHoleFragment().show(getHostFragmentManager());
                break;
            case 3:
                new PostFragment().show(getHostFragmentManager());
                break;
            default:
                break;
        }
    }

    /**
     * Sends the post's current liked flag as 1 or 0. On code 0 the flag is taken from the server's
     * "liked" field, and the count moves by one in the direction of that new value; for example, 5
     * likes become 6 when the response says liked. The post is written back at its own index if it
     * is still in the list, and the tapped button is redrawn through refreshLike. A non-zero code
     * leaves the post untouched.
     */
    public final void sendLike(FitButton fitButton, Post post) {
        HttpClient.get("https://server.example/v4/post.php?act=likePost")
                .addParam("token", App.getToken())
                .addParam("postId", post.getId())
                .addParam("isLiked", post.isLiked() ? 1 : 0)
                .build()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new HttpCallback<String>(null) {
                    @Override
                    public void onSuccess(String result) throws Throwable {
                        if (getCode() == 0) {
                            post.setLiked(getJson().getBoolean("liked"));
                            if (post.isLiked()) {
                                post.setLikesCount(post.getLikesCount() + 1);
                            } else {
                                post.setLikesCount(post.getLikesCount() - 1);
                            }
                            int index = postAdapter.getData().indexOf(post);
                            if (index >= 0) {
                                postAdapter.getData().set(index, post);
                            }
                            postAdapter.postActions.refreshLike(fitButton, post);
                        }
                    }
                });
    }

    /**
     * 点击轮播图项目的回调
     */
    private void onBannerTap(View view, int position) {
        // Carousel page clicks look up the slide by position in the banner's data list.
        // onBannerItemClick below receives the BannerItem directly from the adapter's banner
        // holder. Both paths end in openUrl.
        openUrl(bannerView.getData().get(position).getUrl());
    }

    private void onBannerItemClick(ItemHolder holder, BannerItem item, int position) {
        openUrl(item.getUrl());
    }

    public final void openUrl(String url) {
        // Opening goes through the app event bus: IntentUrl.parse wraps the URL with the "api"
        // tag, and the result is posted for whichever subscriber handles IntentUrl events.
        App.getEventBus().post(IntentUrl.parse("api", url));
    }

    /**
     * 接收消息的方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange change) {
        System.out.println("PostFragment.onChange");
        // ThreadMode.MAIN runs this on the main thread, so the adapter can be updated directly.
        // Type 741 removes the item, 459 inserts it and 607 replaces it in place; other types are
        // ignored.
        switch (change.getType()) {
            case 741:
                postAdapter.remove(change.getData());
                break;
            case 459:
                // The new item goes at the index of the first Post, which places it after any
                // non-post entries ahead of it in the data. The scroll target adds the header
                // count because adapter positions include header views. For example, a first post
                // at data index 2 with one header scrolls to position 3.
                int top = postAdapter.findFirstOf(Post.class);
                postAdapter.addData(top, change.getData());
                binding.recyclerView.smoothScrollToPosition(top + postAdapter.getHeaderLayoutCount());
                break;
            case 607:
                // Replacement relies on indexOf, so the incoming object must be equal to the
                // stored one. When there is no match, nothing changes.
                int index = postAdapter.getData().indexOf(change.getData());
                if (index >= 0) {
                    postAdapter.setData(index, change.getData());
                }
                break;
            default:
                break;
        }
    }
}
