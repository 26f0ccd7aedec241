/*
 * Binds a LinearLayout root holding three LikeButton views and one Button. bind() finds the four
 * buttons by id in order and gives up at the first missing one with a NullPointerException naming
 * it. Both rootView and container hold the root itself.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.like.LikeButton;

public final class PostActionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LikeButton btnComment;

  @NonNull
  public final LikeButton btnFavorite;

  @NonNull
  public final LikeButton btnLike;

  @NonNull
  public final Button btnPostComment;

  @NonNull
  public final LinearLayout container;

  public PostActionsBinding(@NonNull LinearLayout rootView, @NonNull LikeButton btnComment,
      @NonNull LikeButton btnFavorite, @NonNull LikeButton btnLike, @NonNull Button btnPostComment,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.btnComment = btnComment;
    this.btnFavorite = btnFavorite;
    this.btnLike = btnLike;
    this.btnPostComment = btnPostComment;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostActionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Each id is stored just before its lookup so that a break leaves the failing id behind for
    // the message.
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

      id = R.id.btnPostComment;
      Button btnPostComment = ViewBindings.findChildViewById(rootView, id);
      if (btnPostComment == null) {
        break missingId;
      }

      // container is not looked up. It is the root cast to LinearLayout, so it can never be
      // missing, and it refers to the same object as rootView.
      LinearLayout container = (LinearLayout) rootView;

      // A root that is not a LinearLayout would already have thrown ClassCastException on the line
      // above. Here the same root is passed twice, once as rootView and once as container.
      return new PostActionsBinding((LinearLayout) rootView, btnComment, btnFavorite, btnLike,
          btnPostComment, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
