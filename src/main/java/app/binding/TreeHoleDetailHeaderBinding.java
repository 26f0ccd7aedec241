/*
 * Binds a detail header: a ConstraintLayout root with a CircleImageView, a NineGridImageView and
 * eight text views, one of them an AppCompatTextView. Callers either inflate the
 * header_tree_hole_detail layout through one of two inflate overloads, both of which end in bind,
 * or call bind on an existing root. bind resolves ten ids in a fixed order and stops at the first
 * missing one with a NullPointerException naming its resource. Only then is the root cast and the
 * constructor called.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaeger.ninegridimageview.NineGridImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;

/**
 * 静态ViewBinding类别
 */
public final class TreeHoleDetailHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final NineGridImageView ivGrid;

  @NonNull
  public final TextView tvCommentsCount;

  @NonNull
  public final TextView tvContent;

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

  /**
   * Unlike the other text fields, this one is typed as AppCompatTextView, so the view with this id
   * must be that class or a subclass.
   */
  @NonNull
  public final AppCompatTextView tvVisitCount;

  public TreeHoleDetailHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView ivAvatar, @NonNull NineGridImageView ivGrid,
      @NonNull TextView tvCommentsCount, @NonNull TextView tvContent,
      @NonNull TextView tvFavoriteCount, @NonNull TextView tvFlagAnonymous,
      @NonNull TextView tvLikesCount, @NonNull TextView tvNickname, @NonNull TextView tvTime,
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
   * Inflates with no parent, so the root is not attached and gets no layout params from a parent;
   * the caller adds it wherever it is needed.
   */
  @NonNull
  public static TreeHoleDetailHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false even when attachToParent is true, and the view is added with
   * addView afterwards. parent must therefore be non-null whenever attachToParent is true.
   */
  @NonNull
  public static TreeHoleDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_tree_hole_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TreeHoleDetailHeaderBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    // With ten lookups, the reported id depends on order: if tvLikesCount and tvVisitCount are
    // both absent, the error names tvLikesCount.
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
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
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
      AppCompatTextView tvVisitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvVisitCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the header root is not a ConstraintLayout, after all
      // ten children were found.
      return new TreeHoleDetailHeaderBinding((ConstraintLayout) rootView, ivAvatar, ivGrid,
          tvCommentsCount, tvContent, tvFavoriteCount, tvFlagAnonymous, tvLikesCount, tvNickname,
          tvTime, tvVisitCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
