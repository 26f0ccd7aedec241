/*
 * Shows the contest feed: posts queried with the tag value "竞赛", with banners, hot tags and a tip
 * header in one multi-type adapter. Pages load on demand through swipe refresh, load-more and
 * RefreshEvent. Pages after the first are anchored to latestTime, so later pages are computed
 * against the same moment as page 1. PostChange events with the tag "contest" remove, replace or
 * insert items in place, and every load is blocked with a failed state until the user has planet
 * login.
 */
package xyz.alvomex.wuster.fragments.community;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import action.FollowAction;
import action.LikeAction;

import home.PostItem;

import app.support.ApiUtils;
import app.support.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import app.binding.RecommendBinding;
import app.binding.TipHeaderBinding;

import logging.LogUtils;
import rxhttp.RxHttp;
import list.BaseListFragment;
import list.CommonPostClickListener;
import list.MainFeedFragment;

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
import xyz.alvomex.wuster.views.PostTextView;
import xyz.alvomex.wuster.views.like.LikeButton;

public class ContestFragment extends BaseFragment {
    public RecommendBinding binding;
    public MainFeedFragment adapter;
    /**
     * The last page number the server reported, not the one requested; loadNextPage asks for page
     * + 1.
     */
    public int page = 1;
    /**
     * Null until page 1 loads successfully; page 1 requests always send the current time, and
     * later pages send this stored value.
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

        adapter.bannerBinder.setListener((banner, item, position) -> openUrl(item.getIntentUrl()));

        adapter.postBinder.setListener(new CommonPostClickListener(getActivityFragmentManager()) {
            @Override
            public void onItemClick(View view, PostItem post) {
                // Without planet login, a click posts TokenError instead of opening the post
                // detail.
                if (!User.getInstance().isPlanetLogin()) {
                    postEvent(new TokenError());
                } else
                    PostDetailFragment.newInstance(post.getId(), false).show2(getActivityFragmentManager());
            }

            @Override
            public void onAvatarClick(View view, PostItem post) {
                ApiUtils.toggleLike((LikeButton) view, post, new ApiUtils.LikeListener() {
                    @Override
                    public void onItemLiked(LikeAction action) {
                        // The clicked post's entry is replaced in place by the returned action, at
                        // the index where the post currently sits in the adapter data.
                        adapter.getData().set(adapter.getData().indexOf(post), action);
                    }
                });
            }

            @Override
            public void onLikeClick(View view, PostItem post) {
                ApiUtils.toggleLikeItem((LikeButton) view, post, new ApiUtils.LikeListener() {
                    @Override
                    public void onLikeToggled(FollowAction follow) {
                        adapter.getData().set(adapter.getData().indexOf(post), follow);
                    }
                });
            }
        });

        binding.refreshLayout.setOnRefreshListener(this::onRefresh);
        // Load-more is not triggered while the list is too short to fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);

        // The header is inflated with the recycler view as parent for its layout params but not
        // attached there; addHeaderView adds it. Links in its tip text open TagFragment for the
        // tapped tag.
        TipHeaderBinding headerBinding = TipHeaderBinding.inflate(getLayoutInflater(), binding.recyclerView, false);

        headerBinding.tvTip.setText(this.getString(R.string.contest_header_tip));
        headerBinding.tvTip.setOnLinkClickListener(new PostTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(String tag) {
                TagFragment.newInstance(tag).show2(getActivityFragmentManager());
            }
        });
        adapter.addHeaderView(headerBinding.getRoot());

        adapter.hotTagsBinder.setListener(this::onTagClick);

        // The first load is page 1 and not a refresh, so a failure shows no network tip.
        loadPosts(1, false);

        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange change) {
        System.out.println("PostFragment.onChange");
        LogUtils.log(change);
        // Ignores changes for other feeds; "contest" is the key CommunityFragment passes when
        // publishing from page 3.
        if (!change.getTag().equals("contest")) return;
        switch (change.getType()) {
            // Type 741 removes the item, 607 replaces the equal item at its current index, and 459
            // inserts before the first post; any other type is ignored.
            case 741:
                adapter.remove(change.getData());
                break;
            case 607:
                adapter.setData(adapter.getData().indexOf(change.getData()), change.getData());
                break;
            case 459: {
                // 插入到第一条帖子的位置并滚动过去
                int index = adapter.indexOfItemClass(PostItem.class);
                adapter.addData(index, change.getData());
                binding.recyclerView.smoothScrollToPosition(adapter.getHeaderLayoutCount() + index);
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only the resumed page reacts, so pages kept alive offscreen do not reload on the same
        // event.
        if (isResumed()) {
            binding.refreshLayout.setRefreshing(true);
            binding.recyclerView.smoothScrollToPosition(0);
            loadPosts(1, true);
        }
    }

    private void onRefresh() {
        loadPosts(1, true);
    }

    public final void loadPosts(int page, boolean refresh) {
        // Without planet login, the failed state's retry calls loadPosts again with the same page
        // and refresh flag.
        if (!User.getInstance().isPlanetLogin()) {
            adapter.showFailedState(v -> retryLoad(page, refresh, v));
            return;
        }
        // Any page after the first can only load when the list already has data. Otherwise the
        // else branch reloads page 1; for example, page 3 on an empty list becomes loadPosts(1,
        // refresh).
        if (adapter.getData().size() != 0 || page == 1) {
            System.out.println("getData");
            System.out.println("page = " + page + ", fromSwipe = " + refresh);
            adapter.showLoadingState();
            // Sends the current time for page 1 or when no anchor exists yet, otherwise the
            // latestTime stored at the last page-1 load.
            RxHttp.get("https://api.campus.example/community/queryPostList").add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                    .add("tag", "竞赛")
                    .add("page", page)
                    .asResult(null).observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(this)).subscribe(new LoadingObserver<APIResult>(null) {
                        @Override
                        public void onError(Throwable e) {
                            // The spinner stops before anything else. The retry reloads the same
                            // page without a refresh, and the network tip appears only for a
                            // user-started refresh.
                            binding.refreshLayout.setRefreshing(false);
                            super.onError(e);
                            adapter.showFailedState(v -> retryPage(page, v));
                            if (refresh) {
                                PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                            }
                        }

                        @Override
                        public void handleResult(APIResult result) throws Throwable {
                            binding.refreshLayout.setRefreshing(false);
                            LogUtils.log(result);
                            if (result.isSuccessful()) {
                                // Items come from data.list through the shared Gson from
                                // BaseListFragment, and the page number is taken from data.page in
                                // the response.
                                List<MultiDataEntity> list = BaseListFragment.getGson().fromJson(result.getData().getString("list"), new TypeToken<ArrayList<MultiDataEntity>>() {}.getType());
                                int newPage = result.getData().getInt("page");
                                // A page-1 response drops all old items and resets the time
                                // anchor, so following pages line up with the new first page.
                                if (newPage == 1) {
                                    latestTime = DateUtils.nowDateTime();
                                    adapter.getData().clear();
                                }
                                adapter.addData(list);
                                ContestFragment.this.page = newPage;

                                adapter.stopRefreshing();
                                // The empty state is shown only when the whole list, not just this
                                // page, has no items.
                                if (adapter.getData().size() == 0) {
                                    adapter.showEmptyState();
                                }
                            } else {
                                // A non-success result shows the failed state with a retry for the
                                // same page and pops up the server's message.
                                adapter.showFailedState(v -> retryPageAgain(page, v));
                                PopTip.show(R.drawable.ic_info, result.getMsg());
                            }
                        }

                        private void retryPage(int page, View v) {
                            loadPosts(page, false);
                        }

                        private void retryPageAgain(int page, View v) {
                            loadPosts(page, false);
                        }

                    });
        } else {
            loadPosts(1, refresh);
        }
    }

    private void retryLoad(int page, boolean refresh, View view) {
        loadPosts(page, refresh);
    }

    private void loadNextPage() {
        // Builds the next page from the last page number the server confirmed.
        loadPosts(page + 1, false);
    }

    public final void openUrl(String url) {
        // Posts an IntentUrl parsed with "api" to the app event bus, where a subscriber opens the
        // banner's link.
        App.eventBus().post(IntentUrl.parse("api", url));
    }

    private void onTagClick(View view, Tag tag) {
        TagFragment.newInstance(tag).show2(getActivityFragmentManager());
    }
}
