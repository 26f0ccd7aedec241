/*
 * Shows the signed-in user's recent notifications: new followers, and replies and likes on posts
 * and comments. loadEvents asks the server for events from the last seven days, records the fetch
 * time, posts ClearBadge, parses the reply into a UserEvent and hands it to bindEvents. bindEvents
 * rebuilds the adapter list as titled sections. Pull-to-refresh and the retry action of the failed
 * state both call loadEvents again. Tapping a user opens their page; tapping an event opens the
 * post or tree-hole detail it points to.
 */
package xyz.alvomex.wuster.fragments.community;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import list.EventListAdapter;

import home.ClickableItemBinder;
import home.SectionTextItem;

import app.binding.RefreshListBinding2;

import com.google.gson.Gson;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

import logging.LogUtils;

import app.support.AppPrefs;
import app.support.DateUtils;
import app.support.ThreadSchedulers;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.bean.UserEvent;
import xyz.alvomex.wuster.event.ClearBadge;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class UserEventFragment extends ChildFragment {
    public RefreshListBinding2 binding;
    public EventListAdapter adapter;

    @Override
    public String getPageName() {
        return "消息页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_child_list;
    }

    @Override
    public void initView() {
        setTitleText("我的消息");
        binding = RefreshListBinding2.bind(getView());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new EventListAdapter();
        binding.recyclerView.setAdapter(adapter);

        binding.swipeRefreshLayout.setOnRefreshListener(() -> loadEvents());

        adapter.userBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<User>() {
            @Override
            public void onClick2(View view, User item, int position) {
                UserPageFragment.newInstance(item.getId())
                        .show2(fragmentManagerForUserPage(UserEventFragment.this));
            }
        });
        adapter.eventBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<UserEvent.EventItem>() {
            @Override
            public void onClick2(View view, UserEvent.EventItem item, int position) {
                LogUtils.log(item);
                // Item type 0 opens a post detail and type 1 a tree-hole detail, both keyed by the
                // content id; any other type is ignored.
                switch (item.getItemType()) {
                    case 0:
                        PostDetailFragment.newInstance(item.getContentId())
                                .show2(fragmentManagerForPostDetail(UserEventFragment.this));
                        break;
                    case 1:
                        TreeHoleDetailFragment.newInstance(item.getContentId())
                                .show2(fragmentManagerForTreeHole(UserEventFragment.this));
                        break;
                }
            }
        });
        loadEvents();
    }

    @Override
    public boolean isPaddingSkipped() {
        addHeaderPadding(adapter);
        return true;
    }

    public final void loadEvents() {
        // Shows the adapter's loading state before the request; the swipe spinner is reset in both
        // the result path and the error path.
        adapter.showLoadingState();

        RxHttp.postForm("user/getEvents")
                .add(
                        "lastEventTime",
                        DateUtils.formatMillis(System.currentTimeMillis() - 7 * 86400000, DateUtils.dateFormat)
                )
                .asResult(null)
                .compose(ThreadSchedulers.getTransformer())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) {
                        LogUtils.log(result.getResult());
                        getBinding(UserEventFragment.this).swipeRefreshLayout.setRefreshing(false);
                        getAdapter(UserEventFragment.this).stopRefreshing();
                        if (result.isSuccessful()) {
                            // On success the current time is saved as the last event time and a
                            // ClearBadge event is posted, both before the data is parsed.
                            AppPrefs.setLastEventTime(DateUtils.nowDateTime());
                            App.eventBus().post(new ClearBadge());
                            UserEvent events =
                                    new Gson().fromJson(
                                            result.getDataString(),
                                            UserEvent.class
                                    );
                            // A null parse or a false haveNew shows the empty state. bindEvents is
                            // still called afterwards and returns at once on null.
                            if (events == null || !events.haveNew()) {
                                getAdapter(UserEventFragment.this).showEmptyState();
                            }
                            showEvents(UserEventFragment.this, events);
                        } else {
                            // A server refusal and a transport error both end in a failed state
                            // whose action calls loadEvents again.
                            getAdapter(UserEventFragment.this).showFailedState((view) -> {
                                reloadEventsOf(UserEventFragment.this);
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                        getBinding(UserEventFragment.this).swipeRefreshLayout.setRefreshing(false);
                        getAdapter(UserEventFragment.this).showFailedState((view) -> {
                            reloadEventsOf(UserEventFragment.this);
                        });
                    }
                });
    }

    /**
     * Rebuilds from scratch. The old items are cleared, then each non-empty list is added after
     * its section title, in a fixed order: new followers, post replies, post likes, comment
     * replies, comment likes. For example, with two post likes and every other list empty, the
     * adapter ends with three entries: one title and two likes.
     */
    public final void bindEvents(UserEvent events) {
        if (events == null) {
            return;
        }
        adapter.getData().clear();
        if (events.getNewFansList().size() != 0) {
            adapter.addData(new SectionTextItem("新的关注"));
            adapter.addData(events.getNewFansList());
        }
        if (events.getRepliedPostList().size() != 0) {
            adapter.addData(new SectionTextItem("帖子回复"));
            adapter.addData(events.getRepliedPostList());
        }
        if (events.getLikedPostList().size() != 0) {
            adapter.addData(new SectionTextItem("帖子点赞"));
            adapter.addData(events.getLikedPostList());
        }
        if (events.getRepliedCommentList().size() != 0) {
            adapter.addData(new SectionTextItem("评论回复"));
            adapter.addData(events.getRepliedCommentList());
        }
        if (events.getLikedCommentList().size() != 0) {
            adapter.addData(new SectionTextItem("评论点赞"));
            adapter.addData(events.getLikedCommentList());
        }
    }

    /**
     * Static accessors give the anonymous observers and binder listeners an explicit instance
     * through which to reach this fragment's binding, adapter and methods.
     */
    public static RefreshListBinding2 getBinding(UserEventFragment inst) {
        return inst.binding;
    }

    public static EventListAdapter getAdapter(UserEventFragment inst) {
        return inst.adapter;
    }

    public static void showEvents(UserEventFragment inst, UserEvent events) {
        inst.bindEvents(events);
    }

    public static FragmentManager fragmentManagerForUserPage(
            UserEventFragment inst) {
        return inst.getFragmentManager();
    }

    public static FragmentManager fragmentManagerForPostDetail(
            UserEventFragment inst) {
        return inst.getFragmentManager();
    }

    public static FragmentManager fragmentManagerForTreeHole(
            UserEventFragment inst) {
        return inst.getFragmentManager();
    }

    public static void reloadEventsOf(UserEventFragment fragment) {
        fragment.loadEvents();
    }

    public static UserEventFragment newInstance() {
        Bundle args = new Bundle();
        UserEventFragment fragment = new UserEventFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
