/*
 * Shows one tree-hole post with its comment thread: a header bound from the post above a paged
 * comment list, plus a bottom bar for like, favorite and comment. initView reads the arguments and
 * wires the listeners, then requests the post and the first comment page; results land in the
 * treeHole field and the adapter, and bindData redraws the header from treeHole. Edits travel over
 * the app event bus: like, favorite and comment changes post TreeHoleChange or CommentChange
 * events, and the two onChange subscribers update the header and list. Comment paging keeps page
 * and latestTime between requests.
 */
package xyz.alvomex.wuster.fragments.community;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import action.FollowAction;
import action.LikeAction;

import app.binding.ListWithBottomBarBinding;
import app.binding.TreeHoleDetailHeaderBinding;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import home.ClickableItemBinder;
import home.TreeHoleItem;

import logging.LogUtils;

import rxhttp.RxHttp;

import ui.fragment.CommentInputFragment;

import list.GlideImageLoader;
import list.HomeListAdapter;

import app.support.ApiUtils;
import app.support.DateUtils;
import app.support.UserHelper;

import app.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.CommentChange;
import xyz.alvomex.wuster.event.TreeHoleChange;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.fragments.ImagePreviewFragment;
import xyz.alvomex.wuster.list.CommentItemBinder;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.like.LikeButton;

public class TreeHoleDetailFragment extends ChildFragment {
    /**
     * One grid adapter kept for the fragment's lifetime; bindData reattaches it on every redraw.
     */
    public final GlideImageLoader imageAdapter = new GlideImageLoader();
    public HomeListAdapter commentAdapter;
    /**
     * Filled from the "treeHoleId" argument in initView and sent as the content id in the post,
     * comment and delete requests.
     */
    public int treeHoleId;
    /**
     * Last page number the server reported; loadNextPage requests this plus one.
     */
    public int page = 1;
    /**
     * Null until loadTreeHoleInfo succeeds; the like, favorite and comment-change handlers read it
     * and replace it with the returned item.
     */
    public TreeHoleItem treeHole;
    public TreeHoleDetailHeaderBinding detailBinding;
    public ListWithBottomBarBinding binding;
    /**
     * Local time captured when page 1 succeeds; later pages send it instead of the current time,
     * so every page after the first is requested against the same moment.
     */
    public String latestTime = null;

    /**
     * 是否从用户页面点进来，是则头像不可点击
     */
    public boolean fromUserPage;

    /**
     * Default entry point, with the avatar left clickable.
     */
    public static TreeHoleDetailFragment newInstance(int treeHoleId) {
        return newInstance(treeHoleId, false);
    }

    public static TreeHoleDetailFragment newInstance(int treeHoleId, boolean fromUserPage) {
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getInt; the boxed Integer lets both calls
        // agree.
        args.putSerializable("treeHoleId", treeHoleId);
        args.putBoolean("fromUserPage", fromUserPage);
        TreeHoleDetailFragment fragment = new TreeHoleDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Removes the "tempComment" preference every time the view is destroyed, so no value under
        // that key outlives this screen.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().remove("tempComment").apply();
        super.onDestroyView();
    }

    /**
     * Called after the post loads and on each change event, so every setter here overwrites
     * earlier state. Zero counts show the plain label instead of a number: 0 likes shows the like
     * string, while 3 likes formats likes_count_ with 3. The delete item is visible to the post's
     * owner or to a user of rank 1.
     */
    @SuppressLint("SetTextI18n")
    public final void bindData(TreeHoleItem treeHole) {
        System.out.println("PostDetailFragment.bindData:self:" + treeHole.isMine());
        // The listener captures this item, so it is set again on each bind to see the current
        // comment count.
        binding.bottomBar.btnComment.setOnButtonClickListener((like) -> onCommentButtonClick(treeHole, like));
        getToolbar().getMenu().findItem(R.id.post_menuDel).setVisible(treeHole.isMine() || User.getInstance().getRank() == 1);

        if (treeHole.getLikeCount() > 0) {
            detailBinding.tvLikesCount.setText(getString(R.string.likes_count_, treeHole.getLikeCount()));
        } else {
            detailBinding.tvLikesCount.setText(R.string.like);
        }
        binding.bottomBar.btnLike.setLiked(treeHole.isLiked());
        binding.bottomBar.btnFavorite.setLiked(treeHole.isFavorite());

        if (treeHole.getCommentCount() > 0) {
            detailBinding.tvCommentsCount.setText(getString(R.string.comments_count_, treeHole.getCommentCount()));
        } else {
            detailBinding.tvCommentsCount.setText(R.string.comment);
        }

        // A visit count of 0 is shown as 1, e.g. "1浏览"; favorites show a bare label at 0 and the
        // label plus the number otherwise.
        detailBinding.tvVisitCount.setText((treeHole.getVisitCount() == 0 ? 1 : treeHole.getVisitCount()) + "浏览");
        detailBinding.tvFavoriteCount.setText(treeHole.getFavoriteCount() == 0 ? "收藏" : "收藏 " + treeHole.getFavoriteCount());

        detailBinding.ivGrid.setAdapter(imageAdapter);
        detailBinding.ivGrid.setImagesData(treeHole.getImageList());

        detailBinding.tvContent.setText(treeHole.getContent());
        detailBinding.tvTime.setText(DateUtils.formatRelativeString(treeHole.getCreatedTime(), true));
        detailBinding.tvNickname.setText(treeHole.getNickname());
        // Anonymous posts get a stock avatar picked from UserHelper.avatarIcons by gender, a
        // hidden nickname, the anonymous flag and no avatar click; getGender must be a valid index
        // into that array.
        if (treeHole.isAnonymous()) {
            detailBinding.ivAvatar.setOnClickListener(null);
            detailBinding.ivAvatar.setImageResource(UserHelper.avatarIcons[treeHole.getGender()]);
            detailBinding.tvNickname.setVisibility(View.GONE);
            detailBinding.tvFlagAnonymous.setVisibility(View.VISIBLE);
        } else {
            // The avatar opens the author's page only when this screen was not opened from a user
            // page.
            if (!fromUserPage) {
                detailBinding.ivAvatar.setOnClickListener((avatar) -> onAvatarClick(treeHole, avatar));
            } else {
                detailBinding.ivAvatar.setOnClickListener(null);
            }
            detailBinding.tvNickname.setVisibility(View.VISIBLE);
            UserHelper.loadAvatar(treeHole.getAvatar(), treeHole.getGender(), detailBinding.ivAvatar);
            detailBinding.tvFlagAnonymous.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the reply, or the top comment when reply is null, then returns false to the dialog
     * callback.
     */
    private boolean onDeleteConfirmed(Comment topComment, Comment reply, MessageDialog dialog, View v) {
        deleteComment(topComment, reply);
        return false;
    }

    private void onAvatarClick(TreeHoleItem treeHole, View avatar) {
        UserPageFragment.newInstance(treeHole.getUserId()).show2(getFragmentManager());
    }

    private void loadNextPage() {
        loadComments(page + 1, false);
    }

    /**
     * Pull-to-refresh reloads from page 1 and, unlike the first load, shows a toast on network
     * error.
     */
    private void refreshComments() {
        loadComments(1, true);
    }

    /**
     * Wired to the header image grid; opens the whole image list at the tapped index. The list is
     * cast to ArrayList, so the grid must pass one.
     */
    private void onCommentImageClick(Context context, ImageView imageView, int index, List<String> list) {
        ImagePreviewFragment.newInstance((ArrayList<String>) list, index).show2(getFragmentManager());
    }

    /**
     * On success the returned item replaces treeHole, a type-607 TreeHoleChange is broadcast and
     * the header is redrawn; this fragment's own onChange(TreeHoleChange) also receives that event
     * and redraws again for the same id.
     */
    private void onLikeClick(LikeButton likeButton) {
        ApiUtils.toggleLikeItem(likeButton, treeHole, new ApiUtils.LikeListener() {
            @Override
            public void onLikeToggled(FollowAction follow) {
                treeHole = (TreeHoleItem) follow;
                App.eventBus().post(new TreeHoleChange(607, treeHole));
                bindData(treeHole);
            }
        });
    }

    /**
     * With no comments yet it opens the comment input for this post; otherwise it scrolls to
     * adapter position 1, the first row after the header view.
     */
    private void onCommentButtonClick(TreeHoleItem treeHole, LikeButton like) {
        if (treeHole.getCommentCount() == 0) {
            CommentInputFragment.newContentInstance(treeHoleId, 1).show(getAppActivity());
        } else {
            binding.recyclerView.smoothScrollToPosition(1);
        }
    }

    private void onReplyClick(View view) {
        CommentInputFragment.newContentInstance(treeHoleId, 1).show(getAppActivity());
    }

    /**
     * Dispatches on the label text, so each case must match a string added in showCommentMenu
     * exactly. comment is the resolved target, the reply when one was given. Always returns false
     * to the menu.
     */
    private boolean onCommentMenuItemClick(Comment topComment, Comment reply, Comment comment, BottomMenu bottomMenuDialog, CharSequence text, int index) {
        switch (text.toString()) {
            case "回复":
                replyToComment(topComment, reply);
                break;
            // When the clipboard service is unavailable a failure toast is shown instead.
            case "复制": {
                ClipboardManager cmb = (ClipboardManager) getAppActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", comment.getContent());
                // 将ClipData内容放到系统剪贴板里。
                if (cmb != null) {
                    cmb.setPrimaryClip(mClipData);
                    ToastUtils.show("复制成功");
                } else {
                    ToastUtils.show("复制失败");
                }
                break;
            }
            case "查看图片":
                ImagePreviewFragment.newSingleInstance(comment.getImage()).show2(getFragmentManager());
                break;
            case "删除":
            // The confirmation deletes the reply when present, otherwise the whole top comment.
            DialogUtils.createConfirmDialog("删除", "确认要删除？", (dialog, v) -> onDeleteConfirmed(topComment, reply, dialog, v));
            break;
            case "举报":
                // Reports the target comment's id under the kind "comment".
                App.report(comment.getId(), "comment", getFragmentManager());
                break;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_detail;
    }

    @Override
    public int getToolbarStyle() {
        return 748;
    }

    /**
     * Sends the target as Gson JSON in the "comment" form field, with reply taking precedence over
     * topComment. On success the list changes only through events. A deleted reply is dropped from
     * its top comment, whose reply count falls by one, then a type-607 CommentChange refreshes
     * that row. A deleted top comment posts type 741, which removes it and lowers the post's
     * comment count. Failures show the server message or the exception message.
     */
    public final void deleteComment(final Comment topComment, final Comment reply) {
        RxHttp.postForm("https://api.campus.example/community/deleteComment")
                .add("comment", new Gson().toJson(reply != null ? reply : topComment, Comment.class))
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(createLoading("删除中...")) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        if (result.isSuccessful()) {
                            if (reply != null) {
                                // List.remove matches by equals, so reply must be an element of
                                // this reply list for it to be dropped.
                                topComment.getReplyList().remove(reply);
                                topComment.setReplyCount(topComment.getReplyCount() - 1);
                                App.eventBus().post(new CommentChange(607, topComment));
                            } else {
                                App.eventBus().post(new CommentChange(741, topComment));
                            }
                        } else {
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        PopTip.show(R.drawable.ic_info, e.getMessage());
                    }
                });
    }

    /**
     * Needs commentAdapter to exist. The header view takes adapter position 0, which is why
     * comment rows start at position 1.
     */
    public final void initDetailHeader() {
        detailBinding = TreeHoleDetailHeaderBinding.inflate(getLayoutInflater());
        commentAdapter.addHeaderView(detailBinding.getRoot());
        commentAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    public final void initToolbar() {
        inflateToolbarMenu(R.menu.post_menu);
        setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reporting sends treeHoleId with the kind "post"; deleting asks for confirmation
                // first.
                if (item.getItemId() == R.id.post_menuIllegalReport) {
                    App.report(treeHoleId, "post", getFragmentManager());
                } else if (item.getItemId() == R.id.post_menuDel) {
                    DialogUtils.createConfirmDialog("删除", "确认要删除？", (dialog, v) -> deleteTreeHole(dialog, v));
                }
                return true;
            }

            // On success it broadcasts a type-741 TreeHoleChange carrying the current item and
            // pops this screen. A server failure shows its message and stays; a network error
            // shows a fixed message. Returns false to the dialog.
            private boolean deleteTreeHole(MessageDialog dialog, View v) {
                RxHttp.postForm("community/deleteTreeHole")
                        .add("treeHoleId", treeHoleId)
                        .asResult(null).observeOn(AndroidSchedulers.mainThread()).to(RxLife.to(TreeHoleDetailFragment.this))
                        .subscribe(new LoadingObserver<APIResult>(createLoading("删除中...")) {
                            @Override
                            public void handleResult(APIResult result) {
                                if (result.isSuccessful()) {
                                    PopTip.show(R.drawable.ic_info, "删除成功:)");
                                    App.eventBus().post(new TreeHoleChange(741, treeHole));
                                    getFragmentManager().popBackStack();
                                } else {
                                    ToastUtils.show(result.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                PopTip.show(R.drawable.ic_info, "删除失败！请检查网络:(");
                            }
                        });
                return false;
            }
        });
    }

    @Override
    public void initView() {
        // Without arguments nothing is wired or loaded.
        if (getArguments() == null) {
            return;
        }
        fromUserPage = getArguments().getBoolean("fromUserPage", false);
        // Registered before any load starts, so the onChange subscribers are active when this
        // fragment posts its own events.
        registerEventBus();
        setTitleText("详情");
        initToolbar();

        // binding, commentAdapter and detailBinding are created before any listener below uses
        // them, and initDetailHeader must follow the adapter's creation.
        binding = ListWithBottomBarBinding.bind(getView());
        commentAdapter = new HomeListAdapter();
        initDetailHeader();

        treeHoleId = getArguments().getInt("treeHoleId");
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshComments);
        // Same setting as in initDetailHeader: load-more does not fire while the list is shorter
        // than the screen.
        commentAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

        detailBinding.ivGrid.setItemImageClickListener(this::onCommentImageClick);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(commentAdapter);

        binding.bottomBar.btnLike.setOnButtonClickListener(this::onLikeClick);
        // Both onLiked and onUnliked go to one ApiUtils.toggleLike call, which decides the
        // direction; a result is handled like the like button's: replace treeHole, broadcast,
        // redraw.
        binding.bottomBar.btnFavorite.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                onUnliked(likeButton);
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                ApiUtils.toggleLike(likeButton, treeHole, new ApiUtils.LikeListener() {
                    @Override
                    public void onItemLiked(LikeAction liked) {
                        treeHole = (TreeHoleItem) liked;
                        App.eventBus().post(new TreeHoleChange(607, treeHole));
                        bindData(treeHole);
                    }
                });
            }
        });

        binding.bottomBar.btnPostComment.setOnClickListener(this::onReplyClick);
        // Tapping a top comment opens a reply to it; a long press opens the menu for that comment
        // with no reply.
        commentAdapter.commentBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<Comment>() {
            @Override
            public void onClick2(View itemView, Comment item, int position) {
                CommentInputFragment.newReplyInstance(item, 1).show(getAppActivity());
            }

            @Override
            public boolean onLongClick2(View itemView, Comment item, int position) {
                showCommentMenu(item, null);
                return true;
            }
        });

        commentAdapter.commentBinder.setListener(new CommentItemBinder.CommentActionListener() {
            @Override
            public void onUserClick(CommentItemBinder.CommentViewHolder holder, int userId) {
                UserPageFragment.newInstance(userId).show2(getFragmentManager());
            }

            @Override
            public void onImageClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                ImagePreviewFragment.newSingleInstance(comment.getImage()).show2(getFragmentManager());

            }

            @Override
            public void onReplyImageClick(CommentItemBinder.CommentViewHolder holder, Comment comment, Comment reply) {
                ImagePreviewFragment.newSingleInstance(reply.getImage()).show2(getFragmentManager());
            }

            @Override
            public void onLikeClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                // On success the returned item replaces the comment in the adapter's data at the
                // index indexOf finds.
                ApiUtils.toggleLikeItem(holder.binding.btnLike, comment, new ApiUtils.LikeListener() {
                    @Override
                    public void onLikeToggled(FollowAction follow) {
                        commentAdapter.getData().set(commentAdapter.getData().indexOf(comment), follow);
                    }
                });
            }

            @Override
            public void onReplyLongClick(CommentItemBinder.CommentViewHolder holder, Comment comment, Comment reply) {
                showCommentMenu(comment, reply);
            }

            @Override
            public void onMoreRepliesClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                // Only shows a toast; no extra replies are loaded.
                ToastUtils.show("显示更多评论");
            }

            @Override
            public void onReplyCountClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                // Opens a reply input only when the comment has no replies; otherwise the tap does
                // nothing.
                if (comment.getReplyCount() == 0) {
                    CommentInputFragment.newReplyInstance(comment, 1).show(getAppActivity());
                }
            }

            @Override
            public void onReplyClick(CommentItemBinder.CommentViewHolder holder, Comment comment, Comment reply) {
                replyToComment(comment, reply);
            }
        });
        // Post info and the first comment page are requested at the same time; both start by
        // showing the loading state.
        loadTreeHoleInfo();
        loadComments(1, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(TreeHoleChange change) {
        if (change.getType() == 607 && change.getData().getId() == treeHoleId) {
            bindData(change.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(CommentChange change) {
        switch (change.getType()) {
            case 459:
                treeHole.setCommentCount(treeHole.getCommentCount() + 1);
                // Type 459 inserts the new comment at the index of the first Comment item, above
                // the existing comments, and scrolls one further to allow for the header; e.g. a
                // first Comment at data index 0 takes the insert there and the scroll targets
                // adapter position 1.
                final int commentIndex = commentAdapter.indexOfItemClass(Comment.class);
                commentAdapter.addData(commentIndex, change.getData());
                binding.recyclerView.smoothScrollToPosition(commentIndex + 1);
                break;
            case 607:
                // Type 607 replaces the equal item in place.
                commentAdapter.setData(commentAdapter.getData().indexOf(change.getData()), change.getData());
                break;
            case 741:
                // Type 741 removes the comment, lowers the count by one and shows the empty state
                // when nothing is left.
                treeHole.setCommentCount(treeHole.getCommentCount() - 1);
                commentAdapter.remove(change.getData());
                if (commentAdapter.getData().isEmpty()) {
                    commentAdapter.showEmptyState();
                }
                break;
        }
        App.eventBus().post(new TreeHoleChange(607, treeHole));
    }

    /**
     * Page 1 sends the current time as latestTime; later pages send the time saved when page 1
     * last succeeded. A successful page 1 clears the list before the new comments are appended.
     * E.g. a refresh loads 20 comments and page becomes the server's page value; load-more then
     * asks for the next page with the saved time, and a reply of 7 comments ends load-more.
     */
    public final void loadComments(final int page, final boolean showErrorToast) {
        commentAdapter.showLoadingState();
        RxHttp.postForm("https://api.campus.example/community/getCommentList")
                .add("latestTime", (latestTime == null || page == 1) ? DateUtils.nowDateTime() : latestTime)
                .add("page", page)
                .add("contentId", treeHoleId)
                .add("type", 1)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        LogUtils.log(result.getResult());
                        binding.swipeRefreshLayout.setRefreshing(false);
                        if (result.isSuccessful()) {
                            // Provisional; replaced by the response's "page" value whenever the
                            // list is not empty.
                            TreeHoleDetailFragment.this.page = page;
                            // Parses the "list" field of the data object into Comment objects with
                            // Gson.
                            List<Comment> comments = new Gson().fromJson(result.getData().getString("list"), new TypeToken<ArrayList<Comment>>() {
                            }.getType());
                            if (page == 1) {
                                latestTime = DateUtils.nowDateTime();
                                commentAdapter.getData().clear();
                            }
                            commentAdapter.addData(comments);
                            // Checks the whole adapter list, not this page, so an empty later page
                            // keeps the rows already shown and goes on to end load-more.
                            if (commentAdapter.getData().size() == 0) {
                                commentAdapter.showEmptyState();
                                return;
                            } else {
                                TreeHoleDetailFragment.this.page = result.getData().getInt("page");
                            }
                            commentAdapter.stopRefreshing();
                            // Assumes pages of 20 comments. Any page shorter than that reaches
                            // this call.
                            if (comments.size() < 20) {
                                commentAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                        } else {
                            // The failure view retries the same page number, with no error toast.
                            commentAdapter.showFailedState((view) -> retryOnFailure(page, view));
                            ToastUtils.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        binding.swipeRefreshLayout.setRefreshing(false);
                        System.out.println("TeamFragment.onError");
                        super.onError(e);
                        commentAdapter.showFailedState((view) -> retryOnError(page, view));
                        // showErrorToast only affects network errors; server failures always show
                        // their message.
                        if (showErrorToast) {
                            ToastUtils.show("请求数据失败！请检测网络后再试:)");
                        }
                    }

                    // Both retry helpers reload the same page without an error toast.
                    private void retryOnError(int page, View view) {
                        TreeHoleDetailFragment.this.loadComments(page, false);
                    }

                    private void retryOnFailure(int page, View view) {
                        TreeHoleDetailFragment.this.loadComments(page, false);
                    }
                });
    }

    /**
     * A successful response with a null "data" field leaves a "post does not exist or was deleted"
     * tip and closes the screen. Otherwise Gson parses the data into treeHole and the header is
     * bound. Cancelling the loading observer also closes the screen; a network error only shows a
     * tip and leaves treeHole null.
     */
    public final void loadTreeHoleInfo() {
        commentAdapter.showLoadingState();
        RxHttp.postForm("community/getTreeHoleInfo")
                .add("contentId", treeHoleId)
                .add("type", 0)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        getFragmentManager().popBackStack();
                    }

                    @Override
                    public void handleResult(APIResult result) {
                        LogUtils.log(result);
                        if (result.isSuccessful()) {
                            if (result.getJsonObject().isNull("data")) {
                                PopTip.show(R.drawable.ic_info, "该帖子不存在或已被删除:(");
                                getFragmentManager().popBackStack();
                                return;
                            }
                            treeHole = new Gson().fromJson(result.getDataString(), TreeHoleItem.class);
                            bindData(treeHole);
                        } else {
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                    }
                });
    }

    /**
     * Options refer to the reply when given, otherwise to the comment. Reply and copy are always
     * present; view image only when the target has an image; delete for the target's author or a
     * rank-1 user; report when the target is not the current user's. E.g. one's own comment
     * without an image offers reply, copy and delete.
     */
    public final void showCommentMenu(Comment comment, final Comment reply) {
        final List<String> options = new ArrayList<>();

        final Comment replyOrComment = reply != null ? reply : comment;

        options.add("回复");
        options.add("复制");
        if (!TextUtils.isEmpty(replyOrComment.getImage())) {
            options.add("查看图片");
        }
        if (User.getInstance().getId() == replyOrComment.getUserId() || User.getInstance().getRank() == 1) {
            options.add("删除");
        }
        if (replyOrComment.getUserId() != User.getUserID()) {
            options.add("举报");
        }
        // The click handler receives the top comment, the reply and the resolved target, so delete
        // and reply know which level they act on.
        BottomMenu.show(options.toArray(new String[]{}), (bottomMenuDialog, text, index)
                -> onCommentMenuItemClick(comment, reply, replyOrComment, bottomMenuDialog, text, index)).setTitle("评论选项");
    }

    /**
     * Chooses whom a new reply addresses. A null reply, or a reply by someone else, is answered
     * directly as a top-level or nested reply. For the user's own reply addressed to nobody
     * (getReplyUser is 0), or an empty reply list, the top comment is answered. Otherwise the loop
     * finds the first reply written by the addressed user and opens a nested reply to it; e.g.
     * tapping one's own answer to another user's reply continues with that user. If no such reply
     * is in the list, nothing opens.
     */
    public final void replyToComment(Comment comment, Comment reply) {
        if (reply != null) {
            if (reply.getUserId() == User.getUserID()) {
                System.out.println("reply=self");
                if (reply.getReplyUser() == 0 || comment.getReplyList().size() == 0) {
                    CommentInputFragment.newReplyInstance(comment, 1).show(getAppActivity());
                } else {
                    System.out.println("reply=toUser");
                    for (Comment commentReply : comment.getReplyList()) {
                        if (commentReply.getUserId() == reply.getReplyUser()) {
                            reply = commentReply;
                            System.out.println("replyToUser");
                            CommentInputFragment.newNestedReplyInstance(comment, reply, 1).show(getAppActivity());
                            break;
                        }
                    }
                }
            } else {
                System.out.println("reply!=self");
                CommentInputFragment.newNestedReplyInstance(comment, reply, 1).show(getAppActivity());
            }
        } else {
            System.out.println("reply=null");
            CommentInputFragment.newReplyInstance(comment, 1).show(getAppActivity());
        }
    }

    @Override
    public String getPageName() {
        return "帖子详情";
    }
}
