/*
 * Keeps typed references to the children of a post card layout whose root is a CardView. The
 * children are two LikeButton instances, two images, an image grid, a tagged content text and two
 * plain text views. The static bind method finds the eight children by id and constructs the
 * instance in one step, or throws a NullPointerException naming the first child it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaeger.ninegridimageview.NineGridImageView;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.TagTextView;
import xyz.alvomex.wuster.views.like.LikeButton;

public final class PostItemBinding implements ViewBinding {
  /**
   * The CardView passed to bind; it is the card itself, not a child looked up by id.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final LikeButton btnComment;

  @NonNull
  public final LikeButton btnLike;

  @NonNull
  public final ImageView ivAdminUser;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final NineGridImageView ivGrid;

  @NonNull
  public final TagTextView tvContent;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvTime;

  /**
   * Stores references only. btnComment and btnLike share the LikeButton type, so swapping these
   * two arguments still compiles.
   */
  public PostItemBinding(@NonNull CardView rootView, @NonNull LikeButton btnComment,
      @NonNull LikeButton btnLike, @NonNull ImageView ivAdminUser,
      @NonNull CircleImageView ivAvatar, @NonNull NineGridImageView ivGrid,
      @NonNull TagTextView tvContent, @NonNull TextView tvNickname, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnComment = btnComment;
    this.btnLike = btnLike;
    this.ivAdminUser = ivAdminUser;
    this.ivAvatar = ivAvatar;
    this.ivGrid = ivGrid;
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
  public static PostItemBinding bind(@NonNull View rootView) {
    // Look up every required child; the first missing one is reported by its resource name.
    int id;
    // Search order is btnComment, btnLike, ivAdminUser, ivAvatar, ivGrid, tvContent, tvNickname,
    // tvTime. For a layout lacking both ivGrid and tvTime, the break at ivGrid fires first and
    // tvTime is never looked up.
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

      id = R.id.ivAdminUser;
      ImageView ivAdminUser = ViewBindings.findChildViewById(rootView, id);
      if (ivAdminUser == null) {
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

      id = R.id.tvContent;
      TagTextView tvContent = ViewBindings.findChildViewById(rootView, id);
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

      // The cast throws ClassCastException when the root is any view other than a CardView.
      return new PostItemBinding((CardView) rootView, btnComment, btnLike, ivAdminUser, ivAvatar,
          ivGrid, tvContent, tvNickname, tvTime);
    }
    // getResourceName maps the failed id back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
