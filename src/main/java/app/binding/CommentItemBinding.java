/*
 * Binds one comment entry: a FrameLayout root with a CircleImageView, a RoundCornerImageView,
 * three TextViews, a LinearLayout and two LikeButton views. bind checks the eight children in a
 * fixed order and raises a NullPointerException naming the first id it cannot find. Only when all
 * are present does it cast the root and construct the binding. The two LikeButton fields share one
 * view type, so only their ids tell them apart.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.RoundCornerImageView;
import xyz.alvomex.wuster.views.like.LikeButton;

/**
 * 静态ViewBinding类别
 */
public final class CommentItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * btnComment and btnLike are both LikeButton instances. Swapping their ids in the layout would
   * still bind without error, so the ids alone decide which field gets which view.
   */
  @NonNull
  public final LikeButton btnComment;

  @NonNull
  public final LikeButton btnLike;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final RoundCornerImageView ivImage;

  /**
   * Typed as LinearLayout, so the view with this id must be a LinearLayout or a subclass. A view
   * of another type fails with ClassCastException at the assignment in bind, not with the
   * missing-view error.
   */
  @NonNull
  public final LinearLayout replyContainer;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvTime;

  public CommentItemBinding(@NonNull FrameLayout rootView, @NonNull LikeButton btnComment,
      @NonNull LikeButton btnLike, @NonNull CircleImageView ivAvatar,
      @NonNull RoundCornerImageView ivImage, @NonNull LinearLayout replyContainer,
      @NonNull TextView tvContent, @NonNull TextView tvNickname, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnComment = btnComment;
    this.btnLike = btnLike;
    this.ivAvatar = ivAvatar;
    this.ivImage = ivImage;
    this.replyContainer = replyContainer;
    this.tvContent = tvContent;
    this.tvNickname = tvNickname;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentItemBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    // The order of checks decides which id is reported: with both btnLike and tvTime absent, the
    // message names btnLike because it is looked up first.
    missingId: {
      id = R.id.btnComment;
      LikeButton btnComment = ViewBindings.findChildViewById(rootView, id);
      if (btnComment == null) {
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

      id = R.id.ivImage;
      RoundCornerImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.replyContainer;
      LinearLayout replyContainer = ViewBindings.findChildViewById(rootView, id);
      if (replyContainer == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only with every child non-null; the FrameLayout cast is the last step that can
      // fail.
      return new CommentItemBinding((FrameLayout) rootView, btnComment, btnLike, ivAvatar, ivImage,
          replyContainer, tvContent, tvNickname, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
