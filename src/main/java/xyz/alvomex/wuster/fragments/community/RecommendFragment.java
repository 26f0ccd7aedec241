/*
 * Shows the community feed as one multi-type list with banners, hot tags and posts, paged from the
 * server. initView wires the click handlers, swipe refresh and load-more, starts the first load
 * and registers for events. loadPosts sends latestTime and a page number: page 1 sends the current
 * time, resets latestTime and clears the list, and later pages reuse the stored latestTime. The
 * EventBus handlers insert, replace or remove posts when a PostChange arrives, and reload page 1
 * on RefreshEvent while the fragment is resumed.
 */
package xyz.alvomex.wuster.fragments.community;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.RecommendBinding;
import app.support.ApiUtils;
import app.support.DateUtils;

import action.FollowAction;
import action.LikeAction;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import home.BannerItem;
import home.PostItem;
import home.WebBanner;

import org.greenrobot.eventbus.Subscribe;
import logging.LogUtils;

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

import rxhttp.RxHttp;

public class RecommendFragment extends BaseFragment {
    public MainFeedFragment adapter;
    /**
     * Last page number confirmed by the server; loadNextPage requests page + 1.
     */
    public int page = 1;

    public RecommendBinding binding;
    /**
     * Set when page 1 loads successfully and sent with every later page; page 1 always sends the
     * current time instead.
     */
    public String latestTime = null;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }


    @Override
    public void initView() {
        binding = RecommendBinding.bind(getView());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter = new MainFeedFragment(getLifecycle()));
        adapter.bannerBinder.setListener(this::onItemClick);
        adapter.postBinder.setListener(new CommonPostClickListener(getActivityFragmentManager()) {
            //查看帖子
            @Override
            public void onItemClick(View view, PostItem post) {
                // Without a login, a TokenError event is posted instead of opening the post
                // detail.
                if (!User.getInstance().isPlanetLogin()) {
                    postEvent(new TokenError());
                    return;
                }
                PostDetailFragment.newInstance(post.getId(), false).show2(getActivityFragmentManager());
            }

            @Override
            public void onAvatarClick(View view, PostItem post) {
                ApiUtils.toggleLike(((LikeButton) view), post, new ApiUtils.LikeListener() {
                    @Override
                    public void onItemLiked(LikeAction likedItem) {
                        // The post must still be in the list; if it is gone, indexOf returns -1
                        // and set fails.
                        adapter.getData().set(adapter.getData().indexOf(post), likedItem);
                    }
                });
            }

            @Override
            public void onLikeClick(View view, PostItem post) {
                ApiUtils.toggleLikeItem((LikeButton) view, post, new ApiUtils.LikeListener() {
                    @Override
                    public void onLikeToggled(FollowAction followAction) {
                        adapter.getData().set(adapter.getData().indexOf(post), followAction);
                    }
                });
            }
        });
        binding.refreshLayout.setOnRefreshListener(this::refresh);
        // Load-more does not fire while the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);
        //타그 클릭
        adapter.hotTagsBinder.setListener(this::onTagClick);
        // The first load counts as not from a swipe, so its network failure shows only the failed
        // state and no pop-up.
        loadPosts(1, false);
        registerEventBus();
    }

    private void onItemClick(WebBanner webBanner, BannerItem item, int position) {
        openApiUrl(item.getIntentUrl());
    }

    public final void openApiUrl(String url) {
        App.eventBus().post(IntentUrl.parse("api", url));
    }

    private void onTagClick(View view, Tag tag) {
        TagFragment.newInstance(tag).show2(getActivityFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange postChange) {
        System.out.println("PostFragment.onChange");
        switch (postChange.getType()) {
            case 459: // insert before the first post
                int postPos = adapter.indexOfItemClass(PostItem.class);
                adapter.addData(postPos, postChange.getData());
                // Adapter positions include header views, so the header count is added to reach
                // the inserted post.
                binding.recyclerView.smoothScrollToPosition(adapter.getHeaderLayoutCount() + postPos);
                break;
            case 607: // replace the changed item
                // Found through equals on the changed item; an item not in the list gives index
                // -1.
                adapter.setData(adapter.getData().indexOf(postChange.getData()), postChange.getData());
                break;
            case 741: // remove the deleted item
                adapter.remove(postChange.getData());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only a resumed fragment reacts, so a refresh event does not reload a page that is not
        // showing.
        if (isResumed()) {
            binding.refreshLayout.setRefreshing(true);
            binding.recyclerView.smoothScrollToPosition(0);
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
        // With an empty list, any page above 1 is turned into page 1, e.g. a load-more after the
        // list was cleared asks for page 1.
        if (adapter.getData().size() == 0 && page != 1) {
            loadPosts(1, fromSwipeRefresh);
            return;
        }
        System.out.println("getData");

        System.out.println("page = " + page + ", fromSwipe = " + fromSwipeRefresh);

        adapter.showLoadingState();
        RxHttp.postForm("community/getPostList")
                .add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                .add("page", page)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        binding.refreshLayout.setRefreshing(false);
                        LogUtils.log(result);
                        if (result.isSuccessful()) {
                            List<MultiDataEntity> itemList = BaseListFragment.getGson().
                                    fromJson(result.getData().getString("list"), new TypeToken<ArrayList<MultiDataEntity>>() {
                                    }.getType());
                            // The page number comes from the server's reply, not from the request,
                            // and it decides the reset below.
                            int newPage = result.getData().getInt("page");

                            // The list is cleared only after a successful page-1 reply, so a
                            // failed refresh keeps the old items on screen.
                            if (newPage == 1) {
                                latestTime = DateUtils.nowDateTime();
                                adapter.getData().clear();
                            }
                            adapter.addData(itemList);
                            RecommendFragment.this.page = newPage;
                            adapter.stopRefreshing();
                            // The empty state is shown only when nothing is left after adding the
                            // new items.
                            if (adapter.getData().size() == 0) {
                                adapter.showEmptyState();
                            }
                        } else {
                            // Retry asks for the same page again, with fromSwipeRefresh false.
                            adapter.showFailedState(view -> retryFromResult(page, view));
                            PopTip.show(R.drawable.ic_info, result.getMsg());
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
                        // A network error shows a pop-up only for a swipe refresh; failures from
                        // the first load and from load-more show only the failed state with its
                        // retry.
                        if (fromSwipeRefresh) {
                            PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                        }
                    }

                    private void retryFromError(int page, View view) {
                        loadPosts(page, false);
                    }
                });
    }
}
