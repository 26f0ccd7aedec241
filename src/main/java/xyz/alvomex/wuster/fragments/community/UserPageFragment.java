/*
 * Shows one user's profile page. It fetches the profile by the userId argument, fills the
 * collapsing header through bindUserInfo, and lists that user's posts in a paged HomeListAdapter.
 * initView must run first, since it creates the binding and adapter that everything else uses, and
 * then starts the async loads. Paging state is held in page and latestTime: page 1 resets
 * latestTime and clears the list, and later pages resend the stored latestTime. EventBus delivers
 * User and PostChange objects on the main thread, and static accessor helpers let anonymous
 * listeners reach the fragment's fields.
 */
package xyz.alvomex.wuster.fragments.community;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.greenrobot.eventbus.ThreadMode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.Subscribe;

import logging.LogUtils;

import rxhttp.RxHttp;

import app.binding.UserProfileBinding;
import action.FollowAction;
import action.LikeAction;
import data.FollowListBean;
import list.BaseListFragment;
import list.CommonPostClickListener;
import list.HomeListAdapter;
import home.PostItem;
import app.support.ApiUtils;
import app.support.DateUtils;
import app.support.ThreadSchedulers;
import app.support.StatusBarUtils;
import app.support.UserHelper;
import app.ui.AppBarStateChangeListener;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.fragments.ImagePreviewFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.fragments.follow.FollowUserFragment;
import xyz.alvomex.wuster.fragments.school.UserInfoFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页
 */
public class UserPageFragment extends ChildFragment {
    /**
     * Created in initView and shared by the header loading state, the post list, load-more paging
     * and PostChange updates.
     */
    public HomeListAdapter adapter;
    /**
     * Read from the arguments in initView, falling back to the signed-in user's id when the key is
     * absent.
     */
    public int userId;
    /**
     * Last requested page whose load left at least one item in the list; loadNextPage asks for
     * page + 1.
     */
    public int page = 1;
    /**
     * Null until the first bindUserInfo call, which is why showFollowList and the collapsed app
     * bar title check it before use.
     */
    public User user;
    /**
     * Sent instead of the current time for every page after the first, so later pages stay
     * anchored to the moment page 1 was loaded.
     */
    public String latestTime = DateUtils.nowDateTime();
    public UserProfileBinding binding;

    /**
     * Runs for each User posted on the bus and also directly after the profile request or a follow
     * toggle returns, always on the main thread. The header layout depends on whether the id
     * matches the signed-in user: your own page gets the edit button, while other pages get the
     * follow button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    private void bindUserInfo(User user) {
        // Stored first so the follow handlers, the app bar title and showFollowList all see the
        // most recently bound profile.
        this.user = user;
        LogUtils.log(user.getAvatar());
        System.out.println("user ===============" + user.getUsername());

        // 判断自己的主页
        if (user.getId() == User.getInstance().getId()) {
            binding.btnFollow.setVisibility(View.GONE);
            binding.btnEdit.setVisibility(View.VISIBLE);
            // Your own page shows no toolbar menu items.
            binding.toolbar.getMenu().clear();
            binding.tvPostCount.setText("我的发贴");
            // The school info entry appears only when your own account is bound.
            binding.tvSchoolUserInfo.setVisibility(user.isBind() ? View.VISIBLE : View.GONE);
            binding.tvUnknownUserTip.setVisibility(View.GONE);

        } else {
            binding.tvSchoolUserInfo.setVisibility(View.GONE);
            binding.btnEdit.setVisibility(View.GONE);
            binding.btnFollow.setVisibility(View.VISIBLE);
            binding.btnFollow.setLiked(user.isFollowing());
            binding.btnFollow.setText(user.isFollowing() ? "已关注" : "加关注");
            // Replaces the listener installed in initView, so once another user's profile is
            // bound, follow taps go through handleLikeClick.
            binding.btnFollow.setOnLikeListener(new LikeButton.OnLikeListener() {
                @Override
                public void onLiked(LikeButton likeButton) {
                    handleLikeClick(likeButton);
                }

                @Override
                public void onUnliked(LikeButton likeButton) {
                    handleLikeClick(likeButton);
                }
            });

            // The tip is shown only when the viewed user is not bound.
            binding.tvUnknownUserTip.setVisibility(user.isBind() ? View.GONE : View.VISIBLE);
        }

        // Only users that are not normal users get the rank badge, which opens the certified-admin
        // dialog.
        binding.tvRank.setVisibility(user.isNormalUser() ? View.GONE : View.VISIBLE);
        binding.tvFollowCount.setText(String.valueOf(user.getFollowCount()));
        binding.tvUsername.setText("@" + user.getUsername());
        binding.tvFansCount.setText(String.valueOf(user.getFansCount()));
        // The level label is "Lv." followed by the index UserHelper derives from the point total.
        binding.tvLevel.setText("Lv." + UserHelper.levelIndex(user.getPoints()));
        binding.tvConstellation.setText(DateUtils.zodiacOf(user.getBirthday()));

        // Both the large header avatar and the small toolbar avatar that appears when the bar
        // collapses get the same image.
        UserHelper.loadUserAvatar(user, binding.ivAvatar);
        UserHelper.loadUserAvatar(user, binding.ivBarAvatar);

        binding.tvNickname.setText(user.getNickname());
        binding.tvCollege.setText(user.getCollege());
        binding.tvCollege.setVisibility(TextUtils.isEmpty(user.getCollege()) ? View.GONE : View.VISIBLE);
        binding.tvCollege.setVisibility(TextUtils.isEmpty(user.getCollege()) ? View.GONE : View.VISIBLE);
        // The gender label comes from a string resource, followed by the age in years computed
        // from the birthday.
        binding.tvGender.setText(getString(UserHelper.genderName(user.getGender())) + " "
                + DateUtils.yearsSince(user.getBirthday()) + "岁");

        // 设置图片点击事件
        binding.ivAvatar.setOnClickListener(v -> onAvatarClick(user, v));
    }

    /**
     * 点击头像
     *
     * @param user user
     * @param v    视图
     */
    private void onAvatarClick(User user, View v) {
        // 判断自己的主页
        if (user.getId() == User.getInstance().getId()) {
            // The menu is shown only on your own page. Choosing the first item opens the profile
            // editor, and any other choice opens the full-size avatar.
            BottomMenu.show(new String[]{"修改头像", "查看大图"}, (dialog, text, which) -> {
                if (which == 0)
                    UserEditFragment.newInstance().show2(getFragmentManager());
                else ImagePreviewFragment.newSingleInstance(user.getAvatar()).show2(getFragmentManager());
                return false;
            });
        } else {
            // On another user's page, tapping the avatar only opens the preview.
            ImagePreviewFragment.newSingleInstance(user.getAvatar()).show2(getFragmentManager());
        }
    }

    /**
     * 点击关注按钮
     *
     * @param likeButton 点赞按钮
     */
    public final void handleLikeClick(LikeButton likeButton) {
        // The toggle request is tied to the fragment lifecycle through RxLife. On success, the
        // header is rebound with the returned value. On failure, the button is enabled again so
        // the user can tap once more.
        UserHelper.toggleFollow(likeButton, user)
                .to(RxLife.to(this))
                .subscribe(data -> bindUserInfo((User) data), throwable -> {
                    likeButton.setEnabled(true);
                });
    }

    /**
     * The id travels in the arguments Bundle, and initView reads it back under the same key.
     */
    public static UserPageFragment newInstance(int userId) {
        UserPageFragment fragment = new UserPageFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "用户信息";
    }

    @Override
    public int getToolbarStyle() {
        return 748;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_page;
    }

    @Override
    public void initView() {
        // Without arguments, setup stops here, so the bus is not registered and the binding and
        // adapter stay null.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        userId = bundle.getInt("userId", User.getInstance().getId());
        // Registered before the loads start, so User and PostChange events posted afterwards reach
        // this fragment.
        registerEventBus();
        binding = UserProfileBinding.bind(getView());

        // 设置 toolbar 顶部边距
        CollapsingToolbarLayout.LayoutParams toolbarLayoutParams = (CollapsingToolbarLayout.LayoutParams) binding.toolbar.getLayoutParams();
        // Pushes the toolbar below the status bar, whose height is measured at runtime.
        toolbarLayoutParams.topMargin = StatusBarUtils.getStatusBarHeight(getAppActivity());
        // 设置 recyclerView
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter must exist before loadUserInfo and loadPosts, because both call
        // showLoadingState on it.
        binding.recyclerView.setAdapter(adapter = new HomeListAdapter());

        setupAppBarListener();
        // 点击toolbar回到顶部
        binding.toolbar.setOnClickListener(this::scrollToTop);
        // 返回
        binding.toolbar.setNavigationOnClickListener(this::navigateBack);
        // Reaching the end of the list triggers loadNextPage, which requests page + 1.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);

        adapter.webPostBinder.setListener(new CommonPostClickListener(
                getFragmentManager()) {
            @Override
            public void onItemClick(View view, PostItem post) {
                // Tapping a post opens its detail page for that post id.
                PostDetailFragment.newInstance(post.getId(), true)
                        .show2(fragmentManagerOf(UserPageFragment.this));
            }

            @Override
            public void onAvatarClick(View view, PostItem post) {
                // The handler is named for the avatar, but it calls ApiUtils.toggleLike on the
                // tapped view and then swaps the returned data into the post's current list
                // position.
                ApiUtils.toggleLike((LikeButton) view, post, new ApiUtils.LikeListener() {
                    @Override
                    public void onItemLiked(LikeAction data) {
                        adapterOf(UserPageFragment.this).getData().set(adapterOf(UserPageFragment.this).getData().indexOf(post), data);
                    }
                });
            }

            @Override
            public void onLikeClick(View view, PostItem post) {
                // The like request is sent only when the tapped view is a LikeButton, and the
                // result replaces the post at its index.
                if (view instanceof LikeButton)
                    ApiUtils.toggleLikeItem((LikeButton) view, post, new ApiUtils.LikeListener() {
                        @Override
                        public void onLikeToggled(FollowAction data) {
                            adapterOf(UserPageFragment.this).getData()
                                    .set(adapterOf(UserPageFragment.this).getData().indexOf(post), data);
                        }
                    });
            }

            // The more button has no action on this page.
            @Override
            public void onMoreClick(View view, PostItem post) {
            }
        });

        binding.tvSchoolUserInfo.setOnClickListener(this::openUserInfo);
        loadUserInfo();

        // Your own page loads posts whenever the shared current-user LiveData emits, and each
        // emission also rebinds the header. Another user's posts are requested once, right away.
        if (userId == User.getInstance().getId()) {
            User.getLiveDataInstance().observe(this, this::onCurrentUserUpdated);
        } else {
            loadPosts(1, false);
        }
        // 编辑资料
        binding.btnEdit.setOnClickListener(this::openEditProfile);
        // 设置关注监听器
        binding.btnFollow.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                onUnliked(likeButton);
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                UserHelper.toggleFollow(likeButton, user)
                        .to(RxLife.to(UserPageFragment.this))
                        .subscribe(this::onFollowed, throwable -> {
                            likeButton.setEnabled(true);
                        });
            }

            private void onFollowed(FollowListBean data) throws Throwable {

                user.setFollowing(true);
                bindUserInfo((User) data);
            }
        });
        // The count numbers and their buttons open the same lists, with type 0 for following and
        // type 1 for fans.
        binding.btnFollowCount.setOnClickListener(this::showFollowingList);
        // 跳转关注 粉丝页
        binding.tvFollowCount.setOnClickListener(this::showFollowingList2);
        binding.tvFansCount.setOnClickListener(this::showFanList);
        binding.btnFansCount.setOnClickListener(this::showFanList2);
        // 认证管理员
        binding.tvRank.setOnClickListener(v -> showCertifiedInfo(v));
        binding.tvLevel.setOnClickListener(this::openLevelPage);
    }

    /**
     * When the bar is fully expanded, the small avatar and title are hidden and the dark status
     * bar flag is set to true. When it is fully collapsed, they are shown with the nickname (once
     * a user is loaded) and the flag is set to false. Other states change nothing.
     */
    public final void setupAppBarListener() {
        // appBar滑动状态监听
        binding.appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    bindingOf(UserPageFragment.this).ivBarAvatar.setVisibility(View.GONE);
                    bindingOf(UserPageFragment.this).tvBarTitle.setText("");
                    StatusBarUtils.setStatusBarDarkTheme(activityOf(UserPageFragment.this), true);
                } else if (state == State.COLLAPSED) {
                    bindingOf(UserPageFragment.this).ivBarAvatar.setVisibility(View.VISIBLE);
                    if (userOf(UserPageFragment.this) != null)
                        bindingOf(UserPageFragment.this).tvBarTitle.setText(userOf(UserPageFragment.this).getNickname());
                    StatusBarUtils.setStatusBarDarkTheme(hostActivityOf(UserPageFragment.this), false);
                }
            }
        });
    }

    /**
     * Keeps the post list in sync with changes posted on the bus. The type code picks one action:
     * remove the item, replace it at its current index, or insert it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange change) {
        System.out.println("PostFragment.onChange");
        switch (change.getType()) {
            case 741:
                adapter.remove(change.getData());
                break;
            case 607:
                adapterOf(this).setData(adapterOf(this).getData().indexOf(change.getData()),
                        change.getData());
                break;
            case 459:
                // A new post is inserted at the index the adapter reports for the PostItem class.
                // The scroll target adds the header count, so with one header and index 0 it
                // scrolls to position 1.
                int i = adapterOf(this).indexOfItemClass(PostItem.class);
                adapterOf(this).addData(i, change.getData());
                binding.recyclerView.smoothScrollToPosition(i +
                        adapterOf(this).getHeaderLayoutCount());
                break;
        }
    }

    /**
     * These static accessors give the anonymous listener classes below access to the fragment's
     * fields.
     */
    public static HomeListAdapter adapterOf(UserPageFragment fragment) {
        return fragment.adapter;
    }

    public static User userOf(UserPageFragment fragment) {
        return fragment.user;
    }

    public static AppCompatActivity activityOf(UserPageFragment fragment) {
        return fragment.getAppActivity();
    }

    public static AppCompatActivity hostActivityOf(UserPageFragment fragment) {
        return fragment.getAppActivity();
    }

    public static UserProfileBinding bindingOf(UserPageFragment fragment) {
        return fragment.binding;
    }

    public static void bindUserInfoOf(UserPageFragment fragment, User user) {
        fragment.bindUserInfo(user);
    }

    /**
     * 给列表添加头部间距
     *
     * @return true
     */
    @Override
    public boolean isPaddingSkipped() {
        // Adds the header padding to the adapter as a side effect, then reports true.
        addHeaderPadding(adapter);
        return true;
    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo() {
        // The result is observed on the main thread. A successful reply is parsed from its data
        // string into a User and bound. A failed reply shows the server message and leaves the
        // page. A network error shows a toast, then also leaves the page.
        adapter.showLoadingState();
        RxHttp
                .postForm("https://api.campusapp.example/user/getUserInfo")
                .add("userId", userId)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {

                    @Override
                    public void handleResult(APIResult apiResult) throws Throwable {
                        LogUtils.log(apiResult);
                        if (apiResult.isSuccessful()) {
                            User user = new Gson().fromJson(apiResult.getDataString(), User.class);
                            bindUserInfoOf(UserPageFragment.this, user);
                        } else {
                            ToastUtils.show(apiResult.getMsg());
                            onCancel();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Leaving means popping the back stack of the fragment's own manager, the
                        // same one navigateBack uses.
                        childFragmentManagerOf(UserPageFragment.this).popBackStack();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show("获取用户信息失败，请检查网络");
                        super.onError(e);
                        onCancel();
                    }
                });

    }

    /**
     * Despite the name, this returns getFragmentManager, the same as fragmentManagerOf.
     */
    public static FragmentManager childFragmentManagerOf(UserPageFragment f) {
        return f.getFragmentManager();
    }

    public static FragmentManager fragmentManagerOf(UserPageFragment f) {
        return f.getFragmentManager();
    }

    /**
     * 加载动态
     */
    public final void loadPosts(int page, boolean showToast) {

        // Page 1 sends the current time, and later pages send the stored latestTime. On success,
        // page 1 clears the list first, then the new items are appended. If the list is still
        // empty, the empty state is shown, and page and the refresh indicator are left untouched.
        // Otherwise page becomes the requested page. For example, adding nothing to 10 existing
        // items on page 2 still sets page to 2.
        adapter.showLoadingState();
        RxHttp.postForm("https://api.campusapp.example/community/queryPostList")
                .add("latestTime", page == 1 ? DateUtils.nowDateTime() : latestTime)
                .add("userId", userId)
                .add("page", page).asResult(null)
                .compose(ThreadSchedulers.getTransformer())
                .to(RxLife.to(this))
                .subscribe(
                        new LoadingObserver<APIResult>(null) {
                            @Override
                            public void handleResult(APIResult result) throws Throwable {
                                LogUtils.log("getPostList=" + result.getResult());
                                if (result.isSuccessful()) {
                                    // 获取 data 数据
                                    List<MultiDataEntity> list = BaseListFragment
                                            .getGson()
                                            .fromJson(result.getData().getString("list"),
                                                    new TypeToken<ArrayList<MultiDataEntity>>() {
                                                    }.getType());

                                    if (page == 1) {
                                        // The new latestTime is taken when the response arrives,
                                        // so it can be slightly later than the time sent with the
                                        // request.
                                        setLatestTime(UserPageFragment.this, DateUtils.nowDateTime());
                                        adapterOf(UserPageFragment.this).getData().clear();
                                    }
                                    adapterOf(UserPageFragment.this).addData(list);
                                    if (adapterOf(UserPageFragment.this).getData().size() == 0) {
                                        adapterOf(UserPageFragment.this).showEmptyState();
                                        return;
                                    } else {
                                        setPage(UserPageFragment.this, page);
                                    }
                                    adapterOf(UserPageFragment.this).stopRefreshing();
                                } else {
                                    // Retrying reloads the same page with showToast false, so a
                                    // repeated failure shows no network toast.
                                    adapterOf(UserPageFragment.this).showFailedState(v ->
                                            retryOnFailure(page, v));
                                    ToastUtils.show(result.getMsg());
                                }
                            }

                            private void retryOnFailure(int page, View v) {
                                loadPostPageOf(UserPageFragment.this, page, false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                System.out.println("TeamFragment.onError");
                                super.onError(e);
                                adapterOf(UserPageFragment.this).showFailedState(view ->
                                        retryOnError(page, view));
                                // The network toast appears only when the caller asked for it;
                                // loads started in this fragment pass false.
                                if (showToast) {
                                    ToastUtils.show("请求数据失败！请检测网络后再试:)");
                                }
                            }

                            private void retryOnError(int page, View view) {
                                loadPostPageOf(UserPageFragment.this, page, false);
                            }

                        });
    }

    public static void loadPostPageOf(UserPageFragment fragment, int page, boolean b) {
        fragment.loadPosts(page, b);
    }

    /**
     * These setters let the observer write the fragment's paging fields; setPage's parameter is
     * named time but holds the page number.
     */
    public static String setLatestTime(UserPageFragment f, String time) {
        return f.latestTime = time;
    }

    public static int setPage(UserPageFragment f, int time) {
        return f.page = time;
    }

    /**
     * 显示关注列表
     *
     * @param type 0为关注列表 1为粉丝列表
     */
    public final void showFollowList(int type) {
        // Nothing happens until a user is bound. Only your own profile opens FollowUserFragment
        // for the given type; any other profile shows an info tip instead.
        if (user == null) return;
        if (user.getId() == User.getUserID()) {
            FollowUserFragment.newInstance(type).show2(getFragmentManager());
        } else {
            PopTip.show(R.drawable.ic_info,
                    type == 0 ? "暂不支持查看他人的关注列表" : "暂不支持查看他人的粉丝列表");
        }
    }

    private void openEditProfile(View v1) {
        UserEditFragment.newInstance().show2(getFragmentManager());
    }

    /**
     * Each LiveData emission rebinds the header and reloads page 1, which resets the list.
     */
    private void onCurrentUserUpdated(User u) {
        bindUserInfo(u);
        loadPosts(1, false);
    }

    private void openUserInfo(View v1) {
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.show2(getFragmentManager());
    }

    private void loadNextPage() {
        loadPosts(page + 1, false);
    }

    private void openLevelPage(View v1) {
        // The signed-in user's token is appended to the level page address as a query parameter.
        String redirectUrl = "https://api.campusapp.example/pages/level/index.html?token=" + User.getInstance().getToken();
        WebFragment.createPage(redirectUrl, "用户等级页面").show2(getFragmentManager());
    }

    /**
     * Shows a fixed dialog explaining that this user is a certified community admin; the view
     * argument is ignored.
     */
    public static void showCertifiedInfo(View v) {
        MessageDialog.show("认证管理员", "此用户是已认证的社区管理员");
    }

    /**
     * Tapping the toolbar scrolls the list back to the first item.
     */
    private void scrollToTop(View v) {
        binding.recyclerView.smoothScrollToPosition(0);
    }

    private void navigateBack(View v) {
        getFragmentManager().popBackStack();
    }

    /**
     * These four handlers come in pairs, one for each label and button, and differ only in the
     * list type they pass.
     */
    private void showFanList(View v) {
        showFollowList(1);
    }

    private void showFanList2(View v) {
        showFollowList(1);
    }

    private void showFollowingList(View v) {
        showFollowList(0);
    }

    private void showFollowingList2(View v) {
        showFollowList(0);
    }

}
