/*
 * Binds a card layout. bind collects three LikeButtons, a CircleImageView, a NineGridImageView,
 * four TextViews, an ImageView, an inner CardView and a MultiWaveHeader from inside the root card,
 * then hands them to the constructor. The root appears twice in the result, as rootView and as
 * cardView, and both point at the same CardView. A child missing by ID ends binding with a
 * NullPointerException naming that ID; the root itself is never looked up, only cast.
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
import com.scwang.wave.MultiWaveHeader;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.like.LikeButton;

public final class PostItemBinding2 implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final LikeButton btnComment;

  @NonNull
  public final LikeButton btnFavorite;

  @NonNull
  public final LikeButton btnLike;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final CardView imgCard;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final NineGridImageView ivGrid;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPublic;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final MultiWaveHeader wave;

  /**
   * The constructor takes rootView and cardView as separate parameters. bind passes the same
   * object for both, but nothing here requires them to be equal when the constructor is called
   * directly.
   */
  public PostItemBinding2(@NonNull CardView rootView, @NonNull LikeButton btnComment,
      @NonNull LikeButton btnFavorite, @NonNull LikeButton btnLike, @NonNull ImageView imageView6,
      @NonNull CardView imgCard, @NonNull CircleImageView ivAvatar,
      @NonNull NineGridImageView ivGrid, @NonNull TextView tvContent, @NonNull TextView tvName,
      @NonNull TextView tvPublic, @NonNull TextView tvTime, @NonNull CardView cardView,
      @NonNull MultiWaveHeader wave) {
    this.rootView = rootView;
    this.btnComment = btnComment;
    this.btnFavorite = btnFavorite;
    this.btnLike = btnLike;
    this.imageView6 = imageView6;
    this.imgCard = imgCard;
    this.ivAvatar = ivAvatar;
    this.ivGrid = ivGrid;
    this.tvContent = tvContent;
    this.tvName = tvName;
    this.tvPublic = tvPublic;
    this.tvTime = tvTime;
    this.cardView = cardView;
    this.wave = wave;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PostItemBinding2 bind(@NonNull View rootView) {
    // Each lookup writes its ID here first, so at any break the value is the ID of the view that
    // was absent.
    int id;
    missingId: {
      // btnComment, btnFavorite and btnLike share the LikeButton type and are told apart only by
      // their resource IDs.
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

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.imgCard;
      CardView imgCard = ViewBindings.findChildViewById(rootView, id);
      if (imgCard == null) {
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
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPublic;
      TextView tvPublic = ViewBindings.findChildViewById(rootView, id);
      if (tvPublic == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root card is exposed a second time as its own field
      CardView cardView = (CardView) rootView;

      // The cast just above runs before this lookup. A root that is not a CardView therefore fails
      // with ClassCastException before wave is checked, and that error hides a missing wave.
      id = R.id.wave;
      MultiWaveHeader wave = ViewBindings.findChildViewById(rootView, id);
      if (wave == null) {
        break missingId;
      }

      // cardView is passed as both the first and the thirteenth argument, filling rootView and the
      // cardView field.
      return new PostItemBinding2(cardView, btnComment, btnFavorite, btnLike, imageView6,
          imgCard, ivAvatar, ivGrid, tvContent, tvName, tvPublic, tvTime, cardView, wave);
    }
    // Reached only through a break, with id naming the first absent view in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
