/*
 * Shows a paged feed of posts from followed users and tags, backed by the
 * community/getFollowedList request. Its header has buttons that open the followed-users and
 * followed-tags lists. Banners, hot tags and posts each open their own target. Paging state is
 * held in page and latestTime: fetchData replaces the list on page 1, appends later pages, and
 * sends the timestamp saved from page 1 with every later page. After the first fetch the fragment
 * registers for EventBus. PostChange events then edit the loaded list in place, and RefreshEvent
 * reloads page 1 while the fragment is resumed.
 */
package xyz.alvomex.wuster.fragments.community;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FollowHeaderBinding;
import app.binding.RecommendBinding;

import app.support.ApiUtils;
import app.support.DateUtils;

import logging.LogUtils;

import com.google.gson.reflect.TypeToken;

import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.RxHttp;

import action.FollowAction;
import action.LikeAction;

import home.BannerItem;
import home.PostItem;
import home.WebBanner;

import list.BaseListFragment;
import list.CommonPostClickListener;
import list.MainFeedFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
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
import xyz.alvomex.wuster.fragments.follow.FollowTagFragment;
import xyz.alvomex.wuster.fragments.follow.FollowUserFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

public class FollowFragment extends BaseFragment {
    /**
     * The last page number the server confirmed; loadNextPage requests the one after it.
     */
    public int page = 1;
    /**
     * Null until a page-1 response succeeds; while it is null, requests send the current time.
     */
    public String latestTime = null;
    /**
     * Created in initView; fetchData, the click callbacks and the event handlers all change its
     * data, so they depend on initView having run.
     */
    public MainFeedFragment adapter;
    public RecommendBinding binding;
    /**
     * Inflated without being attached, then added as the adapter's header; its two buttons open
     * the followed-user and followed-tag lists.
     */
    public FollowHeaderBinding headerHelper;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }



    private void openFollowedUsers(View v) {
        // Opens the followed-users list with argument 0 on the activity's fragment manager.
        FollowUserFragment.newInstance(0).show2(getActivityFragmentManager());
    }

    private void openFollowedTags(View v) {
        FollowTagFragment.newInstance().show2(getActivityFragmentManager());
    }

    @Override
    public void initView() {
        binding = RecommendBinding.bind(getView());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the fragment lifecycle, and its banner, post and hot-tag binders
        // each get their own listener below.
        binding.recyclerView.setAdapter(adapter = new MainFeedFragment(getLifecycle()));
        headerHelper = FollowHeaderBinding.inflate(getLayoutInflater(), binding.recyclerView, false);
        headerHelper.btnFollowUsers.setOnClickListener(this::openFollowedUsers);
        headerHelper.btnFollowTags.setOnClickListener(this::openFollowedTags);
        // Tapping a banner forwards its intent URL to openUrl.
        adapter.bannerBinder.setListener(this::onItemClick);
        adapter.postBinder.setListener(new CommonPostClickListener(getActivityFragmentManager()) {
            @Override
            public void onItemClick(View view, PostItem item) {
                // Without a valid login a TokenError event is posted and the post detail does not
                // open.
                if (!User.getInstance().isPlanetLogin()) {//token过期
                    postEvent(new TokenError());
                    return;
                }
                PostDetailFragment
                        .newInstance(item.getId(), false)
                        .show2(getActivityFragmentManager());
            }

            @Override
            public void onAvatarClick(View view, PostItem item) {
                // The view is cast to LikeButton, so this must be called with one. The returned
                // LikeAction replaces the clicked item at its current indexOf position.
                ApiUtils.toggleLike((LikeButton) view, item,
                        new ApiUtils.LikeListener() {
                            @Override
                            public void onItemLiked(LikeAction like) {
                                adapter.getData().set(adapter.getData().indexOf(item), like);
                            }
                        });
            }

            @Override
            public void onLikeClick(View view, PostItem item) {
                // Same in-place replacement as the avatar handler, using the FollowAction passed
                // to the callback.
                ApiUtils.toggleLikeItem(
                        (LikeButton) view, item,
                        new ApiUtils.LikeListener() {
                            @Override
                            public void onLikeToggled(FollowAction follow) {
                                adapter.getData().set(adapter.getData().indexOf(item), follow);
                            }
                        });
            }
        });
        binding.refreshLayout.setOnRefreshListener(this::refreshData);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Load-more requests the page after the last confirmed one; for example, with page at 2 it
        // requests page 3.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);
        adapter.addHeaderView(headerHelper.getRoot());
        adapter.hotTagsBinder.setListener(this::onTagClick);
        // The first load is not a swipe, so a failure shows only the failed state and no toast.
        fetchData(1, false);

        //注册eventnbus
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange change) {
        System.out.println("PostFragment.onChange");

        switch (change.getType()) {
            case 741: {//删除item
                adapter.remove(change.getData());
                break;
            }
            case 607: {//修改指定item
                // Locates the row by equality between the changed object and a list element, then
                // writes the new data into that slot.
                adapter.setData(adapter.getData().indexOf(change.getData()), change.getData());
                break;
            }
            case 459: {//添加item到头部
                // The new post is inserted where the first PostItem currently is, so it goes ahead
                // of existing posts but after rows of other types that come before them.
                int index = adapter.indexOfItemClass(PostItem.class);
                adapter.addData(index, change.getData());

                //刷新到当前发布的内容的位置
                binding.recyclerView.smoothScrollToPosition(index + adapter.getHeaderLayoutCount());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only the resumed fragment reacts, so a broadcast refresh reloads just the visible feed.
        // It shows the spinner, scrolls to the top and reloads page 1 as a swipe so errors get a
        // toast.
        if (isResumed()) {
            binding.refreshLayout.setRefreshing(true);
            binding.recyclerView.smoothScrollToPosition(0);
            fetchData(1, true);
        }
    }

    private void refreshData() {
        fetchData(1, true);
    }

    private void loadNextPage() {
        fetchData(page + 1, false);
    }

    private void onItemClick(WebBanner webBanner, BannerItem bannerItem, int getRealPosition) {
        openUrl(bannerItem.getIntentUrl());
    }

    public final void openUrl(String url) {
        // Does not navigate itself; it posts an IntentUrl parsed with the "api" source on the app
        // event bus.
        App.eventBus().post(IntentUrl.parse("api", url));
    }

    private void onTagClick(View view, Tag tag) {
        TagFragment.newInstance(tag).show2(getActivityFragmentManager());
    }

    /**
     * Checks run in order: login, then the empty-list guard, then the request. Page 1 replaces the
     * list and any later page is appended.
     */
    public final void fetchData(int page, boolean fromSwipe) {
        if (!User.getInstance().isPlanetLogin()) {//token过期
            // The retry action captures the same page and fromSwipe, so retrying repeats this
            // exact call.
            adapter.showFailedState(v -> fetchData(page, fromSwipe));
            return;
        }
        // Example: an empty list with loadNextPage asking for page 2 restarts at page 1. The
        // recursion stops there because page 1 never passes this check.
        if (adapter.getData().size() == 0 && page != 1) {
            //empty while page!=1,something error
            //fetch page = 1 instead
            fetchData(1, fromSwipe);
            return;
        }
        System.out.println("getData");
        System.out.println("page = " + page + ", fromSwipe = " + fromSwipe);
        adapter.showLoadingState();
        // Sends the current time for page 1 or when nothing has been stored yet, and otherwise the
        // time saved from page 1. Example: page 1 stores T, so pages 2 and 3 both send T.
        RxHttp.get("https://api.campus.example/community/getFollowedList")
                .add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                .add("page", page)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        // The refresh spinner stops before the outcome is checked, so it stops in
                        // every case.
                        binding.refreshLayout.setRefreshing(false);
                        LogUtils.log(result);
                        if (result.isSuccessful()) {
                            List<MultiDataEntity> dataList = BaseListFragment.getGson().fromJson(
                                    result.getData().getString("list"), new TypeToken<ArrayList<MultiDataEntity>>() {
                                    }.getType());
                            // Shadows the parameter: the page number is taken from the response,
                            // and that value is stored in the field and decides whether to clear.
                            int page = result.getData().getInt("page");
                            //最新数据
                            if (page == 1) {
                                // Page 1 stores its arrival time and clears the list before
                                // adding, so a refresh replaces the rows instead of stacking them.
                                latestTime = DateUtils.nowDateTime();
                                adapter.getData().clear();
                            }
                            adapter.addData(dataList);
                            FollowFragment.this.page = page;
                            adapter.stopRefreshing();
                            // Only a fully empty list shows the empty state, for example page 1
                            // with zero items; an empty later page keeps the rows already shown.
                            if (adapter.getData().size() == 0)
                                adapter.showEmptyState();
                        } else {
                            // The local page is out of scope here, so retry uses the requested
                            // page; the server's message is shown as a toast.
                            adapter.showFailedState(v -> fetchData(page, false));
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.refreshLayout.setRefreshing(false);
                        super.onError(e);

                        // A network error offers a non-swipe retry of the same page, and a toast
                        // appears only when a swipe started the load.
                        adapter.showFailedState(v -> fetchData(page, false));
                        if (fromSwipe) {
                            PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                        }
                    }
                });

    }
}
