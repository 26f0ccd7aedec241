/*
 * Shows one topic tag: its header card, a follow toggle and a paged list of the tag's posts.
 * initView must run first, because it reads the tag name from the arguments, creates the binding
 * and the adapter that every other method uses, and then starts the tag-info request and the first
 * page request side by side. The fields page, latestTime and tag are shared across the request
 * callbacks, so pagination and following only advance after a successful reply. Posts published
 * from this screen come back through the event bus and are merged into the list without a reload.
 */
package xyz.alvomex.wuster.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import action.FollowAction;
import action.LikeAction;

import app.binding.BarDetailBinding;

import rxhttp.RxHttp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import list.CommonPostClickListener;
import list.BaseListFragment;
import list.HomeListAdapter;

import logging.LogUtils;

import home.PostItem;

import app.support.ApiUtils;
import app.support.DateUtils;
import app.support.ThreadSchedulers;
import app.support.StatusBarUtils;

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
  /**
   * Last page that loaded successfully. It changes only in loadPage's success branch, so
   * loadNextPage after a failure asks for the same next page again.
   */
  public int page = 1;
  public BarDetailBinding binding;
  public String tagName;
  public Tag tag = null;
  /**
   * Time cutoff sent with pages after the first, so every later page is read against the same
   * moment as page 1. It is replaced only when page 1 succeeds.
   */
  public String latestTime = DateUtils.nowDateTime();

  @Override
  public int getToolbarStyle() {
    return 749;
  }

  /**
   * 滚动到顶部
   */
  private void scrollToTop(View ignored) {
    binding.recyclerView.smoothScrollToPosition(0);
  }

  private void onNavigationClick(View ignored) {
    getFragmentManager().popBackStack();
  }

  private void loadNextPage() {
    loadPage(page + 1,false);
  }


  private void onRefresh() {
    loadPage(1,true);
  }

  private void onBackClick(View v) {
    getFragmentManager().popBackStack();
  }

  private void onFollowClick(View v) {
    toggleFollow();
  }

  private void onBarFollowClick(View v) {
    toggleFollow();
  }

  private void onPostClick(View v) {
    PostInputFragment.newInstanceWithArgs("#" + tagName + "#",
      "TagFragment").show2(getFragmentManager());
  }
  /**
   * The tag name is the only argument stored. initView reads it back and fetches everything else
   * from the server.
   */
  public static TagFragment newInstance(String tagName) {
    Bundle args = new Bundle();
    args.putString("tagName", tagName);
    TagFragment fragment = new TagFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Only the name is kept, so any counts or follow state already in the given Tag are fetched
   * again.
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
    binding.btnBarFollow.setText(isFollowing ? "已关注" : "关注");
    // Both follow buttons get the same text, background and colour, so the top bar and the card
    // always agree.
    binding.btnBarFollow.setBackgroundResource(isFollowing ? R.drawable.bg_round_rect_border_white :
      R.drawable.round_rect_50p);

    // 更新中间关注按钮
    binding.btnFollow.setText(isFollowing ? "已关注" : "关注");
    binding.btnFollow.setBackgroundResource(isFollowing ? R.drawable.bg_round_rect_border_white :
      R.drawable.round_rect_50p);
    binding.btnFollow.setTextColor(getResources().getColor(isFollowing ? R.color.white : R.color.colorPrimary));
    binding.btnBarFollow.setTextColor(getResources().getColor(isFollowing ? R.color.white : R.color.colorPrimary));
  }

  @SuppressLint("SetTextI18n")
  public final void bindTag(Tag tag) {
    // 绑定到页面
    this.tag = tag;

    // 更新顶部信息
    binding.tvBarInfo.setText(tag.getCount() + "发帖 " + tag.getFansCount() + "关注");

    // 更新中间信息卡片
    binding.tvPostCount.setText(String.valueOf(tag.getCount()));
    binding.tvFansCount.setText(String.valueOf(tag.getFansCount()));

    // 更新图标 - 使用标签名称的第一个字作为图标
    String tagInitial = tag.getName().substring(0, 1);
    // Requires a non-empty tag name; substring(0, 1) throws StringIndexOutOfBoundsException on "".
    binding.tvTagIcon.setText(tagInitial);

    // 更新标签名称（显示在多个位置）
    binding.tvTagName.setText(tag.getName());
    binding.tvBarTagName.setText(tag.getName());

    // 更新热度分数
    binding.tvTrendScore.setText(tag.getTrendScore() + "热度");

    // 更新关注状态
    updateFollowState(tag.isFollowing());

  }

  /**
   * 切换 关注和取关按钮
   * 1. 调用接口，更新关注状态
   * 2. 更新页面显示
   */
  public final void toggleFollow() {
    // The tag is null until loadTagInfo succeeds, so taps made before then are ignored.
    if (tag == null) {
      return;
    }
    RxHttp.postForm("https://api.campus.example/community/follow")
      .add("followId", tag.getId())
      .add("type", 1)
      .add("isFollowing", tag.isFollowing() ? 1 : 0)
      .asResult(null)
      .compose(ThreadSchedulers.getTransformer())
      .to(RxLife.to(this))
      .subscribe(new LoadingObserver<APIResult>(null) {
        @Override
        public void onSubscribe(Disposable d) {
          super.onSubscribe(d);
          // Both buttons stay disabled while the request runs, so a second tap cannot send a
          // duplicate toggle. onComplete and onError enable them again.
          binding.btnBarFollow.setEnabled(false);
          binding.btnFollow.setEnabled(false);
          binding.btnBarFollow.setText("...");
          binding.btnFollow.setText("...");

        }

        @Override
        public void handleResult(APIResult result) throws Throwable {
          if (result.getCode() == 0) {
            boolean isFollowing = result.getData().getBoolean("isFollowing");
            // 粉丝数计算 如果现在关注 则加1 反之减一
            tag.setFansCount(tag.getFansCount() + (isFollowing ? 1 : -1));
            tag.setFollowing(isFollowing);

          } else {
            PopTip.show(R.drawable.ic_info, result.getMsg()).autoDismiss(2000L);
          }
        }

        @Override
        public void onComplete() {
          super.onComplete();
          binding.btnBarFollow.setEnabled(true);
          binding.btnFollow.setEnabled(true);
          // bindTag rewrites the button labels that onSubscribe replaced with "...", also when the
          // reply code was not 0 and the tag was left unchanged.
          bindTag(tag);
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
          binding.btnBarFollow.setEnabled(true);
          binding.btnFollow.setEnabled(true);
          // Restores the real labels from the unchanged tag, because onSubscribe left "..." on
          // both buttons.
          bindTag(tag);
          PopTip.show(R.drawable.ic_info, "操作失败，请稍候再试:(").autoDismiss(2000L);
        }
      });
  }


  public final void loadPage(int page,boolean fromSwipe) {

    System.out.println("page = " + page + ", fromSwipe = " + fromSwipe);
    // Example: a refresh takes the current time as the new cutoff, while page 3 reuses the cutoff
    // saved when page 1 last loaded.
    String cutoff = page == 1 ? DateUtils.nowDateTime() : latestTime;
    RxHttp.postForm("https://api.campus.example/community/queryPostList")
      .add("latestTime", cutoff)
      .add("tag", tagName)
      .add("page", page)
      .asResult(null)
      .compose(ThreadSchedulers.getTransformer())
      .to(RxLife.to(this))
      .subscribe(new LoadingObserver<APIResult>(null) {
        @Override
        public void handleResult(APIResult result) throws Throwable {
          if (result.isSuccessful()) {
            String postListStr = result.getData().getString("list");
            List<PostItem> postItems = BaseListFragment.getGson().fromJson(postListStr,
              new TypeToken<ArrayList<PostItem>>() {
              }.getType());
            // 如果是刷新的话则清空列表
            if (page == 1) {
              latestTime = cutoff;
              adapter.getData().clear();
            }
            // 记录当前页数
            TagFragment.this.page = page;
            adapter.addData(postItems);
            // Checks the whole list, not just this batch, so an empty later page on a non-empty
            // list does not show the empty state.
            if (adapter.getData().size() == 0) {
              adapter.showEmptyState();
            } else {
              adapter.stopRefreshing();
            }
          } else {
            // The retry button reloads the same page with fromSwipe false.
            adapter.showFailedState(v -> retryFromFailure(page, v));
            PopTip.show(R.drawable.ic_info, result.getMsg()).autoDismiss(2000L);
          }
        }

        @Override
        public void onComplete() {
          super.onComplete();
          binding.swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Throwable e) {
          System.out.println("TeamFragment.onError");
          super.onError(e);
          binding.swipeRefreshLayout.setRefreshing(false);
          adapter.showFailedState(v -> retryFromError(page, v));
          // The network-error tip appears only for swipe refreshes. Retries and load-more failures
          // show only the failed state in the list.
          if (fromSwipe) {
            PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)").autoDismiss(2000L);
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
    // Unlike the other requests, this one only moves the result to the main thread and does not
    // use ThreadSchedulers.
    RxHttp.postForm("https://api.campus.example/community/getTagInfo").add("tagName", tagName)
      .asResult(null)
      .observeOn(AndroidSchedulers.mainThread())
      .to(RxLife.to(this))
      .subscribe(new LoadingObserver<APIResult>(null) {
        @Override
        public void onCancel() {
          // The screen cannot work without tag info, so any failure closes this fragment.
          TagFragment.this.getFragmentManager().popBackStack();
        }

        @Override
        public void handleResult(APIResult result) {
          if (result.isSuccessful()) {
            // Parsed with a new Gson instance rather than BaseListFragment.getGson(), and bound
            // straight away, which also enables toggleFollow.
            String tagStr = result.getDataString();
            Tag tag = new Gson().fromJson(tagStr, Tag.class);
            bindTag(tag);
          } else {
            PopTip.show(R.drawable.ic_info, result.getMsg()).autoDismiss(2000L);
            onCancel();
          }
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
          PopTip.show(R.drawable.ic_info, "获取话题信息失败，请检查网络").autoDismiss(2000L);
          onCancel();
        }
      });

  }

  /**
   * 设置AppBar状态监听
   */
  public final void setupAppBarListener() {
    binding.appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, State state) {
        // States other than EXPANDED and COLLAPSED leave the top bar as it was.
        if (state == State.EXPANDED) {
          // 展开状态 - 隐藏顶部栏
          binding.layoutTop.setVisibility(View.GONE);
        } else if (state == State.COLLAPSED) {
          // 折叠状态 - 显示顶部栏
          binding.layoutTop.setVisibility(View.VISIBLE);
        }
      }
    });
  }


  @Override
  public void initView() {

    // Without arguments the method stops before the binding exists, so nothing else on this screen
    // can be used.
    if (getArguments() == null) {
      return;
    }
    tagName = getArguments().getString("tagName");
    registerEventBus();
    binding = BarDetailBinding.bind(getView());
    // 状态栏间距
    CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams();
    // Pushes the toolbar below the status bar by that bar's height.
    lp.topMargin = StatusBarUtils.getStatusBarHeight(requireActivity());
    binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    binding.recyclerView.setAdapter(adapter = new HomeListAdapter());
    
    // 设置AppBar状态监听
    setupAppBarListener();
    binding.toolbar.setOnClickListener(this::scrollToTop);

    binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);

    adapter.getLoadMoreModule()
      .setOnLoadMoreListener(this::loadNextPage);
    // Load-more fires only after the list fills the screen, so a short first page does not chain
    // extra requests at once.
    adapter.getLoadMoreModule()
      .setEnableLoadMoreIfNotFullPage(false);


    binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
    adapter.webPostBinder.setListener(new CommonPostClickListener(this.getFragmentManager()) {

      @Override
      public void onTagClick(View v, PostItem item, String tag) {
        // Tapping the tag this screen already shows does nothing, so the same screen is not opened
        // on top of itself.
        if (tag.equals(tagName)) {
          // 话题相同 则不跳转
          return;
        }
        LogUtils.log("onTopicClick");
        super.onTagClick(v, item, tag);
      }

      @Override
      public void onItemClick(View v, PostItem info) {
        PostDetailFragment.newInstance(info.getId(),true).show2(TagFragment.this.getFragmentManager());
      }

      @Override
      public void onAvatarClick(View v, PostItem post) {
        ApiUtils.toggleLike((LikeButton) v, post, new ApiUtils.LikeListener() {
          @Override
          public void onItemLiked(LikeAction item) {
            adapter.getData().set(adapter.getData().indexOf(post), item);
          }
        });
      }

      @Override
      public void onLikeClick(View v, PostItem model) {

        // Views that are not a LikeButton are ignored, because toggleLikeItem needs that type.
        if (!(v instanceof LikeButton)) {
          return;
        }

        ApiUtils.toggleLikeItem((LikeButton) v, model,
          new ApiUtils.LikeListener() {
            @Override
            public void onLikeToggled(FollowAction item) {
              // Puts the item returned by the like call at the position where the tapped post was
              // found in the list.
              adapter.getData().set(adapter.getData().indexOf(model), item);
            }
          });
      }
    });
    // Both requests start together. The list request does not wait for the tag info.
    loadTagInfo(tagName);
    loadPage(1,false);


    // 按钮点击监听
    binding.btnBack.setOnClickListener(this::onBackClick);

    binding.btnFollow.setOnClickListener(this::onFollowClick);
    binding.btnBarFollow.setOnClickListener(this::onBarFollowClick);
    // Opens the post editor with the tag already typed and the source "TagFragment", which
    // onChange filters on.
    binding.btnPost.setOnClickListener(this::onPostClick);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChange(PostChange event) {
    System.out.println("PostFragment.onChange");
    LogUtils.log(event);
    // Only changes tagged "TagFragment" are handled, matching the source onPostClick passes to the
    // editor.
    if (!event.getTag().equals("TagFragment")) {
      return;
    }

    switch (event.getType()) {
      case 459:
        // 插入到帖子列表开头并滚动过去
        int index = adapter.indexOfItemClass(PostItem.class);
        adapter.addData(index, event.getData());
        // Adds the header count because the recycler position counts headers. Example: one header
        // and index 0 gives position 1.
        binding.recyclerView.smoothScrollToPosition(index + adapter.getHeaderLayoutCount());

        break;
      case 741:
        // 从列表中移除
        adapter.remove(event.getData());
        break;
      case 607:
        // 替换列表中的对应帖子
        adapter.setData(adapter.getData().indexOf(event.getData()), event.getData());
        break;
    }
  }

  @Override
  public String getPageName() {
    return "话题详情";
  }

  @Override
  public boolean isPaddingSkipped() {
    // Adds the header padding to the adapter as a side effect, so the adapter must already exist.
    // Returning true tells the caller the padding is already handled here.
    addHeaderPadding(adapter);
    return true;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_tag;
  }

}
