/*
 * Binds the views of a post card under a CardView root: three LikeButton controls, an avatar and a
 * rank image, an image grid, the post text and two plain text lines. bind resolves them one by one
 * in field order. It returns a holder only when all nine are present and otherwise throws with the
 * first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaeger.ninegridimageview.NineGridImageView;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.PostTextView;
import xyz.alvomex.wuster.views.like.LikeButton;

public final class PostItemBinding3 implements ViewBinding {
    @NonNull
    public final CardView rootView;

    /**
     * All three buttons share the LikeButton type, so the only thing telling them apart is the id
     * each was found under: R.id.btnComment, R.id.btnFavorite or R.id.btnLike.
     */
    @NonNull
    public final LikeButton btnComment;

    @NonNull
    public final LikeButton btnFavorite;

    @NonNull
    public final LikeButton btnLike;

    /**
     * Avatar and rank are both CircleImageView. Swapping their ids in a layout would bind each to
     * the other's field without any error.
     */
    @NonNull
    public final CircleImageView ivAvatar;

    @NonNull
    public final NineGridImageView ivGrid;

    @NonNull
    public final CircleImageView ivRank;

    @NonNull
    public final PostTextView tvContent;

    @NonNull
    public final TextView tvNickname;

    @NonNull
    public final TextView tvTime;

    /**
     * Takes the views as given, with no null checks; bind is the route that ensures each argument
     * was found.
     */
    public PostItemBinding3(@NonNull CardView rootView, @NonNull LikeButton btnComment,
            @NonNull LikeButton btnFavorite, @NonNull LikeButton btnLike, @NonNull CircleImageView ivAvatar,
            @NonNull NineGridImageView ivGrid, @NonNull CircleImageView ivRank,
            @NonNull PostTextView tvContent, @NonNull TextView tvNickname, @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.btnComment = btnComment;
        this.btnFavorite = btnFavorite;
        this.btnLike = btnLike;
        this.ivAvatar = ivAvatar;
        this.ivGrid = ivGrid;
        this.ivRank = ivRank;
        this.tvContent = tvContent;
        this.tvNickname = tvNickname;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static PostItemBinding3 bind(@NonNull View rootView) {
        // Holds the id of the lookup under way. If ivGrid is absent after the first four succeed,
        // id is R.id.ivGrid when the block is left, and the message names it.
        int id;
        missingId: {
            id = R.id.btnComment;
            LikeButton btnComment = ViewBindings.findChildViewById(rootView, id);
            if (btnComment == null) {
                break missingId;
            }

            id = R.id.btnFavorite;
            LikeButton btnFavorite = ViewBindings.findChildViewById(rootView, id);
            if (btnFavorite == null) {
                break missingId;
            }

            id = R.id.btnLike;
            LikeButton btnLike = ViewBindings.findChildViewById(rootView, id);
            if (btnLike == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.ivGrid;
            NineGridImageView ivGrid = ViewBindings.findChildViewById(rootView, id);
            if (ivGrid == null) {
                break missingId;
            }

            id = R.id.ivRank;
            CircleImageView ivRank = ViewBindings.findChildViewById(rootView, id);
            if (ivRank == null) {
                break missingId;
            }

            id = R.id.tvContent;
            // The view under R.id.tvContent must be a PostTextView; otherwise the assignment
            // throws ClassCastException before the null check is reached.
            PostTextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tvNickname;
            TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
            if (tvNickname == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            return new PostItemBinding3((CardView) rootView, btnComment, btnFavorite, btnLike, ivAvatar, ivGrid,
                    ivRank, tvContent, tvNickname, tvTime);
        }
        // The message is built from a resource name, such as the one for R.id.tvTime when only the
        // last lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
