/*
 * Connects a FrameLayout root to seven child views found by id and keeps them in final fields, so
 * callers reach them without doing their own lookups. The static bind method looks up each id in a
 * fixed order, stops at the first one that is not found, and throws a NullPointerException naming
 * that id's resource. Only when all seven are found does it cast the root and call the
 * constructor. getRoot hands back the same FrameLayout that bind received.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;

public final class AvatarGroupBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CircleImageView imageView12;

  @NonNull
  public final CircleImageView imageView13;

  @NonNull
  public final CircleImageView imageView14;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View view5;

  /**
   * The constructor only stores references and does no lookup or checking, so code that calls it
   * directly must supply the views itself.
   */
  public AvatarGroupBinding(@NonNull FrameLayout rootView, @NonNull CircleImageView imageView12,
      @NonNull CircleImageView imageView13, @NonNull CircleImageView imageView14,
      @NonNull ImageView imageView15, @NonNull TextView tvSubTitle, @NonNull TextView tvTitle,
      @NonNull View view5) {
    this.rootView = rootView;
    this.imageView12 = imageView12;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.imageView15 = imageView15;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.view5 = view5;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarGroupBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imageView12;
      // findChildViewById is generic, so the declared type here picks the cast: a view with this
      // id that is not a CircleImageView fails with ClassCastException rather than taking the
      // missing-view path.
      CircleImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.imageView13;
      CircleImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = R.id.imageView14;
      CircleImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every lookup succeeds, so a root of another type
      // throws ClassCastException here, not the NullPointerException below.
      return new AvatarGroupBinding((FrameLayout) rootView, imageView12, imageView13, imageView14,
          imageView15, tvSubTitle, tvTitle, view5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
