/*
 * Runs one tab of the search. search records the keyword and tab type, and reloads when the view
 * exists. initView builds the list, wires refresh, load-more and the binders' clicks, and starts
 * the first load if a keyword has already arrived. loadPage posts the query, then on the main
 * thread turns the reply's list into typed items and replaces or extends the adapter's data. page
 * and latestTime carry the paging state between calls.
 */
package xyz.alvomex.wuster.fragments.search;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import action.FollowAction;
import action.LikeAction;

import app.binding.RecommendBinding;
import app.support.ApiUtils;
import app.support.DateUtils;

import home.ClickableItemBinder;
import home.PostItem;
import home.TreeHoleItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import list.BaseListFragment;
import list.CommonPostClickListener;
import list.TagUserListAdapter;
import list.TreeHolePostClickListener;

import rxhttp.RxHttp;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.fragments.TagFragment;
import xyz.alvomex.wuster.fragments.community.PostDetailFragment;
import xyz.alvomex.wuster.fragments.community.TreeHoleDetailFragment;
import xyz.alvomex.wuster.fragments.community.UserPageFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

/**
 * One result page of SearchActivity: posts, tree holes, tags and users found for the keyword by
 * community/search, paged by latestTime and page like the feeds.
 */
public class SearchListFragment extends BaseSearchFragment {
    public RecommendBinding binding;
    public TagUserListAdapter adapter;
    public String keyword;
    public int type;
    /**
     * The last page the server confirmed; load-more asks for the one after it.
     */
    public int page = 1;
    /**
     * Null until the first successful page-1 reply, then sent with every later page.
     */
    public String latestTime = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void search(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
        // A page without a view yet loads from initView.
        if (binding != null) loadPage(1);
    }

    @Override
    public void initView() {
        // Set before anything here calls loadPage, because loadPage and its callback use it.
        binding = RecommendBinding.bind(getView());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter = new TagUserListAdapter());
        binding.refreshLayout.setOnRefreshListener(() -> loadPage(1));
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadPage(page + 1));
        adapter.webPostBinder.setListener(new CommonPostClickListener(getActivityFragmentManager()) {
            @Override
            public void onItemClick(View v, PostItem item) {
                PostDetailFragment.newInstance(item.getId()).show2(getActivityFragmentManager());
            }

            @Override
            public void onAvatarClick(View v, PostItem item) {
                toggleLike(v, item);
            }

            @Override
            public void onLikeClick(View v, PostItem item) {
                toggleLikeItem(v, item);
            }
        });
        adapter.treeHoleBinder.setListener(new TreeHolePostClickListener(getActivityFragmentManager()) {
            @Override
            public void onItemClick(View v, TreeHoleItem item) {
                TreeHoleDetailFragment.newInstance(item.getId()).show2(getActivityFragmentManager());
            }

            @Override
            public void onAvatarClick(View v, TreeHoleItem item) {
                toggleLike(v, item);
            }

            @Override
            public void onLikeClick(View v, TreeHoleItem item) {
                toggleLikeItem(v, item);
            }
        });
        adapter.tagBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<Tag>() {
            @Override
            public void onClick2(View v, Tag item, int position) {
                TagFragment.newInstance(item).show2(getActivityFragmentManager());
            }
        });
        adapter.userBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<User>() {
            @Override
            public void onClick2(View v, User item, int position) {
                UserPageFragment.newInstance(item.getId()).show2(getActivityFragmentManager());
            }
        });
        // keyword is null when no search has run yet, and then nothing loads until search is
        // called.
        if (keyword != null) loadPage(1);
    }

    /** The avatar's like button: the item is replaced by what the server returns. */
    private void toggleLike(View v, LikeAction item) {
        ApiUtils.toggleLike((LikeButton) v, item, new ApiUtils.LikeListener() {
            @Override
            public void onItemLiked(LikeAction liked) {
                // indexOf finds the tapped item by equals, so the item must still be in the
                // adapter's data when the answer arrives.
                adapter.getData().set(adapter.getData().indexOf(item), liked);
            }
        });
    }

    private void toggleLikeItem(View v, FollowAction item) {
        ApiUtils.toggleLikeItem((LikeButton) v, item, new ApiUtils.LikeListener() {
            @Override
            public void onLikeToggled(FollowAction liked) {
                // The same in-place replacement as toggleLike, for the item's own like button.
                adapter.getData().set(adapter.getData().indexOf(item), liked);
            }
        });
    }

    /**
     * Page 1 sends the current time and replaces the list; later pages resend the time of page 1
     * and append. An empty page ends the paging.
     */
    public final void loadPage(int page) {
        // Only a first page shows the loading state; a load-more keeps the current rows on screen.
        if (page == 1) adapter.showLoadingState();
        // latestTime is the current time for page 1, or when no page 1 has succeeded yet, and
        // otherwise the stored time. For example, loadPage(3) after a good page 1 resends the time
        // kept from that reply. RxLife ties the subscription to this fragment's lifecycle.
        RxHttp.postForm("https://api.campus.example/community/search")
                .add("keyword", keyword)
                .add("type", type)
                .add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                .add("page", page)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        binding.refreshLayout.setRefreshing(false);
                        if (!result.isSuccessful()) {
                            // The retry reloads the page number that failed, captured from the
                            // parameter.
                            adapter.showFailedState(v -> loadPage(page));
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                            return;
                        }
                        // BaseListFragment's Gson picks each element's subclass from its itemType,
                        // so one list can mix posts, tree holes, tags and users.
                        List<MultiDataEntity> list = BaseListFragment.getGson().fromJson(result.getData().getString("list"),
                                new TypeToken<ArrayList<MultiDataEntity>>() {
                                }.getType());
                        // The page number comes from the reply rather than the request, and it
                        // decides between replacing and appending.
                        SearchListFragment.this.page = result.getData().getInt("page");
                        if (SearchListFragment.this.page == 1) {
                            latestTime = DateUtils.nowDateTime();
                            adapter.setList(list);
                        } else {
                            adapter.addData(list);
                        }
                        // An empty adapter gives the empty state. A page that added nothing ends
                        // load-more: 10 rows followed by an empty page 2 ends it there. Otherwise
                        // stopRefreshing is called and later pages can still load.
                        if (adapter.getData().size() == 0) {
                            adapter.showEmptyState();
                        } else if (list.size() == 0) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.stopRefreshing();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // LoadingObserver's own error handling runs first; then the list shows a
                        // failed state that retries the same page.
                        super.onError(e);
                        binding.refreshLayout.setRefreshing(false);
                        adapter.showFailedState(v -> loadPage(page));
                    }
                });
    }
}
