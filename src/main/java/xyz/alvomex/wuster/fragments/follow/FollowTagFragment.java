/*
 * Lists the tags the user follows in a swipe-to-refresh list that pages through the server one
 * page at a time. initView wires the adapter, the swipe listener, the load-more listener and the
 * tag click, then asks for page 1. Every load goes through loadTags. It posts a page number with a
 * latestTime stamp, merges the returned tags into the adapter and stores the page the server
 * reported, so the next load-more asks for one past it.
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

import java.util.List;

import list.BaseListFragment;
import list.TagUserListFragment;

import app.binding.RefreshListBinding2;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.fragments.TagFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

import logging.LogUtils;

import rxhttp.RxHttp;

public class FollowTagFragment extends ChildFragment {

    public static FollowTagFragment newInstance() {
        Bundle args = new Bundle();
        FollowTagFragment fragment = new FollowTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RefreshListBinding2 binding;
    public TagUserListFragment  adapter;

    /**
     * page holds the last page the server confirmed; latestTime stays null until the first page-1
     * reply arrives.
     */
    public int    page       = 1;
    public String latestTime = null;

    @Override
    public void initView() {
        // Without arguments the fragment removes itself from the back stack and sets nothing up.
        if (getArguments() == null) {
            getFragmentManager().popBackStack();
            return;
        }
        binding = RefreshListBinding2.bind(getView());
        setTitleText("关注的话题");

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TagUserListFragment();
        binding.recyclerView.setAdapter(adapter);

        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshTags);

        // With this off, load-more does not fire when the first page leaves the list shorter than
        // the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.tagBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<Tag>() {
            @Override
            public void onClick2(View v, Tag item, int position) {
                TagFragment.newInstance(item.getName()).show2(getFragmentManager());
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextTags);

        // The first load is not from a swipe, so a network error here shows only the failed state,
        // with no toast.
        loadTags(1, false);
    }

    private void refreshTags() {
        loadTags(1, true);
    }

    private void loadNextTags() {
        loadTags(page + 1, false);
    }

    public final void loadTags(int page, boolean fromSwipe) {
        // A later page needs loaded data; otherwise start again from the first page
        if (adapter.getData().size() == 0 && page != 1) {
            // Example: the list is empty and page 3 is asked for, so page 1 loads instead with the
            // same fromSwipe flag.
            loadTags(1, fromSwipe);
            return;
        }
        System.out.println("getData");
        System.out.println("page = " + page + ", fromSwipe = " + fromSwipe);
        adapter.showLoadingState();

        // Page 1, or any load made before latestTime is set, sends the current time. Later pages
        // resend the stamp taken when page 1 came back, so every page of one pass carries the same
        // latestTime.
        RxHttp.postForm("community/queryFollowedTag")
                  .add("latestTime", latestTime == null || page == 1 ? DateUtils.nowDateTime() : latestTime)
                  .add("page", page)
                  .asResult(null)
                  .observeOn(AndroidSchedulers.mainThread())
                  .to(RxLife.to(this))
                  .subscribe(new LoadingObserver<APIResult>(null) {

                      @Override
                      public void handleResult(APIResult apiResult) throws Throwable {
                          binding.swipeRefreshLayout.setRefreshing(false);
                          LogUtils.log(apiResult);
                          if (apiResult.isSuccessful()) {
                              List<Tag> list = BaseListFragment.getGson().fromJson(apiResult.getData()
                                                                    .getString("list"), new TypeToken<List<Tag>>() {
                              }.getType());
                              // Despite its name, this is the page number the server echoes, not a
                              // count; it becomes the page field below. Example: a reply with page
                              // 2 makes the next load-more ask for 3.
                              int total = apiResult.getData().getInt("page");
                              // A page-1 reply starts a new pass: the stamp is renewed and old
                              // rows are dropped, so a refresh replaces the list instead of
                              // appending to it.
                              if (total == 1) {
                                  latestTime = DateUtils.nowDateTime();
                                  adapter.getData().clear();
                              }
                              adapter.addData(list);
                              FollowTagFragment.this.page = total;
                              adapter.stopRefreshing();
                              if (adapter.getData().size() == 0) {
                                  adapter.showEmptyState();
                              }
                          } else {
                              // A retry reloads with fromSwipe false, so a repeat network failure
                              // raises no toast.
                              adapter.showFailedState(v -> retryAfterFailure(page, v));
                              PopTip.show(R.drawable.ic_info, apiResult.getMsg());
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          binding.swipeRefreshLayout.setRefreshing(false);
                          super.onError(e);
                          adapter.showFailedState(v -> retryAfterError(page, v));
                          // Only swipe-started loads get the network toast; load-more and retries
                          // show just the failed state.
                          if (fromSwipe) {
                              PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                          }
                      }

                      private void retryAfterError(int page, View v) {
                          loadTags(page, false);
                      }

                      private void retryAfterFailure(int page, View v) {
                          loadTags(page, false);
                      }
                  });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_child_list;
    }

    @Override
    public String getPageName() {
        return "关注的话题";
    }
}
