/*
 * Lists either the users the current user follows or the user's followers, chosen by the type
 * argument, in a paged swipe-to-refresh list. initView reads the type, wires the adapter, swipe,
 * load-more and user-click listeners, then loads page 1. loadUsers posts the page and a latestTime
 * stamp to the endpoint for that type, merges the returned users and keeps the server's page
 * number for the next load-more. page, latestTime and type are fields shared by every load, and
 * taps open the tapped user's page by id.
 */
package xyz.alvomex.wuster.fragments.follow;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import home.ClickableItemBinder;

import app.support.DateUtils;

import java.util.ArrayList;
import java.util.List;

import list.BaseListFragment;
import list.TagUserListFragment;

import app.binding.RefreshListBinding2;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.fragments.community.UserPageFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

import logging.LogUtils;

import rxhttp.RxHttp;

public class FollowUserFragment extends ChildFragment {

    public static FollowUserFragment newInstance(int type) {
        Bundle args = new Bundle();
        // Stored under "type"; 0 means the follow list, and any other value the follower list.
        args.putInt("type", type);
        FollowUserFragment fragment = new FollowUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RefreshListBinding2 binding;
    public TagUserListFragment adapter;

    public int    page       = 1;
    public String latestTime = null;
    /**
     * Set only in initView, so it is 0 until then.
     */
    public int    type;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_child_list;
    }

    @Override
    public String getPageName() {
        // Before initView runs, type is still 0, so this returns the follow-list name.
        return type == 0 ? "关注用户列表" : "粉丝列表";
    }

    @Override
    public void initView() {
        if (getArguments() == null) {
            getFragmentManager().popBackStack();
            return;
        }
        binding = RefreshListBinding2.bind(getView());
        // A missing key falls back to 0, the follow list.
        type = getArguments().getInt("type", 0);
        setTitleText(type == 0 ? "关注的人" : "关注我的");

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TagUserListFragment();
        binding.recyclerView.setAdapter(adapter);

        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshUsers);

        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.userBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<User>() {
            @Override
            public void onClick2(View v, User item, int position) {
                UserPageFragment.newInstance(item.getId()).show2(FollowUserFragment.this.getFragmentManager());
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextUsers);

        loadUsers(1, false);
    }

    private void refreshUsers() {
        loadUsers(1, true);
    }

    private void loadNextUsers() {
        // Example: after the server returned page 2, this asks for page 3.
        loadUsers(page + 1, false);
    }

    public final void loadUsers(int page, boolean fromSwipe) {
        // A later page needs loaded data; otherwise start again from the first page
        if (adapter.getData().size() == 0 && page != 1) {
            // Example: the list is empty and page 4 is asked for, so page 1 is loaded instead,
            // keeping fromSwipe.
            loadUsers(1, fromSwipe);
            return;
        }
        System.out.println("getData");
        System.out.println("page = " + page + ", fromSwipe = " + fromSwipe);
        adapter.showLoadingState();

        // Type 0 uses the follow-list endpoint; any other type uses the follower endpoint.
        RxHttp.postForm(type == 0 ? "user/queryFollowList" : "user/queryFansList")
                  .add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                  .add("page", page)
                  .asResult(null)
                  .observeOn(AndroidSchedulers.mainThread())
                  .to(RxLife.to(this))
                  .subscribe(new LoadingObserver<APIResult>(null) {

                      @Override
                      public void handleResult(APIResult apiResult) throws Throwable {
                          binding.swipeRefreshLayout.setRefreshing(false);
                          LogUtils.log(apiResult.getResult());
                          if (apiResult.isSuccessful()) {
                              List<User> list = BaseListFragment.getGson().fromJson(apiResult.getData()
                                                                     .getString("list"), new TypeToken<ArrayList<User>>() {
                              }.getType());
                              // This holds the page number the server returns, not a total; it is
                              // copied into the page field below.
                              int total = apiResult.getData().getInt("page");
                              // When the server answers page 1, the stamp is renewed and old rows
                              // are cleared, so a refresh replaces the list.
                              if (total == 1) {
                                  latestTime = DateUtils.nowDateTime();
                                  adapter.getData().clear();
                              }
                              adapter.addData(list);
                              FollowUserFragment.this.page = total;
                              adapter.stopRefreshing();
                              // The empty state appears only when nothing is in the list after
                              // this page has been added.
                              if (adapter.getData().size() == 0) {
                                  adapter.showEmptyState();
                              }
                          } else {
                              // A retry reloads with fromSwipe false; the server's message is
                              // shown each time.
                              adapter.showFailedState(v -> retryAfterFailure(page, v));
                              PopTip.show(R.drawable.ic_info, apiResult.getMsg());
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          binding.swipeRefreshLayout.setRefreshing(false);
                          super.onError(e);
                          adapter.showFailedState(v -> retryAfterError(page, v));
                          // The network toast appears only for loads started by a swipe.
                          if (fromSwipe) {
                              PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                          }
                      }

                      private void retryAfterError(int page, View v) {
                          loadUsers(page, false);
                      }

                      private void retryAfterFailure(int page, View v) {
                          loadUsers(page, false);
                      }
                  });

    }
}
