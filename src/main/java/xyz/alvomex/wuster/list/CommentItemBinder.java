/*
 * Fills one comment row from a Comment and sends every tap in it to an optional
 * CommentActionListener. onCreateViewHolder inflates the row once, and its holder binds the views
 * a single time. convert runs on every bind: it resets each view an earlier comment may have
 * changed, rebuilds the reply lines from scratch, and attaches new click lambdas that capture this
 * holder and comment. Each lambda reads the listener field when the tap happens, so the listener
 * can be set or replaced after rows are bound, and while it is null every tap does nothing.
 */
package xyz.alvomex.wuster.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.binding.CommentItemBinding;
import app.support.ApiUtils;
import app.support.DateUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import home.ClickableItemBinder;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.bean.Comment;

/**
 * Binds a comment of a post or tree hole: author, text, image, likes and the replies under it.
 * Taps are handed to the CommentActionListener.
 */
public class CommentItemBinder extends ClickableItemBinder<Comment, CommentItemBinder.CommentViewHolder> {
    private CommentActionListener listener;

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflateAdapterView(parent, R.layout.item_comment));
    }

    @Override
    public void convert(CommentViewHolder holder, Comment comment) {
        CommentItemBinding b = holder.binding;
        b.tvNickname.setText(comment.getNickname());
        b.tvTime.setText(DateUtils.formatRelativeString(comment.getCreatedTime(), true));
        b.tvContent.setText(comment.getContent());
        Glide.with(b.getRoot()).load(ApiUtils.toPreviewUrl(comment.getAvatar())).apply(getIconRequestOptions()).into(b.ivAvatar);
        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // comment with no image would still show the previous comment's picture.
        if (TextUtils.isEmpty(comment.getImage())) {
            b.ivImage.setVisibility(View.GONE);
        } else {
            b.ivImage.setVisibility(View.VISIBLE);
            Glide.with(b.getRoot()).load(ApiUtils.toPreviewUrl(comment.getImage())).apply(getImageRequestOptions()).into(b.ivImage);
        }
        // The like button gets a button-click listener below, so a tap does not flip its liked
        // state by itself; onLikeClick must call setLiked or rebind the row for the heart to
        // change.
        b.btnLike.setCount(comment.getLikeCount());
        b.btnLike.setLiked(comment.isLiked());
        b.btnComment.setCount(comment.getReplyCount());

        // Clearing first keeps replies from piling up when a recycled holder is bound to another
        // comment. getReplyList is iterated and sized without a null check, so it must return a
        // list, possibly empty.
        b.replyContainer.removeAllViews();
        for (Comment reply : comment.getReplyList()) {
            TextView line = new TextView(b.getRoot().getContext());
            line.setText(reply.getNickname() + ": " + reply.getContent());
            line.setOnClickListener(v -> { if (listener != null) listener.onReplyClick(holder, comment, reply); });
            // Returns true, consuming the long press, only when a listener is set; with none, the
            // long press is left unhandled.
            line.setOnLongClickListener(v -> {
                if (listener != null) listener.onReplyLongClick(holder, comment, reply);
                return listener != null;
            });
            b.replyContainer.addView(line);
            // A reply with an image gets a second, fixed-text line under its own text, which opens
            // that image through onReplyImageClick.
            if (!TextUtils.isEmpty(reply.getImage())) {
                TextView image = new TextView(b.getRoot().getContext());
                image.setText("[图片]");
                image.setOnClickListener(v -> { if (listener != null) listener.onReplyImageClick(holder, comment, reply); });
                b.replyContainer.addView(image);
            }
        }
        // Only the replies in getReplyList are drawn. When the count is larger, one extra line
        // quotes the full count: 5 replies with 2 loaded shows two reply lines and a line with 5.
        if (comment.getReplyCount() > comment.getReplyList().size()) {
            TextView more = new TextView(b.getRoot().getContext());
            more.setText("查看全部" + comment.getReplyCount() + "条回复");
            more.setOnClickListener(v -> { if (listener != null) listener.onMoreRepliesClick(holder, comment); });
            b.replyContainer.addView(more);
        }
        // Hidden when no reply, image or "more" line was added, so a comment without replies shows
        // no empty container.
        b.replyContainer.setVisibility(b.replyContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);

        b.ivAvatar.setOnClickListener(v -> { if (listener != null) listener.onUserClick(holder, comment.getUserId()); });
        b.ivImage.setOnClickListener(v -> { if (listener != null) listener.onImageClick(holder, comment); });
        b.btnLike.setOnButtonClickListener(v -> { if (listener != null) listener.onLikeClick(holder, comment); });
        b.btnComment.setOnButtonClickListener(v -> { if (listener != null) listener.onReplyCountClick(holder, comment); });
    }

    public static class CommentViewHolder extends BaseViewHolder {
        /**
         * Bound once per inflated view and reused by every convert.
         */
        public final CommentItemBinding binding;

        public CommentViewHolder(View itemView) {
            super(itemView);
            binding = CommentItemBinding.bind(itemView);
        }
    }

    /** What a tap on a part of a comment asks for; each does nothing unless overridden. */
    public interface CommentActionListener {
        default void onUserClick(CommentViewHolder holder, int userId) {
        }

        default void onImageClick(CommentViewHolder holder, Comment comment) {
        }

        default void onLikeClick(CommentViewHolder holder, Comment comment) {
        }

        default void onReplyCountClick(CommentViewHolder holder, Comment comment) {
        }

        default void onMoreRepliesClick(CommentViewHolder holder, Comment comment) {
        }

        default void onReplyClick(CommentViewHolder holder, Comment comment, Comment reply) {
        }

        default void onReplyLongClick(CommentViewHolder holder, Comment comment, Comment reply) {
        }

        default void onReplyImageClick(CommentViewHolder holder, Comment comment, Comment reply) {
        }
    }
}
