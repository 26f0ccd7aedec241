/*
 * Shows one forum post or tree-hole item with its paged comments, and lets the viewer like, edit,
 * delete or report the post and copy, view, delete or report comments. The post comes either as a
 * serialized argument or is fetched by id in loadPost. After that, bindData is the one place that
 * pushes post state into the header, toolbar menu and bottom bar. Comments load page by page
 * through loadComments, which keeps the server-reported page number in the page field. Likes and
 * comment changes are published on the App event bus as PostChange, TreeHoleChange or
 * CommentChange, and the onChange handlers apply matching events back to this screen.
 */
package xyz.alvomex.wuster.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import e.u.a.l_2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import m.k_2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.adapter.ImageGridAdapter;
import xyz.alvomex.wuster.adapter.JsonUtils;
import xyz.alvomex.wuster.adapter.PostDetailAdapter;
import xyz.alvomex.wuster.base.BasePost;
import xyz.alvomex.wuster.base.ItemClickHolder;
import xyz.alvomex.wuster.bean.Comment;
import xyz.alvomex.wuster.bean.MultiDataEntity;
import xyz.alvomex.wuster.bean.Post;
import xyz.alvomex.wuster.bean.TreeHoleItem;
import xyz.alvomex.wuster.databinding.FragmentPostDetailBinding;
import xyz.alvomex.wuster.databinding.PostDetailContentBinding;
import xyz.alvomex.wuster.dialog.ConfirmDialog;
import xyz.alvomex.wuster.event.CommentChange;
import xyz.alvomex.wuster.event.PostChange;
import xyz.alvomex.wuster.event.TreeHoleChange;
import xyz.alvomex.wuster.list.CommentItemBinder;
import xyz.alvomex.wuster.utils.DimensionUtils;
import xyz.alvomex.wuster.utils.ResultCallback;
import xyz.alvomex.wuster.utils.TimeUtils;
import xyz.alvomex.wuster.utils.UrlUtils;

public class PostDetailFragment extends ChildFragment {

    /**
     * The post on screen, either a Post or a TreeHoleItem. It stays null until the argument is
     * read or loadPost succeeds, and likePost and the onChange handlers replace or change it.
     */
    public BasePost post;
    /**
     * Id sent with every request and used to filter incoming change events. It is set in
     * onViewCreated before the first comment load.
     */
    public int postId;
    public FragmentPostDetailBinding binding;
    public PostDetailAdapter adapter;
    public PostDetailContentBinding contentBinding;
    /**
     * Last page number reported by the server, not the last page requested. loadNextPage asks for
     * page + 1.
     */
    public int page = 1;
    /**
     * When true, the header avatar is given no click listener, so the viewer can't open another
     * user page from here.
     */
    public boolean fromUserPage;
    /**
     * Picks the query action in loadPost: 157 means queryPostList and any other value means
     * queryTreeHoleList.
     */
    public int type;
    public final ImageGridAdapter imageAdapter = new ImageGridAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tree_hole_detail;
    }

    /**
     * Builds an instance that must fetch its post. The id is stored as a Serializable Integer, and
     * Bundle.getInt in onViewCreated reads that boxed value back.
     */
    public static PostDetailFragment newPostInstanceById(int id, int type) {
        Bundle args = new Bundle();
        args.putSerializable("postId", id);
        args.putInt("type", type);
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PostDetailFragment newPostInstance(BasePost post) {
        return newPostInstanceWithUserFlag(post, false);
    }

    /**
     * Builds an instance that already holds its post, so no fetch is needed. No type is stored, so
     * onViewCreated falls back to 157 for these.
     */
    public static PostDetailFragment newPostInstanceWithUserFlag(BasePost post, boolean fromUserPage) {
        Bundle args = new Bundle();
        args.putSerializable("post", post);
        args.putBoolean("fromUserPage", fromUserPage);
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated() {
        // Without o() nothing below can be read, so the view stays unconfigured.
        if (o() == null) {
            return;
        }
        type = o().getInt("type", 157);
        fromUserPage = o().getBoolean("fromUserPage", false);
        setupToolbar();
        DimensionUtils.setLightMode(getHostActivity(), true);
        setTitle("详情");
        ((View) getToolbar().getParent()).setBackgroundColor(Color.parseColor("#FAFAFA"));
        getToolbar().setTitleTextColor(F().getColor(R.color.content));
        if (getToolbar().getNavigationIcon() != null) {
            getToolbar().getNavigationIcon().setColorFilter(F().getColor(R.color.content), PorterDuff.Mode.SRC_IN);
        }
        // The menu must be inflated here, before bindData runs, because bindData looks up the
        // delete and edit items to set whether they show.
        initToolbar();
        post = (BasePost) o().getSerializable("post");
        // binding must exist and initAdapter must run before bindData, because bindData writes
        // into both binding and contentBinding.
        binding = FragmentPostDetailBinding.bind(O());
        adapter = new PostDetailAdapter();
        initAdapter();
        // A passed post is shown at once. Otherwise only the id is known and the header fills in
        // when loadPost's callback calls bindData.
        if (post != null) {
            postId = post.getId();
            bindData(post);
        } else {
            postId = o().getInt("postId");
            loadPost();
        }
        adapter.H().x(this::loadNextPage);
        binding.refreshLayout.setOnRefreshListener(this::refreshComments);
        // Registered after initAdapter, because contentBinding is created there.
        contentBinding.imageGrid.setItemImageClickListener(this::openImagePreview);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(l1()));
        binding.recyclerView.setAdapter(adapter);
        binding.bottomBar.likeButton.setOnClickListener(this::onLikeClicked);
        binding.bottomBar.commentButton.setOnClickListener(this::scrollToFirstComment);
        binding.bottomBar.inputButton.setOnClickListener(this::openCommentInput);
        // Long-pressing a comment opens a list of options. The chosen label is matched as a string
        // in onOptionSelected, so the labels here and in the switch must stay the same.
        adapter.commentBinder.setOnItemClickListener(new ItemClickHolder.OnItemClickListener<Comment>() {

            private void onOptionSelected(Comment comment, String title, int position) {
                // Each case label must match, character for character, a string added to itemList
                // in onItemLongClick.
                switch (title) {
                    case "复制":
                        ClipboardManager clipboard = (ClipboardManager) getHostActivity()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Label", comment.getContent());
                        // When no clipboard service is available, the failure message is shown
                        // instead of copying.
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            e.k.a.k_2.o("复制成功");
                        } else {
                            e.k.a.k_2.o("复制失败");
                        }
                        break;
                    case "查看图片":
                        ImagePreviewFragment.newSingleImageInstance(comment.getImage()).start(getParentManager());
                        break;
                    case "删除":
                        // Nothing is deleted until the dialog is confirmed. deleteComment then
                        // publishes the change that removes the comment from the list.
                        ConfirmDialog.show(getHostActivity(), "删除", "确认要删除？", (dialog, which) -> {
                            deleteComment(comment);
                            return false;
                        });
                        break;
                    case "举报":
                        // Opens the report page with type comment and this comment's id as query
                        // parameters.
                        WebFragment.Builder
                                .of("http://forum.example/report")
                                .addParam("type", "comment")
                                .addParam("id", String.valueOf(comment.getId()))
                                .setMode(WebFragment.Builder.MODE_DEFAULT)
                                .build()
                                .start(getParentManager());
                        break;
                }
            }

            @Override
            public void onItemClick(View holder, Comment data, int position) {
                super.onItemClick(holder, data, position);
            }

            // Builds the options for one comment: copy always, view image only when the comment
            // has an image, delete for the viewer's own comment, and report for anyone else's.
            @Override
            public boolean onItemLongClick(View holder, Comment data, int position) {
                List<String> itemList = new ArrayList<>();
                itemList.add("复制");
                if (!TextUtils.isEmpty(data.getImage())) {
                    itemList.add("查看图片");
                }
                if (account.getUser().equals(data.getUser())) {
                    itemList.add("删除");
                }
                if (!data.getUser().equals(account.getUser())) {
                    itemList.add("举报");
                }
                // The picked label and its index go to onOptionSelected, which uses only the
                // label.
                e.o.a.k.a.k0(getHostActivity(), "评论选项", itemList.toArray(new String[0]), (text, which) -> {
                    onOptionSelected(data, text, which);
                });
                // Returning true consumes the long press, so the ordinary click handler is not run
                // as well.
                return true;
            }
        });
        adapter.commentBinder.setOnCommentClickListener(new CommentItemBinder.OnCommentClickListener() {
            @Override
            public void onImageClick(CommentItemBinder.CommentViewHolder holder, Comment data) {
                ImagePreviewFragment.newSingleImageInstance(data.getImage()).start(getParentManager());
            }

            @Override
            public void onUserClick(CommentItemBinder.CommentViewHolder holder, Comment data) {
                UserPageFragment.newInstance(data.getUser()).start(getParentManager());
            }
        });
        // Page 1 is requested at once, even when the post itself is still loading, because only
        // postId is needed.
        loadComments(1, false);
    }

    /**
     * post can still be null while loadPost is running. likePost then returns without sending
     * anything.
     */
    private void onLikeClicked(View v) {
        likePost(post);
    }

    /**
     * Sends the current liked state, 1 or 0, and takes the new state from the reply's liked field.
     * Example: with 5 likes and not liked, isLiked=0 is sent. If the reply says liked is true, the
     * count becomes 6. Nothing changes when the error code is not 0.
     */
    public final void likePost(BasePost data) {
        if (data == null) {
            return;
        }
        k_2.q("https://forum.example/v4/post.php?act=likePost")
                .t("token", App.getToken())
                .t("postId", data.getId())
                .t("isLiked", data.isLiked() ? 1 : 0)
                .f()
                .z(AndroidSchedulers.mainThread())
                .G(l_2.b(this))
                .c(new ResultCallback<String>(null) {
                    @Override
                    public void onResult(String resultRaw) throws Throwable {
                        if (getErrorCode() == 0) {
                            data.setLiked(getJson().getBoolean("liked"));
                            if (data.isLiked()) {
                                data.setLikesCount(data.getLikesCount() + 1);
                            } else {
                                data.setLikesCount(data.getLikesCount() - 1);
                            }
                            // The updated object replaces post before the event is published, so
                            // event listeners and bindData see the new count.
                            post = data;
                            // isPost decides which event class and cast are used. Code 607 is the
                            // same code the onChange handlers react to by rebinding.
                            if (data.isPost()) {
                                App.getEventBus().l(new PostChange(607, (Post) post));
                            } else {
                                App.getEventBus().l(new TreeHoleChange(607, (TreeHoleItem) post));
                            }
                            bindData(data);
                        }
                    }
                });
    }

    @Override
    public void s0() {
        // Removes the tempComment entry from the default shared preferences before the base
        // teardown runs. apply writes the change in the background.
        PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .edit()
                .remove("tempComment")
                .apply();
        super.s0();
    }

    /**
     * Pull-to-refresh reloads from page 1. clearOldData only controls whether a network error
     * shows a message.
     */
    private void refreshComments() {
        loadComments(1, true);
    }

    private void loadNextPage() {
        loadComments(page + 1, false);
    }

    /**
     * The header view is inflated here and handed to the adapter. It must exist before bindData or
     * the image grid listener can use it.
     */
    public final void initAdapter() {
        contentBinding = PostDetailContentBinding.inflate(y());
        adapter.h(contentBinding.getRoot());
        adapter.H().w(false);
    }

    /**
     * Sets up the three toolbar actions: report, delete and edit. Only report works without a
     * loaded post, since it sends only postId.
     */
    public final void initToolbar() {
        inflateMenu(R.menu.post_menu);
        setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menuIllegalReport) {
                    // Reports the whole post with type TreeHole and the current postId as query
                    // parameters.
                    WebFragment.Builder
                            .of("http://forum.example/report")
                            .addParam("type", "TreeHole")
                            .addParam("id", String.valueOf(postId))
                            .setMode(WebFragment.Builder.MODE_DEFAULT)
                            .build()
                            .start(getParentManager());
                } else if (item.getItemId() == R.id.post_menuDel) {
                    // After confirmation the post is deleted by postId. On success code 741 is
                    // published for the matching post class and getParentManager().F0() is called.
                    // On failure the server message is shown.
                    ConfirmDialog.show(getHostActivity(), "删除", "确认要删除？", (dialog, which) -> {
                        k_2.q("https://forum.example/v4/post.php?act=deletePost")
                                .t("token", App.getToken())
                                .t("postId", postId)
                                .f()
                                .z(AndroidSchedulers.mainThread())
                                .G(l_2.b(PostDetailFragment.this))
                                .c(new ResultCallback<String>(createLoadingDialogWithText("删除中...")) {
                                    @Override
                                    public void onResult(String resultRaw) throws Throwable {
                                        if (isSuccess()) {
                                            e.k.a.k_2.o("删除成功:)");
                                            if (post.isPost()) {
                                                App.getEventBus().l(new PostChange(741, (Post) post));
                                            } else {
                                                App.getEventBus().l(new TreeHoleChange(741, (TreeHoleItem) post));
                                            }
                                            getParentManager().F0();
                                        } else {
                                            e.k.a.k_2.o(getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        super.onError(throwable);
                                        e.k.a.k_2.o("删除失败！请检查网络:(");
                                    }
                                });
                        return false;
                    });
                } else if (item.getItemId() == R.id.post_menuEdit) {
                    // Opens the editor with the current post.
                    PostInputFragment.newEditInstance(post)
                            .start(getParentManager());
                }
                // Every menu item counts as handled, including ids not matched above.
                return true;
            }
        });
    }

    private void scrollToFirstComment(View v) {
        // Position 1 is the first row after position 0. This assumes the first comment sits right
        // after the header.
        binding.recyclerView.smoothScrollToPosition(1);
    }

    private void openCommentInput(View v) {
        CommentInputFragment.newInstance(postId).showDialog(getParentManager());
    }

    /**
     * Refreshes the header and bottom bar from a post. The delete and edit items show only when
     * isSelf is true.
     */
    public final void bindData(BasePost data) {
        System.out.println("PostDetailFragment.bindData:self:" + data.isSelf());
        getToolbar().getMenu().findItem(R.id.post_menuDel).setVisible(data.isSelf());
        getToolbar().getMenu().findItem(R.id.post_menuEdit).setVisible(data.isSelf());
        // A positive count shows the number. Zero shows three spaces on the button and a plain
        // label in the header. Example: 3 likes shows 3 on the button and the likes_count_ text
        // with 3.
        if (data.getLikesCount() > 0) {
            binding.bottomBar.likeButton.d(String.valueOf(data.getLikesCount()));
            contentBinding.likesCountText.setText(M(R.string.likes_count_, data.getLikesCount()));
        } else {
            binding.bottomBar.likeButton.d("   ");
            contentBinding.likesCountText.setText(R.string.like);
        }
        // A liked post gets the thumb-up icon in red. Otherwise the outline icon uses the
        // secondary button color.
        if (data.isLiked()) {
            binding.bottomBar.likeButton.b(Objects.requireNonNull(ResourcesCompat.getDrawable(l1().getResources(), R.drawable.ic_thumb_up, null)));
            binding.bottomBar.likeButton.c(l1().getResources().getColor(R.color.red));
        } else {
            binding.bottomBar.likeButton.b(Objects.requireNonNull(ResourcesCompat.getDrawable(l1().getResources(), R.drawable.ic_like, null)));
            binding.bottomBar.likeButton.c(l1().getResources().getColor(R.color.secondaryBtnText));
        }
        // Same rule as likes: a number when positive, three spaces and a plain label when zero.
        if (data.getCommentsCount() > 0) {
            contentBinding.commentsCountText.setText(M(R.string.comments_count_, data.getCommentsCount()));
            binding.bottomBar.commentButton.d(String.valueOf(data.getCommentsCount()));
        } else {
            binding.bottomBar.commentButton.d("   ");
            contentBinding.commentsCountText.setText(R.string.comment);
        }
        contentBinding.imageGrid.setAdapter(imageAdapter);
        contentBinding.imageGrid.setImagesData(data.getImages());
        contentBinding.contentText.setText(data.getContent());
        contentBinding.timeText.setText(TimeUtils.format(data.getTime(), true));
        contentBinding.nicknameText.setText(data.getNickname());
        // Anonymous posts hide the nickname and show a gender icon: gender 1 gives the male icon
        // and any other value the female one. The anonymous label shows only when post is a Post.
        if (post.isAnonymous()) {
            contentBinding.avatarImage.setOnClickListener(null);
            contentBinding.avatarImage.setImageResource(data.getGender() == 1 ?
                    R.drawable.ic_anonymous_male : R.drawable.ic_anonymous_female);
            contentBinding.nicknameText.setVisibility(View.GONE);
            contentBinding.anonymousLabel.setVisibility(post.isPost() ? View.VISIBLE : View.GONE);
        } else {
            if (!fromUserPage) {
                // 不是由用户页面过来的，则打开
                contentBinding.avatarImage.setOnClickListener(v -> openUserPage(data, v));
            } else {
                contentBinding.avatarImage.setOnClickListener(null);
            }
            contentBinding.nicknameText.setVisibility(View.VISIBLE);
            // This branch casts post to Post to read its avatar URL, which UrlUtils.toFullUrl
            // turns into the full URL Glide loads.
            Glide.with(contentBinding.avatarImage)
                    .load(UrlUtils.toFullUrl(((Post) post).getAvatar()))
                    .apply(ItemClickHolder.avatarOptions())
                    .into(contentBinding.avatarImage);
            contentBinding.anonymousLabel.setVisibility(View.GONE);
        }
    }

    private void openUserPage(BasePost data, View v) {
        UserPageFragment.newInstance(data.getUser()).start(getParentManager());
    }

    /**
     * Deletes one comment by id. On success it publishes CommentChange code 741, and onChange then
     * removes the row and lowers the count.
     */
    public final void deleteComment(Comment comment) {
        k_2.q("https://forum.example/v4/post.php?act=deleteComment")
                .t("token", App.getToken())
                .t("commentId", comment.getId())
                .f()
                .z(AndroidSchedulers.mainThread())
                .G(l_2.b(this))
                .c(new ResultCallback<String>(createLoadingDialogWithText("删除中...")) {
                    @Override
                    public void onResult(String resultRaw) throws Throwable {
                        if (isSuccess()) {
                            App.getEventBus().l(new CommentChange(741, comment));
                        } else {
                            e.k.a.k_2.o(getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Runs the base error handling first, then shows a network failure
                        // message.
                        super.onError(throwable);
                        e.k.a.k_2.o("网络请求失败:(");
                    }
                });
    }

    /**
     * Fetches the post by postId with the action chosen by type. The reply's data field is parsed
     * as a list, and its first element's runtime class decides whether post becomes a Post or a
     * TreeHoleItem.
     */
    public final void loadPost() {
        k_2.q("https://forum.example/v4/post.php?act="
                + (type == 157 ? "queryPostList" : "queryTreeHoleList"))
                .t("token", App.getToken())
                .t("postId", postId)
                .f()
                .z(AndroidSchedulers.mainThread())
                .G(l_2.b(this))
                .c(new ResultCallback<String>(createLoadingDialog()) {
                    @Override
                    public void onResult(String resultRaw) throws Throwable {
                        if (getJson().getInt("error") == 0) {
                            List<MultiDataEntity> dataList = JsonUtils.getGson().fromJson(getJson().getString("data"), new TypeToken<ArrayList<MultiDataEntity>>() {
                            }.getType());
                            // An empty list shows a not-found message, calls
                            // getParentManager().F0() and skips binding.
                            if (dataList.size() == 0) {
                                // 帖子不存在或已被删除
                                e.k.a.k_2.o("该帖子不存在或已被删除:(");
                                getParentManager().F0();
                                return;
                            }
                            if (dataList.get(0) instanceof Post) {
                                post = (Post) dataList.get(0);
                            } else {
                                post = (TreeHoleItem) dataList.get(0);
                            }
                            bindData(post);
                        } else {
                            // A non-zero error shows the server's msg text, and the header stays
                            // unbound.
                            e.k.a.k_2.o(getJson().getString("msg"));
                        }
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        getParentManager().F0();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        e.k.a.k_2.o("请求数据失败！请检测网络后再试:)");
                    }
                });
    }

    /**
     * Requests one page of comments and passes the page as a parameter. The page parameter hides
     * the field of the same name, so the field has to be written as PostDetailFragment.this.page.
     */
    public final void loadComments(int page, boolean clearOldData) {
        adapter.startLoading();
        k_2.q("https://forum.example/v4/post.php?act=getComment")
                .t("token", App.getToken())
                .t("lastId", getLastCommentId(page))
                .t("page", page)
                .t("postId", postId)
                .f()
                .z(AndroidSchedulers.mainThread())
                .a(new ResultCallback<String>(null) {

                    @Override
                    public void onResult(String resultRaw) throws Throwable {
                        // The refresh spinner is stopped on every reply, whether it succeeds or
                        // fails.
                        binding.refreshLayout.setRefreshing(false);
                        if (isSuccess()) {
                            List<MultiDataEntity> dataList = JsonUtils.getGson().fromJson(getJson().getString("data"), new TypeToken<ArrayList<MultiDataEntity>>() {
                            }.getType());
                            // Page 1 replaces the list instead of appending to it, for both the
                            // first load and pull-to-refresh.
                            if (page == 1) {
                                adapter.w().clear();
                            }
                            // An empty page ends loading. It returns before page is updated, so
                            // the stored page number stays the same.
                            if (dataList.size() == 0) {
                                adapter.loadEnd();
                                return;
                            }
                            // Example: 12 comments on page 1 is fewer than 20, so adapter.H().q()
                            // is called straight away.
                            if (page == 1 && dataList.size() < 20) {
                                // 如果是第一页，且请求到的数量小于页数大小，即全部加载，需要手动关闭自动加载
                                adapter.H().q();
                            }
                            adapter.g(dataList);
                            // Stores the page number from the server's page field, which
                            // loadNextPage then adds one to.
                            PostDetailFragment.this.page = getJson().getInt("page");
                            adapter.loadComplete();
                        } else {
                            // The retry action asks again for the same page, and the server's msg
                            // is shown.
                            adapter.loadFailed((View v) -> retryLoadPage(page, v));
                            e.k.a.k_2.o(getJson().getString("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        binding.refreshLayout.setRefreshing(false);
                        System.out.println("TeamFragment.onError");
                        super.onError(throwable);
                        // A retry asks for the same page with clearOldData false. The network
                        // message shows only for pull-to-refresh loads.
                        adapter.loadFailed((View v) -> retryLoad(page, v));
                        if (clearOldData) {
                            e.k.a.k_2.o("请求数据失败！请检测网络后再试:)");
                        }
                    }

                    private void retryLoadPage(int page, View v) {
                        loadComments(page, false);
                    }

                    private void retryLoad(int page, View v) {
                        loadComments(page, false);
                    }
                });
    }

    /**
     * The grid's image list is cast to ArrayList, so the list it supplies must be an ArrayList for
     * the cast to work.
     */
    private void openImagePreview(Context context, ImageView iv, int position, List<String> imageList) {
        ImagePreviewFragment.newInstance((ArrayList<String>) imageList, position)
                .start(getParentManager());
    }

    /**
     * Works out the lastId parameter. Page 1 always sends 0. On later pages it sends the id of the
     * item at adapter.indexOfType(Comment.class) when that index is below the size of adapter.w().
     * Example: index 2 with 15 items sends item 2's id, while an index of 15 or more sends 0.
     */
    public final int getLastCommentId(int page) {
        if (page == 1) {
            return 0;
        }
        int commentPos = adapter.indexOfType(Comment.class);
        if (commentPos < adapter.w().size()) {
            return ((Comment) adapter.w().get(commentPos)).getId();
        } else {
            return 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(PostChange event) {
        switch (event.getType()) {
            case 607:
                if (event.getData().getId() != postId) {
                    break;
                }
                bindData(event.getData());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(TreeHoleChange event) {
        switch (event.getType()) {
            case 607:
                if (event.getData().getId() != postId) {
                    break;
                }
                bindData(event.getData());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(CommentChange event) {
        switch (event.getType()) {
            case 459:
                post.setCommentsCount(post.getCommentsCount() + 1);
                int lastCommentIndex = adapter.indexOfType(Comment.class);
                adapter.e(lastCommentIndex, event.getData());
                binding.recyclerView.smoothScrollToPosition(lastCommentIndex + 1);
                break;
            case 741:
                post.setCommentsCount(post.getCommentsCount() - 1);
                adapter.Z(event.getData());
                break;
            case 607:
                int commentPos = adapter.w().indexOf(event.getData());
                adapter.e0(commentPos, event.getData());
                break;
            default:
                break;
        }
        // Runs for every event type, including the default case, and publishes post with code 607.
        // onChange(PostChange) or onChange(TreeHoleChange) then rebinds the counts for this
        // postId.
        if (post.isPost()) {
            App.getEventBus().l(new PostChange(607, (Post) post));
        } else {
            App.getEventBus().l(new TreeHoleChange(607, (TreeHoleItem) post));
        }
    }
}
