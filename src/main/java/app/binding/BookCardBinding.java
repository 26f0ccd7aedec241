/*
 * Holds typed references to the views of a book card whose root is a FrameLayout, so callers read
 * fields instead of searching by id. The static bind method looks up each required child below the
 * given root in a fixed order, then passes them with the cast root to the constructor. The first
 * child it cannot find stops the lookup and raises a NullPointerException naming that child's
 * resource. getRoot returns the same root that bind received.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * 静态ViewBinding类别
 */
public final class BookCardBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CardView bookCard;

  @NonNull
  public final ImageView ivAvailable;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvAvailable;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the references as given and does no lookup or null check, so a caller building one
   * directly must supply every view itself.
   */
  public BookCardBinding(@NonNull FrameLayout rootView, @NonNull CardView bookCard,
      @NonNull ImageView ivAvailable, @NonNull ImageView ivCover, @NonNull TextView tvAuthor,
      @NonNull TextView tvAvailable, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bookCard = bookCard;
    this.ivAvailable = ivAvailable;
    this.ivCover = ivCover;
    this.tvAuthor = tvAuthor;
    this.tvAvailable = tvAvailable;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookCardBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    // The lookups run in declaration order, so when several views are missing, only the first one
    // reached is named in the error; bookCard comes before all the others.
    missingId: {
      id = R.id.bookCard;
      CardView bookCard = ViewBindings.findChildViewById(rootView, id);
      if (bookCard == null) {
        break missingId;
      }

      id = R.id.ivAvailable;
      ImageView ivAvailable = ViewBindings.findChildViewById(rootView, id);
      if (ivAvailable == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvAuthor;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tvAvailable;
      TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailable == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, and it runs only
      // after all six children were found.
      return new BookCardBinding((FrameLayout) rootView, bookCard, ivAvailable, ivCover, tvAuthor,
          tvAvailable, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/name string for the message; this
    // line is reached only through a break, so id holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
