/*
 * Shows one community post with its paged comment list. It reads the post id from its arguments,
 * fetches the post and its comments over HTTP, and renders the post as a header view above the
 * comment rows in a single adapter. Likes, favorites, replies, deletions, reports and copying go
 * through helper calls or server requests. Their results are broadcast as PostChange and
 * CommentChange events on the app event bus. The fragment subscribes to both event types, so its
 * own broadcasts and those from other screens update the header and the list through the same
 * handlers. The fields post, page and latestTime are shared by the loaders, the click handlers and
 * the event handlers.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import home.ClickableItemBinder;
import home.PostItem;

import app.support.ApiUtils;
import app.support.DateUtils;
import app.support.UserHelper;

import app.ui.DialogUtils;

import action.FollowAction;
import action.LikeAction;

import list.GlideImageLoader;
import list.HomeListAdapter;

import app.binding.ListWithBottomBarBinding;
import app.binding.PostHeaderBinding;

import ui.fragment.CommentInputFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.APIResult;
import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.CommentChange;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.fragments.ChildFragment;
import xyz.alvomex.wuster.fragments.ImagePreviewFragment;
import xyz.alvomex.wuster.fragments.TagFragment;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.list.CommentItemBinder;
import xyz.alvomex.wuster.utils.LoadingObserver;
import xyz.alvomex.wuster.views.PostTextView;
import xyz.alvomex.wuster.views.like.LikeButton;

import logging.LogUtils;

import rxhttp.RxHttp;

/**
 * Holds the state shared across callbacks. post stays null until loadPostInfo succeeds. page and
 * latestTime track the comment paging. detailBinding is the header that is inserted into
 * commentAdapter.
 */
public class PostDetailFragment extends ChildFragment {
    /**
     * One loader instance is reused and re-attached to the image grid on every bindPostData call.
     */
    public final GlideImageLoader imageAdapter = new GlideImageLoader();
    public PostHeaderBinding detailBinding;
    public PostItem post;
    public ListWithBottomBarBinding binding;
    public HomeListAdapter commentAdapter;
    /**
     * Tracks the last page the server confirmed. loadNextPage asks for page + 1, and a successful
     * response overwrites it with the server's own page value.
     */
    public int page = 1;
    public int postId;
    /**
     * Captured when a page-1 response arrives and reused as the latestTime parameter for every
     * later page. A null value means no page 1 has loaded yet, so loadComments falls back to the
     * current time.
     */
    public String latestTime = null;
    /**
     * When true, bindPostData leaves the author avatar without a click listener.
     */
    public boolean fromUserPage;

    public static PostDetailFragment newInstance(int postId) {
        return newInstance(postId, false);
    }

    /**
     * The id is stored as a boxed Integer through putSerializable. initView reads it back with
     * getInt, which works because the Bundle holds an Integer under that key.
     */
    public static PostDetailFragment newInstance(int postId, boolean b) {
        Bundle args = new Bundle();
        args.putSerializable("postId", postId);
        args.putBoolean("fromUserPage", b);
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        // Without arguments nothing below runs: no bindings, listeners or requests are set up.
        if (getArguments() == null) return;
        fromUserPage = getArguments().getBoolean("fromUserPage", false);
        registerEventBus();
        setTitleText("详情");
        initToolbar();
        binding = ListWithBottomBarBinding.bind(getView());
        // The adapter has to exist before initPostTextView, because that method adds the header
        // view to it.
        commentAdapter = new HomeListAdapter();
        initPostTextView();
        postId = getArguments().getInt("postId");
        // Paging is driven by the adapter's load-more module. Loading more requests the next page,
        // and a swipe refresh reloads page 1 with error toasts enabled.
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshComments);
        commentAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // This grid lives in the post header, so tapping any post image opens the full image list
        // at the tapped index.
        detailBinding.ivGrid.setItemImageClickListener(this::onCommentImageClick);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(commentAdapter);
        binding.bottomBar.btnLike.setOnButtonClickListener(this::onPostLikeClick);
        // Both callbacks end in the same toggle call, so the same request is made whichever state
        // the button reports. The returned item replaces post, is broadcast, and is rebound into
        // the header.
        binding.bottomBar.btnFavorite.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onLiked(LikeButton likeButton) {
                onUnliked(likeButton);
            }

            @Override
            public void onUnliked(LikeButton likeButton) {
                ApiUtils.toggleLike(likeButton, post, new ApiUtils.LikeListener(){

                    @Override
                    public void onItemLiked(LikeAction item) {
                        post = (PostItem) item;
                        App.eventBus().post(new PostChange(607, post));
                        bindPostData(post);
                    }
                });
            }
        });
        binding.bottomBar.btnPostComment.setOnClickListener(this::onPostReplyClick);
        // A tap on a comment row opens a reply input aimed at that comment. A long press opens the
        // options menu with no reply selected, so the menu acts on the top-level comment.
        commentAdapter.commentBinder.setOnBinderListener(new ClickableItemBinder.OnBinderListener<Comment>() {
            @Override
            public void onClick2(View v, Comment item, int position) {
                CommentInputFragment.newReplyInstance(item,0).show(getAppActivity());
            }

            @Override
            public boolean onLongClick2(View v, Comment item, int position) {
                showCommentMenu(item, null);
                return true;
            }
        });
        // Handles the controls inside a comment row: images, author, the like button, reply counts
        // and nested replies.
        commentAdapter.commentBinder.setListener(new CommentItemBinder.CommentActionListener() {

            @Override
            public void onReplyImageClick(CommentItemBinder.CommentViewHolder holder, Comment comment, Comment reply) {
                ImagePreviewFragment.newSingleInstance(reply.getImage()).show2(getFragmentManager());
            }

            @Override
            public void onImageClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                ImagePreviewFragment.newSingleInstance(comment.getImage()).show2(getFragmentManager());
            }

            @Override
            public void onUserClick(CommentItemBinder.CommentViewHolder holder, int userId) {
                UserPageFragment.newInstance(userId).show2(getFragmentManager());
            }

            @Override
            public void onReplyLongClick(CommentItemBinder.CommentViewHolder holder, Comment item, Comment reply) {
                showCommentMenu(item, reply);
            }

            @Override
            public void onLikeClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                ApiUtils.toggleLikeItem(holder.binding.btnLike, comment, new ApiUtils.LikeListener() {
                    @Override
                    public void onLikeToggled(FollowAction item) {
                        // The comment must still be in the adapter's list, because indexOf returns
                        // -1 otherwise and List.set would throw. The returned item is written into
                        // the same slot.
                        commentAdapter.getData().set(commentAdapter.getData().indexOf(comment), item);
                    }
                });
            }

            @Override
            public void onMoreRepliesClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                ToastUtils.show("显示更多评论");
            }

            @Override
            public void onReplyCountClick(CommentItemBinder.CommentViewHolder holder, Comment comment) {
                // Only when a comment has no replies does tapping its count open a reply input.
                // With one or more replies the tap does nothing.
                if (comment.getReplyCount() == 0) {
                    CommentInputFragment.newReplyInstance(comment,0).show(getAppActivity());
                }
            }

            @Override
            public void onReplyClick(CommentItemBinder.CommentViewHolder holder, Comment comment, Comment toReply) {
                replyToComment(comment, toReply);
            }
        });
        loadPostInfo();
        loadComments(1, false);
    }

    /**
     * With zero comments the button opens a new-comment input for the post. Otherwise it scrolls
     * to adapter position 1, the first row after the header view at position 0.
     */
    private void onCommentButtonClick(PostItem postItem, LikeButton likeButton) {
        if (postItem.getCommentCount() == 0) {
            CommentInputFragment.newContentInstance(postId,0).show(getAppActivity());
        } else {
            binding.recyclerView.smoothScrollToPosition(1);
        }
    }

    private void onAvatarClick(PostItem postItem, View view) {
        UserPageFragment.newInstance(postItem.getUserId()).show2(getFragmentManager());
    }

    private void loadNextPage() {
        loadComments(this.page + 1, false);
    }

    private void refreshComments() {
        loadComments(1, true);
    }

    /**
     * Serves the post header's image grid. The cast assumes the grid passes an ArrayList; any
     * other List type would fail the cast.
     */
    private void onCommentImageClick(Context context, ImageView imageView, int index, List<String> imageList) {
        ImagePreviewFragment.newInstance((ArrayList<String>) imageList, index).show2(getFragmentManager());
    }

    /**
     * Mirrors the favorite flow. The toggled item becomes the new post, is broadcast as a
     * PostChange, and is rebound into the header.
     */
    private void onPostLikeClick(LikeButton likeButton) {
        ApiUtils.toggleLikeItem(likeButton, post, new ApiUtils.LikeListener() {
            @Override
            public void onLikeToggled(FollowAction item) {
                post = (PostItem) item;
                App.eventBus().post(new PostChange(607, post));
                bindPostData(post);
            }
        });
    }

    private void onPostReplyClick(View view) {
        CommentInputFragment.newContentInstance(postId, 0).show(getAppActivity());
    }

    @Override
    public void onPause() {
        // Any draft stored under tempComment in the default preferences is dropped every time the
        // fragment pauses.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().remove("tempComment").apply();
        super.onPause();
    }

    @SuppressLint("SetTextI18n")
    public final void bindPostData(PostItem postItem) {
        System.out.println("PostDetailFragment.bindData:self:" + postItem.isMine());
        // The listener is re-created on every bind, so the comment-button decision uses the
        // comment count of the latest post object.
        binding.bottomBar.btnComment.setOnButtonClickListener(likeButton -> onCommentButtonClick(postItem, likeButton));
        MenuItem delItem = getToolbar().getMenu().findItem(R.id.post_menuDel);
        // The delete entry is shown to the post's author and to any user whose rank is 1. It is
        // hidden for everyone else.
        delItem.setVisible(postItem.isMine() || User.getInstance().getRank() == 1);
        // Counts of zero fall back to plain labels. For example, a likeCount of 3 uses the
        // likes_count_ format with 3, while 0 shows the bare like string; comments work the same
        // way.
        if (postItem.getLikeCount() > 0) {
            detailBinding.tvLikesCount.setText(getString(R.string.likes_count_, postItem.getLikeCount()));
        } else detailBinding.tvLikesCount.setText(R.string.like);
        binding.bottomBar.btnLike.setLiked(postItem.isLiked());
        binding.bottomBar.btnFavorite.setLiked(postItem.isFavorite());
        if (postItem.getCommentCount() > 0) {
            detailBinding.tvCommentsCount.setText(getString(R.string.comments_count_, postItem.getCommentCount()));
        } else detailBinding.tvCommentsCount.setText(R.string.comment);
        // A visit count of 0 is shown as 1, so 0 becomes "1浏览" and 25 becomes "25浏览". A favorite
        // count of 0 shows the label alone, while 4 shows "收藏 4".
        detailBinding.tvVisitCount.setText((postItem.getVisitCount() == 0 ? 1 : postItem.getVisitCount()) + "浏览");
        detailBinding.tvFavoriteCount.setText(postItem.getFavoriteCount() == 0 ? "收藏" : "收藏 " + postItem.getFavoriteCount());
        detailBinding.ivGrid.setAdapter(imageAdapter);
        detailBinding.ivGrid.setImagesData(postItem.getImageList());
        detailBinding.tvContent.setText(postItem.getContent());
        detailBinding.tvTime.setText(DateUtils.formatRelativeString(postItem.getCreatedTime(), true));
        detailBinding.tvNickname.setText(postItem.getNickname());
        // Every branch sets the avatar listener and both visibilities explicitly, because the
        // header is rebound in place after each change. For anonymous posts the avatar comes from
        // avatarIcons indexed by gender, so gender must be a valid index into that array.
        if (postItem.isAnonymous()) {
            detailBinding.ivAvatar.setOnClickListener(null);
            detailBinding.ivAvatar.setImageResource(UserHelper.avatarIcons[postItem.getGender()]);
            detailBinding.tvNickname.setVisibility(View.GONE);
            detailBinding.tvFlagAnonymous.setVisibility(View.VISIBLE);
        } else {
            if (!fromUserPage) detailBinding.ivAvatar.setOnClickListener(view -> onAvatarClick(postItem, view));
            else detailBinding.ivAvatar.setOnClickListener(null);
            detailBinding.tvNickname.setVisibility(View.VISIBLE);
            UserHelper.loadAvatar(postItem.getAvatar(), postItem.getGender(), detailBinding.ivAvatar);
            detailBinding.tvFlagAnonymous.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole target comment as JSON: the reply when one is given, otherwise the parent.
     * On success a reply is removed from its parent's reply list, the reply count drops by one,
     * and the parent is broadcast as updated. A top-level comment is broadcast as deleted, and
     * onChange removes it from the list.
     */
    public final void deleteComment(Comment parent, Comment toDel) {
        RxHttp.postForm("https://server.example/community/deleteComment")
                .add("comment", new Gson().toJson(toDel != null ? toDel : parent, Comment.class))
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<APIResult>(createLoading("删除中...")) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        if (result.isSuccessful()) {
                            if (toDel != null) {
                                parent.getReplyList().remove(toDel);
                                parent.setReplyCount(parent.getReplyCount() - 1);
                                App.eventBus().post(new CommentChange(607, parent));
                            } else App.eventBus().post(new CommentChange(741, parent));
                        } else PopTip.show(R.drawable.ic_info, result.getMsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        PopTip.show(R.drawable.ic_info, e.getMessage());
                    }
                });
    }

    /**
     * Inflates the post header and routes links in its text. Tags open a tag page and web links
     * open an in-app web page. Adding the header makes it adapter position 0, which is why comment
     * positions elsewhere are offset by one.
     */
    public final void initPostTextView() {
        detailBinding = PostHeaderBinding.inflate(getLayoutInflater());
        detailBinding.tvContent.setOnLinkClickListener(new PostTextView.OnLinkClickListener() {
            @Override
            public void onTagClick(String tag) {
                TagFragment.newInstance(tag).show2(getFragmentManager());
            }

            @Override
            public void onWebLinkClick(String url) {
                WebFragment.createPage(url, "外部网页").show2(getFragmentManager());
            }
        });
        commentAdapter.addHeaderView(detailBinding.getRoot());
        commentAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * The toolbar menu offers reporting the post and, for authorised users, deleting it after a
     * confirmation dialog.
     */
    public final void initToolbar() {
        inflateToolbarMenu(R.menu.post_menu);
        setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menuIllegalReport) {
                    App.report(postId, "post",getFragmentManager());
                } else if (item.getItemId() == R.id.post_menuDel) {
                    DialogUtils.createConfirmDialog("删除", "确认要删除？", (dialog, which) -> {
                        // On success the fragment broadcasts the post as a PostChange with the
                        // current post object and pops itself off the back stack. On failure it
                        // stays open and shows the server message or a network error.
                        RxHttp.postForm("https://server.example/community/deletePost")
                                .add("postId", postId)
                                .asResult(null)
                                .observeOn(AndroidSchedulers.mainThread())
                                .to(RxLife.to(PostDetailFragment.this))
                                .subscribe(new LoadingObserver<APIResult>(createLoading("删除中...")) {
                                    @Override
                                    public void handleResult(APIResult result) {
                                        if (result.isSuccessful()) {
                                            PopTip.show(R.drawable.ic_info, "删除成功:)");
                                            App.eventBus().post(new PostChange(741, post));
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
                    });
                }
                // Every menu click is reported as handled, including items not matched above.
                return true;
            }
        });

    }

    // 459 = comment added, 607 = comment updated, 741 = comment deleted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(CommentChange event) {
        switch (event.getType()) {
            case 459: {
                post.setCommentCount(post.getCommentCount() + 1);
                // The new comment is inserted at the index of the first Comment item, which puts
                // it above the existing comments. The scroll target adds one for the header: a
                // first comment at data index 0 becomes adapter position 1.
                int pos = commentAdapter.indexOfItemClass(Comment.class);
                commentAdapter.addData(pos, event.getData());
                binding.recyclerView.smoothScrollToPosition(pos + 1);
                break;
            }
            case 607: {
                // This only works when the event carries an object already in the list, because
                // indexOf must find it.
                commentAdapter.setData(commentAdapter.getData().indexOf(event.getData()), event.getData());
                break;
            }
            case 741: {
                // After the last comment is removed, the empty state is shown in place of the
                // list.
                post.setCommentCount(post.getCommentCount() - 1);
                commentAdapter.remove(event.getData());
                if (commentAdapter.getData().isEmpty()) commentAdapter.showEmptyState();
                break;
            }

        }
        // Every change, including unlisted types, re-broadcasts the post with its adjusted comment
        // count. This fragment's own PostChange handler then rebinds the header, so post must
        // already be loaded when a comment event arrives.
        App.eventBus().post(new PostChange(607, post));
    }

    /**
     * page is the page to request. b only decides whether a network failure shows a toast; refresh
     * passes true, and the first load and load-more pass false.
     */
    public final void loadComments(int page, boolean b) {
        commentAdapter.showLoadingState();
        // Page 1, or any request before a page 1 has loaded, sends the current time. Later pages
        // resend the stored time. For example, page 1 loads and stores time T, then loadNextPage
        // asks for page 2 with T.
        String latestTime = this.latestTime == null || page == 1 ? DateUtils.nowDateTime() : this.latestTime;
        RxHttp.postForm("https://server.example/community/getCommentList")
                .add("latestTime", latestTime)
                .add("page", page)
                .add("contentId", postId)
                .add("type", 0)
                .asResult(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadingObserver<APIResult>(null) {
                    @Override
                    public void handleResult(APIResult result) throws Throwable {
                        LogUtils.log(result.getResult());
                        binding.swipeRefreshLayout.setRefreshing(false);
                        if (result.isSuccessful()) {
                            // The requested page is recorded first. If the list ends up non-empty,
                            // it is replaced by the page number the server returns.
                            PostDetailFragment.this.page = page;
                            // The comments are parsed from the list field of the response data
                            // into Comment objects.
                            List<Comment> formList = new Gson().fromJson(result.getData().getString("list"), new TypeToken<ArrayList<Comment>>() {
                            }.getType());
                            // Page 1 replaces the list instead of appending to it. The stored
                            // latestTime is taken when this response arrives, not the value that
                            // was sent.
                            if (page == 1) {
                                PostDetailFragment.this.latestTime = DateUtils.nowDateTime();
                                commentAdapter.getData().clear();
                            }
                            commentAdapter.addData(formList);
                            // The empty state depends on the whole list, not just this page, so an
                            // empty later page keeps the existing comments visible.
                            if (commentAdapter.getData().size() == 0) {
                                commentAdapter.showEmptyState();
                            } else {
                                PostDetailFragment.this.page = result.getData().getInt("page");
                                commentAdapter.stopRefreshing();
                            }
                            // Any page with fewer than 20 comments is the last one.
                            if (formList.size() < 20) {
                                commentAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                        } else {
                            // Both the failed state and the network error offer a retry for the
                            // same page, with error toasts turned off.
                            commentAdapter.showFailedState(view -> loadComments(page, false));
                            ToastUtils.show(result.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        binding.swipeRefreshLayout.setRefreshing(false);
                        System.out.println("TeamFragment.onError");
                        super.onError(e);
                        commentAdapter.showFailedState(view -> loadComments(page, false));
                        if (b)
                            ToastUtils.show("请求数据失败！请检测网络后再试:)");
                    }
                });
    }

    /**
     * Fetches the post itself. Success with a null data field means the post is gone, so the
     * fragment shows a notice and pops itself. Otherwise the data is parsed into post and bound.
     * Cancelling the loading also pops the fragment.
     */
    public final void loadPostInfo() {
        commentAdapter.showLoadingState();
        RxHttp.postForm("https://server.example/community/getPostInfo")
                .add("contentId", postId)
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
                            post = new Gson().fromJson(result.getDataString(), PostItem.class);
                            bindPostData(post);
                        } else {
                            PopTip.show(R.drawable.ic_info, result.getMsg());
                        }
                    }

                    // A network failure only shows a notice. post stays as it was, which is null
                    // on the first load.
                    @Override
                    public void onError(Throwable e) {
                        PopTip.show(R.drawable.ic_info, "请求数据失败！请检测网络后再试:)");
                    }
                });
    }

    /**
     * Menu entries act on the reply if one is given, else on the parent. Reply and copy are always
     * listed. View image appears only when there is an image, delete appears for the author or a
     * rank-1 user, and report appears for anyone other than the author. The handler below matches
     * on the entry text, so labels must match exactly.
     */
    public final void showCommentMenu(Comment parent, Comment reply) {
        Comment toDel = reply != null ? reply : parent;
        List<String> menuItems = new ArrayList<>();
        menuItems.add("回复");
        menuItems.add("复制");
        if (!TextUtils.isEmpty(toDel.getImage())) menuItems.add("查看图片");
        if (User.getInstance().getId() == toDel.getUserId() || User.getInstance().getRank() == 1) {
            menuItems.add("删除");
        }
        if (toDel.getUserId() != User.getUserID()) menuItems.add("举报");
        BottomMenu.show(
                menuItems.toArray(new String[0]),
                (dialog, text, which) -> {
                    switch (text.toString()) {
                        case "删除": {
                            DialogUtils.createConfirmDialog("删除", "确认要删除？", (callback, view) -> {
                                // Passing a null reply makes deleteComment remove the top-level
                                // comment itself.
                                deleteComment(parent, reply);
                                return false;
                            });
                            break;
                        }
                        case "举报": {
                            App.report(toDel.getId(),"comment",getFragmentManager());
                            break;
                        }
                        case "复制": {
                            // Copies only the text content of the targeted comment or reply to the
                            // clipboard.
                            ClipboardManager cm = (ClipboardManager) getAppActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("Label", toDel.getContent());
                            if (cm != null) {
                                cm.setPrimaryClip(mClipData);
                                ToastUtils.show("复制成功");
                            } else {
                                ToastUtils.show("复制失败");
                            }
                            break;
                        }
                        case "查看图片":
                            ImagePreviewFragment.newSingleInstance(toDel.getImage()).show2(getFragmentManager());
                            break;
                        case "回复": {
                            // Forwards the original parent and reply, so replyToComment picks the
                            // target with the same rules as a tap.
                            this.replyToComment(parent, reply);
                            break;
                        }
                    }
                    return false;
                }).setTitle("评论选项");
    }

    /**
     * Picks the reply target in three cases. With no reply, the input answers the parent. For
     * someone else's reply, it answers that reply. For the user's own reply that itself answered
     * someone, it searches the parent's replies for the first one by that person and answers it.
     * If none is found, no input opens. An own reply that answered no one falls back to answering
     * the parent.
     */
    public final void replyToComment(Comment parent, Comment toReply) {
        if (toReply == null) {
            System.out.println("reply=null");
            CommentInputFragment.newReplyInstance(parent,0).show(getAppActivity());
        } else if (toReply.getUserId() == User.getUserID()) {
            System.out.println("reply=self");
            if (toReply.getReplyUser() != 0 && parent.getReplyList().size() != 0) {
                System.out.println("reply=toUser");
                for (Comment item : parent.getReplyList()) {
                    if (item.getUserId() == toReply.getReplyUser()) {
                        System.out.println("replyToUser");
                        CommentInputFragment.newNestedReplyInstance(parent, item,0).show(getAppActivity());
                        break;
                    }
                }
            } else {
                CommentInputFragment.newReplyInstance(parent, 0).show(getAppActivity());
            }
        } else {
            System.out.println("reply!=self");
            CommentInputFragment.newNestedReplyInstance(parent, toReply,0).show(getAppActivity());
        }
    }

    /**
     * Only PostChange type 607 events for this post's id are handled; they rebind the header.
     * Other types and other posts are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange event) {
        switch (event.getType()) {
            case 607: {
                if (event.getData().getId() == postId) bindPostData(event.getData());
                break;
            }
        }
    }

    /**
     * The fixed page name is reported to the base class.
     */
    @Override
    public String getPageName() {
        return "帖子详情";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_detail;
    }

    @Override
    public int getToolbarStyle() {
        return 748;
    }
}
