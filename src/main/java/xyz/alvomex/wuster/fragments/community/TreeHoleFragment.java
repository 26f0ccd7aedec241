/*
 * Paged feed of tree-hole posts with pull-to-refresh and load-more. loadPage posts a page number
 * and a latestTime anchor. When the server answers with page 1, the list is cleared and the anchor
 * is reset; the returned page number becomes page, so the next load-more asks for page + 1.
 * EventBus handlers insert, replace or remove posts from TreeHoleChange events and reload on
 * RefreshEvent. Taps on the header open post input, taps on an item open its detail, and like
 * toggles write the returned item back into the adapter's list.
 */
package xyz.alvomex.wuster.fragments.community;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import action.FollowAction;
import action.LikeAction;

import app.binding.RefreshListBinding;
import app.binding.TreeHoleHeaderBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import logging.LogUtils;

import rxhttp.RxHttp;

import home.TreeHoleItem;

import list.BaseListFragment;
import list.HomeListAdapter;
import list.TreeHolePostClickListener;

import app.support.ApiUtils;
import app.support.DateUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.event.RefreshEvent;
import xyz.alvomex.wuster.event.TreeHoleChange;
import xyz.alvomex.wuster.fragments.BaseFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

/**
 * 树洞Fragment
 */
@SuppressLint("CheckResult")
public class TreeHoleFragment extends BaseFragment {

    public RefreshListBinding binding;
    public HomeListAdapter adapter;

    /**
     * Last page the server confirmed; it is set from the response's "page" field, not from the
     * page that was requested.
     */
    public int page = 1;
    /**
     * Null until a page-1 response arrives. Later pages send it, so they stay anchored to when
     * page 1 was loaded, while page 1 always sends the current time.
     */
    public String latestTime = null;

    private void onPostClick(View v) {
        TreeHoleInputFragment.newInstance().show2(getActivityFragmentManager());
    }

    private void onRefresh() {
        // Passes fromSwipe true, so a network failure during a pull-to-refresh shows a tip.
        loadPage(1, true);
    }

    private void onLoadMore() {
        // With page 3 loaded, this requests page 4.
        loadPage(page + 1, false);
    }


    @Override
    public void initView() {
        binding = RefreshListBinding.bind(getView());
        // Required for the @Subscribe handlers onPost and onRefreshEvent to receive events.
        registerEventBus();
        adapter = new HomeListAdapter();
        binding.list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Inflated with attachToRoot false because the adapter adds it as a header row.
        TreeHoleHeaderBinding header = TreeHoleHeaderBinding.inflate(getLayoutInflater(), binding.list, false);
        adapter.addHeaderView(header.getRoot());
        header.getRoot().setOnClickListener(this::onPostClick);
        binding.list.setAdapter(adapter);
        adapter.setAnimationEnable(true);
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom);
        binding.refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.treeHoleBinder.setListener(new TreeHolePostClickListener(getActivityFragmentManager()) {
            @Override
            public void onItemClick(View v, TreeHoleItem item) {
                TreeHoleDetailFragment.newInstance(item.getId()).show2(getActivityFragmentManager());
            }

            @Override
            public void onAvatarClick(View avatar, TreeHoleItem item) {

                LikeButton action = (LikeButton) avatar;
                ApiUtils.toggleLike(action, item, new ApiUtils.LikeListener() {
                    @Override
                    public void onItemLiked(LikeAction liked) {
                        // The item returned by the toggle replaces the old one at the same index
                        // in the adapter's list.
                        adapter.getData().set(
                                adapter.getData().indexOf(item),
                                liked
                        );
                    }
                });
            }

            @Override
            public void onLikeClick(View v, TreeHoleItem item) {
                // Taps from any view other than a LikeButton are ignored.
                if (!(v instanceof LikeButton))
                    return;

                ApiUtils.toggleLikeItem((LikeButton) v, item, new ApiUtils.LikeListener() {
                    @Override
                    public void onLikeToggled(FollowAction followed) {
                        adapter.getData().set(adapter.getData().indexOf(item), followed);
                    }
                });
            }
        });
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        // Load-more does not fire while the first page is too short to fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // The first load passes fromSwipe false, so a network failure shows the failed state
        // without a tip.
        loadPage(1, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPost(TreeHoleChange event) {
        switch (event.getType()) {
            case 459:
                // insert before the first post and scroll to it
                int index = adapter.indexOfItemClass(TreeHoleItem.class);
                adapter.addData(index, event.getData());
                binding.list.smoothScrollToPosition(index + adapter.getHeaderLayoutCount());
                break;
            case 607:
                // replace the changed post in place
                adapter.setData(adapter.getData().indexOf(event.getData()), event.getData());
                break;
            case 741:
                // remove the post
                adapter.remove(event.getData());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only acts while this tab is resumed. It turns the spinner on itself and passes fromSwipe
        // true, so a network failure is reported.
        if (isResumed()) {
            binding.refreshLayout.setRefreshing(true);
            binding.list.smoothScrollToPosition(0);
            loadPage(1, true);
        }
    }

    public final void loadPage(int page, boolean fromSwipe) {
        // A load-more request on an empty list falls back to page 1; asking for page 2 with no
        // data loads page 1 instead.
        if (adapter.getData().size() == 0 && page != 1) {
            loadPage(1, fromSwipe);
            return;
        }
        System.out.println("getData");
        System.out.println("page = " + page + ", fromSwipe = " + fromSwipe);
        adapter.showLoadingState();
        RxHttp.postForm("https://api.campus.example/community/getTreeHoleList")
                .add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                .add("page", page)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        // The spinner stops on both success and failure, so a swipe refresh never
                        // stays spinning.
                        binding.refreshLayout.setRefreshing(false);
                        LogUtils.log(result);
                        if (result.isSuccessful()) {
                            List<TreeHoleItem> items = BaseListFragment.getGson().fromJson(
                                    result.getData().getString("list"),
                                    new TypeToken<ArrayList<TreeHoleItem>>() {
                                    }.getType()
                            );
                            int pageFromServer = result.getData().getInt("page");
                            // Only a page-1 response clears the list. The anchor is reset to the
                            // time the response arrives, not the time sent in the request.
                            if (pageFromServer == 1) {
                                latestTime = DateUtils.nowDateTime();
                                adapter.getData().clear();
                            }
                            adapter.addData(items);
                            TreeHoleFragment.this.page = pageFromServer;
                            adapter.stopRefreshing();
                            // Checked after merging, so the empty state appears only when the list
                            // is empty overall.
                            if (adapter.getData().size() == 0)
                                adapter.showEmptyState();
                        } else {
                            // The retry action reloads the same page with fromSwipe false.
                            adapter.showFailedState(v -> loadPage(page, false));
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        binding.refreshLayout.setRefreshing(false);
                        super.onError(e);
                        adapter.showFailedState(v -> loadPage(page, false));
                        // Only loads started by a swipe or a RefreshEvent report the network
                        // failure with a tip.
                        if (fromSwipe)
                            PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tree_hole;
    }
}
