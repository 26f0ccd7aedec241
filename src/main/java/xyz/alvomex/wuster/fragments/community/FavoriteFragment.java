/*
 * Shows the signed-in user's favorite posts as a paged list with pull-to-refresh, backed by the
 * community/queryFavoriteList request. initView wires the adapter, the header and the post click
 * handlers, then asks for page 1. Swipe refresh asks for page 1 again and load-more asks for the
 * page after the last confirmed one, and all of them go through fetchData. Responses are applied
 * on the main thread: a page-1 response replaces the list and any later page is appended. Every
 * later request reuses the timestamp stored when page 1 arrived, so all pages are anchored to the
 * same moment.
 */
package xyz.alvomex.wuster.fragments.community;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FavoriteHeaderBinding;
import app.binding.RefreshListBinding2;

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

import home.PostItem;

import list.BaseListFragment;
import list.CommonPostClickListener;
import list.TreeHoleFeedFragment;

import java.util.ArrayList;
import java.util.List;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.TokenError;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

/**
 * Paged list of the user's favorite posts. page and latestTime hold the paging position between
 * load-more calls.
 */
public class FavoriteFragment extends ChildFragment {
    public int page = 1;
    /**
     * Stays null until a page-1 response succeeds; while it is null, every request sends the
     * current time instead.
     */
    public String latestTime = null;
    /**
     * Created in initView; fetchData and every click callback read or change its data list, so
     * initView must run before any of them.
     */
    public TreeHoleFeedFragment adapter;
    public RefreshListBinding2 binding;
    /**
     * Inflated against the RecyclerView only for layout parameters and not attached; it reaches
     * the screen through addHeaderView in initView.
     */
    public FavoriteHeaderBinding stateHelper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_child_list;
    }

    @Override
    public String getPageName() {
        return "我的收藏";
    }

    @Override
    public void initView() {
        // Binds to the view already inflated from getLayoutId, so getView() must be non-null when
        // initView runs.
        binding = RefreshListBinding2.bind(getView());
        setTitleText("我的收藏");
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter = new TreeHoleFeedFragment());
        stateHelper = FavoriteHeaderBinding.inflate(getLayoutInflater(), binding.recyclerView, false);
        adapter.postBinder.setListener(new CommonPostClickListener(getActivityFragmentManager()) {
            @Override
            public void onItemClick(View view, PostItem item) {
                // Opening a post needs a valid login; without one a TokenError event is posted and
                // no detail page opens.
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
                // The clicked view is cast to LikeButton, so this callback must be fired with a
                // LikeButton or the cast throws. The result replaces the clicked item in place, at
                // the index found by indexOf on the current data list.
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
                // Same replace-in-place pattern as the avatar handler, but here the clicked item's
                // slot receives the FollowAction delivered to the callback.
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
        // Only swipe refresh passes fromSwipe true, and that flag is the only thing that makes a
        // network failure show a toast.
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Requests the page after the one the server last confirmed; for example, with the field
        // page at 3 the next request is for page 4.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);
        // The header is added before the first fetch, so it sits above the list from the first
        // frame.
        adapter.addHeaderView(stateHelper.getRoot());
        // The first load passes fromSwipe false, so if it fails the user sees the failed state but
        // no toast.
        fetchData(1, false);
    }

    private void refreshData() {
        fetchData(1, true);
    }

    private void loadNextPage() {
        fetchData(page + 1, false);
    }

    /**
     * Single entry point for loading: page 1 replaces the list, and any higher page is appended
     * after the rows already shown. Checks run in order: login first, then the empty-list guard,
     * and only then the network call.
     */
    public final void fetchData(int page, boolean fromSwipe) {
        if (!User.getInstance().isPlanetLogin()) {//token过期
            // The retry action captures the same page and fromSwipe, so tapping retry repeats
            // exactly this call once the login is valid again.
            adapter.showFailedState(v -> fetchData(page, fromSwipe));
            return;
        }
        // Example: if the list is empty and loadNextPage asks for page 2, the call restarts at
        // page 1. This recursion goes at most one level deep, because page 1 never passes this
        // check.
        if (adapter.getData().size() == 0 && page != 1) {
            //empty while page!=1,something error
            //fetch page = 1 instead
            fetchData(1, fromSwipe);
            return;
        }
        System.out.println("getData");
        System.out.println("page = " + page + ", fromSwipe = " + fromSwipe);
        adapter.showLoadingState();
        // latestTime sent: for page 1, or before any page 1 has succeeded, it is the current time;
        // otherwise it is the stored value. Example: page 1 succeeds and stores T, then pages 2
        // and 3 both send T.
        RxHttp.get("community/queryFavoriteList")
                .add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                .add("page", page)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        // The refresh spinner stops before the result is checked, so it also stops
                        // when the server reports a failure.
                        binding.swipeRefreshLayout.setRefreshing(false);
                        LogUtils.log(result.getResult());
                        if (result.isSuccessful()) {
                            // The "list" field arrives as a JSON string and is parsed with the
                            // shared Gson into MultiDataEntity rows.
                            List<MultiDataEntity> dataList = BaseListFragment.getGson().fromJson(
                                    result.getData().getString("list"), new TypeToken<ArrayList<MultiDataEntity>>() {
                                    }.getType());
                            // The page number comes from the response and shadows the parameter,
                            // so the stored position follows what the server reports rather than
                            // what was requested.
                            int page = result.getData().getInt("page");
                            //最新数据
                            if (page == 1) {
                                // Page 1 stores the time the response arrived, not the value that
                                // was sent, and clears the list before addData so a refresh
                                // replaces the rows instead of duplicating them.
                                latestTime = DateUtils.nowDateTime();
                                adapter.getData().clear();
                            }
                            adapter.addData(dataList);
                            // The qualified this reaches the field past the local page declared
                            // above.
                            FavoriteFragment.this.page = page;
                            adapter.stopRefreshing();
                            // The empty state is shown only when the whole list is empty after
                            // merging. That happens when page 1 has zero items; an empty later
                            // page leaves the existing rows in place.
                            if (adapter.getData().size() == 0)
                                adapter.showEmptyState();
                        } else {
                            // Here page is the method parameter, because the local page exists
                            // only in the success block, so retry asks for the same page again.
                            // The server's message is shown as a toast.
                            adapter.showFailedState(v -> fetchData(page, false));
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.swipeRefreshLayout.setRefreshing(false);
                        super.onError(e);

                        // A network error offers a retry of the same page as a non-swipe load, and
                        // only a swipe-triggered load adds a toast.
                        adapter.showFailedState(v -> fetchData(page, false));
                        if (fromSwipe) {
                            PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                        }
                    }
                });

    }
}
