/*
 * Binds a ConstraintLayout root with ten children: an avatar, a NineGridImageView, a PostTextView
 * and several counters, a name, a time and a flag as text views. Two inflate() overloads create
 * the layout from its resource and feed the root to bind(). bind() resolves every child by id, in
 * field order, before constructing the binding. The first id not found ends the search with a
 * NullPointerException that names it. getRoot() returns that same root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaeger.ninegridimageview.NineGridImageView;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.PostTextView;

public final class PostHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final NineGridImageView ivGrid;

  @NonNull
  public final TextView tvCommentsCount;

  @NonNull
  public final PostTextView tvContent;

  @NonNull
  public final TextView tvFavoriteCount;

  @NonNull
  public final TextView tvFlagAnonymous;

  @NonNull
  public final TextView tvLikesCount;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final AppCompatTextView tvVisitCount;

  public PostHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull CircleImageView ivAvatar,
      @NonNull NineGridImageView ivGrid, @NonNull TextView tvCommentsCount,
      @NonNull PostTextView tvContent, @NonNull TextView tvFavoriteCount,
      @NonNull TextView tvFlagAnonymous, @NonNull TextView tvLikesCount,
      @NonNull TextView tvNickname, @NonNull TextView tvTime,
      @NonNull AppCompatTextView tvVisitCount) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivGrid = ivGrid;
    this.tvCommentsCount = tvCommentsCount;
    this.tvContent = tvContent;
    this.tvFavoriteCount = tvFavoriteCount;
    this.tvFlagAnonymous = tvFlagAnonymous;
    this.tvLikesCount = tvLikesCount;
    this.tvNickname = tvNickname;
    this.tvTime = tvTime;
    this.tvVisitCount = tvVisitCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment. With no parent to build LayoutParams from, the inflater
   * drops the root's layout_ attributes.
   */
  @NonNull
  public static PostHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false here is required: the three-argument form calls addView on parent when
    // attachToParent is true, and parent is null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PostHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the header itself as the returned view instead of the parent, so bind() below
    // receives the header's root.
    View root = inflater.inflate(R.layout.header_post_detail, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // The labeled block turns each null lookup into a jump to the error path, with id still
    // holding the failed lookup's id.
    missingId: {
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

      id = R.id.tvCommentsCount;
      TextView tvCommentsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentsCount == null) {
        break missingId;
      }

      id = R.id.tvContent;
      PostTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvFavoriteCount;
      TextView tvFavoriteCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFavoriteCount == null) {
        break missingId;
      }

      id = R.id.tvFlagAnonymous;
      TextView tvFlagAnonymous = ViewBindings.findChildViewById(rootView, id);
      if (tvFlagAnonymous == null) {
        break missingId;
      }

      id = R.id.tvLikesCount;
      TextView tvLikesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikesCount == null) {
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

      id = R.id.tvVisitCount;
      // tvVisitCount is declared as AppCompatTextView, unlike the other text fields. The view
      // under this id must be that class or a subclass, or the assignment throws
      // ClassCastException.
      AppCompatTextView tvVisitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvVisitCount == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast requires the root to be a
      // ConstraintLayout.
      return new PostHeaderBinding((ConstraintLayout) rootView, ivAvatar, ivGrid, tvCommentsCount,
          tvContent, tvFavoriteCount, tvFlagAnonymous, tvLikesCount, tvNickname, tvTime,
          tvVisitCount);
    }
    // The resource name replaces the bare integer id so the error says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
