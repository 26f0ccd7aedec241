package xyz.alvomex.wuster.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import action.FollowAction;
import action.LikeAction;

import app.binding.BarDetailBinding;

import disposables.Disposable;

import http.HttpClient;

import lifecycle.AndroidLifecycle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import list.CommonPostClickListener;
import list.GsonProvider;
import list.HomeListAdapter;

import logging.Logger;

import home.PostItem;

import schedulers.MainSchedulers;

import app.support.ApiUtils;
import app.support.DateUtils;
import app.support.ThreadSchedulers;
import app.support.StatusBarUtils;

import toast.ToastUtils;

import app.ui.AppBarStateChangeListener;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.Tag;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.fragments.community.PostDetailFragment;
import xyz.alvomex.wuster.fragments.community.PostInputFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

/**
 * 话题详情页面
 * 用于展示话题页面，可以发帖，关注，查阅帖子
 * <p>
 * 展示话题标签的信息和帖子列表
 */
public class TagFragment extends ChildFragment {

  public HomeListAdapter adapter;
  public int page = 1;
  public BarDetailBinding binding;
  public String tagName;
  public Tag tag = null;
  public String latestTime = DateUtils.nowDateTime();

  @Override
  public int getToolbarStyle() {
    return 749;
  }

  /**
   * 滚动到顶部
   */
  private void scrollToTop(View ignored) {
    binding.postList.smoothScrollToPosition(0);
  }

  private void onNavigationClick(View ignored) {
    getFragmentManager().Z0();
  }

  private void loadNextPage() {
    // This asks for one page past the last page that loaded successfully.
    loadPage(page + 1,false);
  }


  private void onRefresh() {
    loadPage(1,true);
  }

  private void onBackClick(View v) {
    getFragmentManager().Z0();
  }

  private void onFollowClick(View v) {
    toggleFollow();
  }

  private void onBarFollowClick(View v) {
    toggleFollow();
  }

  private void onPostClick(View v) {
    // The input is prefilled with "#name#" so the new post carries this tag.
    PostInputFragment.newInstanceWithArgs("#" + tagName + "#",
      "TagFragment").show(getFragmentManager());
  }
  /**
   * The name is stored under "tagName", the key initView reads back.
   */
  public static TagFragment newInstance(String tagName) {
    Bundle args = new Bundle();
    args.putString("tagName", tagName);
    TagFragment fragment = new TagFragment();
    fragment.D1(args);
    return fragment;
  }

  /**
   * Only the name is kept, and the full tag info is fetched again by loadTagInfo.
   */
  public static TagFragment newInstance(Tag tag) {
    return newInstance(tag.getName());

  }

  /**
   * 更新关注按钮状态
   * @param isFollowing 是否关注
   */
  public final void updateFollowState(boolean isFollowing) {
    // 更新顶部关注按钮
    binding.barFollowButton.setText(isFollowing ? "已关注" : "关注");
    binding.barFollowButton.setBackgroundResource(isFollowing ? R.drawable.bg_round_rect_border_white :
      R.drawable.round_rect_50p);

    // 更新中间关注按钮
    binding.followButton.setText(isFollowing ? "已关注" : "关注");
    binding.followButton.setBackgroundResource(isFollowing ? R.drawable.bg_round_rect_border_white :
      R.drawable.round_rect_50p);
    binding.followButton.setTextColor(O().getColor(isFollowing ? R.color.white : R.color.colorPrimary));
    binding.barFollowButton.setTextColor(O().getColor(isFollowing ? R.color.white : R.color.colorPrimary));
  }

  @SuppressLint("SetTextI18n")
  public final void bindTag(Tag tag) {
    // 绑定到页面
    this.tag = tag;

    // 更新顶部信息
    binding.barInfoText.setText(tag.getCount() + "发帖 " + tag.getFansCount() + "关注");

    // 更新中间信息卡片
    binding.postCountText.setText(String.valueOf(tag.getCount()));
    binding.fansCountText.setText(String.valueOf(tag.getFansCount()));

    // 更新图标 - 使用标签名称的第一个字作为图标
    String tagInitial = tag.getName().substring(0, 1);
    binding.tagIconText.setText(tagInitial);

    // 更新标签名称（显示在多个位置）
    binding.tagNameText.setText(tag.getName());
    binding.barTagNameText.setText(tag.getName());

    // 更新热度分数
    binding.trendScoreText.setText(tag.getTrendScore() + "热度");

    // 更新关注状态
    updateFollowState(tag.isFollowing());

  }

  /**
   * 切换 关注和取关按钮
   * 1. 调用接口，更新关注状态
   * 2. 更新页面显示
   */
  public final void toggleFollow() {
    // Clicks are ignored until loadTagInfo has bound a tag, because the request needs its id and
    // current follow state.
    if (tag == null) {
      return;
    }
    HttpClient.request("https://api.campus.example/community/follow")
      .add("followId", tag.getId())
      .add("type", 1)
      .add("isFollowing", tag.isFollowing() ? 1 : 0)
      .execute(null)
      .l(ThreadSchedulers.getTransformer())
      .K(AndroidLifecycle.bind(this))
      .d(new LoadingObserver<APIResult>(null) {
        @Override
        public void onSubscribe(Disposable d) {
          super.onSubscribe(d);
          // Both buttons stay disabled while the request runs, so a second tap cannot send another
          // toggle with the old isFollowing value.
          binding.barFollowButton.setEnabled(false);
          binding.followButton.setEnabled(false);
          binding.barFollowButton.setText("...");
          binding.followButton.setText("...");

        }

        @Override
        public void handleResult(APIResult result) throws Throwable {
          if (result.getCode() == 0) {
            // The new state comes from the server's reply, not from flipping the local flag. The
            // fan count then moves by one locally, e.g. 10 fans become 11 on follow and 9 on
            // unfollow, without refetching the tag.
            boolean isFollowing = result.getData().getBoolean("isFollowing");
            // 粉丝数计算 如果现在关注 则加1 反之减一
            tag.setFansCount(tag.getFansCount() + (isFollowing ? 1 : -1));
            tag.setFollowing(isFollowing);

          } else {
            ToastUtils.make(R.drawable.ic_info, result.getMsg()).showFor(2000L);
          }
        }

        @Override
        public void onComplete() {
          super.onComplete();
          binding.barFollowButton.setEnabled(true);
          binding.followButton.setEnabled(true);
          // bindTag rewrites the button labels that onSubscribe replaced with "...", also when the
          // reply code was not 0 and the tag was left unchanged.
          bindTag(tag);
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
          ToastUtils.make(R.drawable.ic_info, "操作失败，请稍候再试:(").showFor(2000L);
        }
      });
  }


  public final void loadPage(int page,boolean fromSwipe) {

    System.out.println("page = " + page + ", fromSwipe = " + fromSwipe);
    HttpClient.request("https://api.campus.example/community/queryPostList")
      .add("latestTime", latestTime)
      .add("tag", tagName)
      .add("page", page)
      .execute(null)
      .l(ThreadSchedulers.getTransformer())
      .K(AndroidLifecycle.bind(this))
      .d(new LoadingObserver<APIResult>(null) {
        @Override
        public void handleResult(APIResult result) throws Throwable {
          if (result.isSuccessful()) {
            String postListStr = result.getData().getString("list");
            List<PostItem> postItems = GsonProvider.getGson().fromJson(postListStr,
              new TypeToken<ArrayList<PostItem>>() {
              }.getType());
            // 如果是刷新的话则清空列表
            if (page == 1) {
              // A successful first page resets the cutoff time and clears the list, so a refresh
              // replaces the posts instead of appending duplicates. Later pages keep using the
              // same cutoff as the first page.
              latestTime = DateUtils.nowDateTime();
              adapter.L().clear();
            }
            // 记录当前页数
            TagFragment.this.page = page;
            adapter.o(postItems);
            // The page number is only advanced after a successful reply, so a failed loadNextPage
            // asks for the same page again. An empty list after appending, e.g. page 1 returning
            // no items, shows the empty state.
            if (adapter.L().size() == 0) {
              adapter.showEmptyState();
            } else {
              adapter.stopRefreshing();
            }
          } else {
            // Retrying reloads the same page number that failed.
            adapter.showFailedState(v -> retryFromFailure(page, v));
            ToastUtils.make(R.drawable.ic_info, result.getMsg()).showFor(2000L);
          }
        }

        @Override
        public void onComplete() {
          super.onComplete();
          // The refresh spinner is stopped once the request completes.
          binding.refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Throwable e) {
          System.out.println("TeamFragment.onError");
          super.onError(e);
          adapter.showFailedState(v -> retryFromError(page, v));
          // The failed state is shown either way, but the network toast only appears for a
          // pull-to-refresh.
          if (fromSwipe) {
            ToastUtils.make(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)").showFor(2000L);
          }
        }


        private void retryFromFailure(int page, View v) {
          loadPage(page,false);
        }

        private void retryFromError(int page, View v) {
          // 重新加载
          loadPage(page,false);
        }
      });
  }

  /**
   * 获取话题信息
   */
  public final void loadTagInfo(String tagName) {
    System.out.println("TagFragment.getTagInfo tag=" + tagName);
    adapter.showLoadingState();
    HttpClient.request("https://api.campus.example/community/getTagInfo").add("tagName", tagName)
      .execute(null)
      .D(MainSchedulers.mainThread())
      .K(AndroidLifecycle.bind(this))
      .d(new LoadingObserver<APIResult>(null) {
        @Override
        public void onCancel() {
          // handleResult and onError also call onCancel, so every path that fails to load the tag
          // info ends here.
          TagFragment.this.getFragmentManager().Z0();
        }

        @Override
        public void handleResult(APIResult result) {
          if (result.isSuccessful()) {
            String tagStr = result.getDataString();
            Tag tag = new Gson().fromJson(tagStr, Tag.class);
            bindTag(tag);
          } else {
            ToastUtils.make(R.drawable.ic_info, result.getMsg()).showFor(2000L);
            onCancel();
          }
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
          ToastUtils.make(R.drawable.ic_info, "获取话题信息失败，请检查网络").showFor(2000L);
          onCancel();
        }
      });

  }

  /**
   * 设置AppBar状态监听
   */
  public final void setupAppBarListener() {
    binding.appBarLayout.d(new AppBarStateChangeListener() {
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, State state) {
        // Intermediate states leave the top bar as it was.
        if (state == State.EXPANDED) {
          // 展开状态 - 隐藏顶部栏
          binding.topLayout.setVisibility(View.GONE);
        } else if (state == State.COLLAPSED) {
          // 折叠状态 - 显示顶部栏
          binding.topLayout.setVisibility(View.VISIBLE);
        }
      }
    });
  }


  @Override
  public void initView() {

    // Without arguments nothing below runs, including the initial loads.
    if (q() == null) {
      return;
    }
    tagName = q().getString("tagName");
    registerEventBus();
    binding = BarDetailBinding.bind(Z());
    // 状态栏间距
    CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams();
    // This moves the toolbar down by the status bar height so it is not drawn under the status
    // bar.
    lp.topMargin = StatusBarUtils.getStatusBarHeight(Y1());
    binding.postList.setLayoutManager(new LinearLayoutManager(x1()));
    binding.postList.setAdapter(adapter = new HomeListAdapter());
    
    // 设置AppBar状态监听
    setupAppBarListener();
    binding.toolbar.setOnClickListener(this::scrollToTop);

    binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);

    adapter.W()
      .A(this::loadNextPage);
    adapter.W()
      .y(false);


    binding.refreshLayout.setOnRefreshListener(this::onRefresh);
    adapter.webPostBinder.setListener(new CommonPostClickListener(this.getFragmentManager()) {

      @Override
      public void onTagClick(View v, PostItem item, String tag) {
        // Tapping the tag this page already shows does nothing instead of opening the same tag
        // again.
        if (tag.equals(tagName)) {
          // 话题相同 则不跳转
          return;
        }
        Logger.log("onTopicClick");
        super.onTagClick(v, item, tag);
      }

      @Override
      public void onItemClick(View v, PostItem info) {
        PostDetailFragment.newInstance(info.getId(),true).show(TagFragment.this.getFragmentManager());
      }

      @Override
      public void onAvatarClick(View v, PostItem post) {
        ApiUtils.toggleLike((LikeButton) v, post, new ApiUtils.LikeListener() {
          @Override
          public void onItemLiked(LikeAction item) {
            adapter.L().set(adapter.L().indexOf(post), item);
          }
        });
      }

      @Override
      public void onLikeClick(View v, PostItem model) {

        if (!(v instanceof LikeButton)) {
          return;
        }

        ApiUtils.toggleLikeItem((LikeButton) v, model,
          new ApiUtils.LikeListener() {
            @Override
            public void onLikeToggled(FollowAction item) {
              adapter.L().set(adapter.L().indexOf(model), item);
            }
          });
      }
    });
    // loadTagInfo uses the adapter, so it must run after the adapter is created above.
    loadTagInfo(tagName);
    loadPage(1,false);


    // 按钮点击监听
    binding.backButton.setOnClickListener(this::onBackClick);

    binding.followButton.setOnClickListener(this::onFollowClick);
    binding.barFollowButton.setOnClickListener(this::onBarFollowClick);
    binding.postButton.setOnClickListener(this::onPostClick);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChange(PostChange event) {
    System.out.println("PostFragment.onChange");
    Logger.log(event);
    // Only events tagged with "TagFragment", the source string passed to PostInputFragment in
    // onPostClick, change this list.
    if (!event.getTag().equals("TagFragment")) {
      return;
    }

    switch (event.getType()) {
      case 459:
        // 插入到帖子列表开头并滚动过去
        int index = adapter.indexOfItemClass(PostItem.class);
        adapter.m(index, event.getData());
        binding.postList.smoothScrollToPosition(index + adapter.S());

        break;
      case 741:
        // 从列表中移除
        adapter.o0(event.getData());
        break;
      case 607:
        // 替换列表中的对应帖子
        adapter.t0(adapter.L().indexOf(event.getData()), event.getData());
        break;
    }
  }

  @Override
  public String getPageName() {
    return "话题详情";
  }

  @Override
  public boolean isPaddingSkipped() {
    // Every call also adds header padding to the adapter, so the adapter must already exist.
    addHeaderPadding(adapter);
    return true;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_tag;
  }

}
