package xyz.alvomex.wuster.fragments.community;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.RecommendBinding;
import app.support.ApiUtils;
import app.support.DateUtils;

import registry.ProviderRegistry;

import d9.l_2;

import fb.b_2;

import feed.FollowAction;
import feed.LikeAction;

import home.BannerItem;
import home.PostItem;
import home.WebBanner;

import keys.m_2;

import list.BaseListFragment;
import list.CommonPostClickListener;
import list.MainFeedFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.IntentUrl;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.event.RefreshEvent;
import xyz.alvomex.wuster.event.TokenError;
import xyz.alvomex.wuster.fragments.BaseFragment;
import xyz.alvomex.wuster.fragments.TagFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

/**
 * Main community feed of banners, hot tags and posts. It is paged from the server and updated by
 * PostChange events.
 */
public class RecommendFragment extends BaseFragment {
    public MainFeedFragment adapter;
    /**
     * page is the last page number the server reported, not the last one requested.
     */
    public int page = 1;

    public RecommendBinding binding;
    /**
     * latestTime anchors pages after the first to the moment page 1 was loaded, so later pages
     * stay consistent with it.
     */
    public String latestTime = null;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }


    @Override
    public void initView() {
        binding = RecommendBinding.bind(Z());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(x1()));
        binding.recyclerView.setAdapter(adapter = new MainFeedFragment(getLifecycle()));
        adapter.bannerBinder.setOnBannerClickListener(this::onItemClick);
        adapter.postBinder.setClickListener(new CommonPostClickListener(getChildManager()) {
            //查看帖子
            @Override
            public void onItemClick(View view, PostItem post) {
                if (!User.getInstance().isPlanetLogin()) {
                    postEvent(new TokenError());
                    return;
                }
                PostDetailFragment.newInstance(post.getId(), false).show2(getChildManager());
            }

            @Override
            public void onAvatarClick(View view, PostItem post) {
                ApiUtils.toggleLike(((LikeButton) view), post, new ApiUtils.LikeListener() {
                    @Override
                    public void onItemLiked(LikeAction likedItem) {
                        // The post is replaced in place with the returned item; indexOf finds it
                        // by equals.
                        adapter.L().set(adapter.L().indexOf(post), likedItem);
                    }
                });
            }

            @Override
            public void onLikeClick(View view, PostItem post) {
                ApiUtils.toggleLikeItem((LikeButton) view, post, new ApiUtils.LikeListener() {
                    @Override
                    public void onLikeToggled(FollowAction followAction) {
                        adapter.L().set(adapter.L().indexOf(post), followAction);
                    }
                });
            }
        });
        binding.refreshLayout.setOnRefreshListener(this::refresh);
        adapter.W().y(false);
        adapter.W().A(this::loadNextPage);
        //타그 클릭
        adapter.hotTagsBinder.setOnTagClickListener(this::onTagClick);
        loadPosts(1, false);
        registerEventBus();
    }

    private void onItemClick(WebBanner webBanner, BannerItem item, int position) {
        openApiUrl(item.getIntentUrl());
    }

    public final void openApiUrl(String url) {
        App.instance().l(IntentUrl.parse("api", url));
    }

    private void onTagClick(View view, Tag tag) {
        TagFragment.newInstance(tag).show2(getChildManager());
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange postChange) {
        System.out.println("PostFragment.onChange");
        switch (postChange.getType()) {
            case 459: // insert before the first post
                int postPos = adapter.indexOfItemClass(PostItem.class);
                adapter.m(postPos, postChange.getData());
                binding.recyclerView.smoothScrollToPosition(adapter.S() + postPos);
                break;
            case 607: // replace the changed item
                adapter.t0(adapter.L().indexOf(postChange.getData()), postChange.getData());
                break;
            case 741: // append
                adapter.o0(postChange.getData());
                break;
        }
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        if (n0()) {
            binding.refreshLayout.setRefreshing(true);
            binding.recyclerView.smoothScrollToPosition(0);
            // Reloads page 1 as a swipe refresh, so a failure also shows a toast.
            loadPosts(1, true);
        }
    }

    private void refresh() {
        loadPosts(1, true);
    }

    private void loadNextPage() {
        loadPosts(page + 1, false);
    }

    public final void loadPosts(int page, boolean fromSwipeRefresh) {
        // An empty list cannot be extended, so any later page request restarts at page 1.
        if (adapter.L().size() == 0 && page != 1) {
            loadPosts(1, fromSwipeRefresh);
            return;
        }
        System.out.println("getData");

        System.out.println("page = " + page + ", fromSwipe = " + fromSwipeRefresh);

        adapter.showLoadingState();
        fe.h_2.u("community/getPostList")
                .y("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                .y("page", page)
                .m(null)
                .D(b_2.c())
                .K(l_2.b(this))
                .d(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        binding.refreshLayout.setRefreshing(false);
                        ProviderRegistry.checkResult(result);
                        if (result.isSuccessful()) {
                            List<MultiDataEntity> itemList = BaseListFragment.getGson().
                                    j(result.getData().getString("list"), new d7.a_2<ArrayList<MultiDataEntity>>() {
                                    }.e());
                            int newPage = result.getData().getInt("page");

                            // The page number in the response decides whether to reset. When the
                            // server returns page 1, the list is cleared and the time anchor is
                            // renewed.
                            if (newPage == 1) {
                                latestTime = DateUtils.nowDateTime();
                                adapter.L().clear();
                            }
                            adapter.o(itemList);
                            // Stored from the response, so the next load asks for newPage + 1.
                            RecommendFragment.this.page = newPage;
                            adapter.stopRefreshing();
                            // The empty state shows only when the whole list is empty, not when
                            // one page returns nothing.
                            if (adapter.L().size() == 0) {
                                adapter.showEmptyState();
                            }
                        } else {
                            // Retry reloads the originally requested page, not the stored one.
                            adapter.showFailedState(view -> retryFromResult(page, view));
                            k7.f_2.G0(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    private void retryFromResult(int page, View view) {
                        loadPosts(page, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.refreshLayout.setRefreshing(false);
                        super.onError(e);
                        adapter.showFailedState(view -> retryFromError(page, view));
                        // Only swipe-triggered loads toast on failure; others show just the failed
                        // state.
                        if (fromSwipeRefresh) {
                            k7.f_2.G0(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                        }
                    }

                    private void retryFromError(int page, View view) {
                        loadPosts(page, false);
                    }
                });
    }
}
