/*
 * Keeps typed references to the children of a list item layout rooted in a FrameLayout: an image,
 * a CardView and two text views. The static bind method resolves the four children by id and
 * builds the instance, or throws a NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class EventItemBinding implements ViewBinding {
  /**
   * The view passed to bind. The root field below is a separate CardView, looked up by id among
   * this view's descendants.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final CardView root;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTitle;

  public EventItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivType,
      @NonNull CardView root, @NonNull TextView tvDate, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivType = ivType;
    this.root = root;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventItemBinding bind(@NonNull View rootView) {
    // Look up every required child; the first missing one is reported by its resource name.
    int id;
    // Lookups run in the order ivType, root, tvDate, tvTitle. The first null stops the search and
    // leaves id on that view, and the code after the block turns that id into a resource name for
    // the message.
    missingId: {
      id = R.id.ivType;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.root;
      CardView root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new EventItemBinding((FrameLayout) rootView, ivType, root, tvDate, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
