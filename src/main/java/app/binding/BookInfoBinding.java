/*
 * Holds ready-made references to the views of one layout: a root ConstraintLayout with an image, a
 * LinearLayout, a RecyclerView and seven text views. bind() looks up each child by resource id in
 * a fixed order and stops at the first one it cannot find. If all ten are found, it passes them
 * with the root to the constructor. A missing child becomes a NullPointerException that names the
 * resource, and a root of another class fails at the cast. getRoot() returns the same root object
 * that bind() received.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class BookInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textView58;

  @NonNull
  public final TextView textView59;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvFindId;

  @NonNull
  public final TextView tvISBN;

  @NonNull
  public final TextView tvPub;

  @NonNull
  public final TextView tvTitle;

  public BookInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCover,
      @NonNull LinearLayout linearLayout7, @NonNull RecyclerView recyclerView,
      @NonNull TextView textView58, @NonNull TextView textView59, @NonNull TextView tvAuthor,
      @NonNull TextView tvFindId, @NonNull TextView tvISBN, @NonNull TextView tvPub,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.linearLayout7 = linearLayout7;
    this.recyclerView = recyclerView;
    this.textView58 = textView58;
    this.textView59 = textView59;
    this.tvAuthor = tvAuthor;
    this.tvFindId = tvFindId;
    this.tvISBN = tvISBN;
    this.tvPub = tvPub;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The lookups run in declaration order, so the message names the first absent view. For example,
   * with both tvPub and tvTitle missing, the error reports tvPub and tvTitle is never searched
   * for.
   */
  @NonNull
  public static BookInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // The labeled block lets any failed lookup skip the constructor call. Every break comes right
    // after an id assignment, so when control falls out, id holds the id of the lookup that
    // failed.
    missingId: {
      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.linearLayout7;
      LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textView58;
      TextView textView58 = ViewBindings.findChildViewById(rootView, id);
      if (textView58 == null) {
        break missingId;
      }

      id = R.id.textView59;
      TextView textView59 = ViewBindings.findChildViewById(rootView, id);
      if (textView59 == null) {
        break missingId;
      }

      id = R.id.tvAuthor;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tvFindId;
      TextView tvFindId = ViewBindings.findChildViewById(rootView, id);
      if (tvFindId == null) {
        break missingId;
      }

      id = R.id.tvISBN;
      TextView tvISBN = ViewBindings.findChildViewById(rootView, id);
      if (tvISBN == null) {
        break missingId;
      }

      id = R.id.tvPub;
      TextView tvPub = ViewBindings.findChildViewById(rootView, id);
      if (tvPub == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null. No type check comes first, so a root
      // that is not a ConstraintLayout throws ClassCastException here.
      return new BookInfoBinding((ConstraintLayout) rootView, ivCover, linearLayout7, recyclerView,
          textView58, textView59, tvAuthor, tvFindId, tvISBN, tvPub, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message says
    // which view the layout lacks instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
