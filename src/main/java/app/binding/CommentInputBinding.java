/*
 * Binds a ConstraintLayout root to two image buttons, a text input field and its layout, an image
 * view and two text views, all found by id. bind looks each id up in turn and throws a
 * NullPointerException with the resource name of the first one not found; otherwise it builds the
 * binding. The root is stored twice, as rootView and as root, so both fields and getRoot return
 * the same object.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import xyz.alvomex.wuster.R;

public final class CommentInputBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnImage;

  @NonNull
  public final ImageButton btnSubmit;

  @NonNull
  public final TextInputEditText etContent;

  /**
   * This is not a child lookup: bind fills it with the root view itself, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView ivCommentImg;

  @NonNull
  public final TextInputLayout tilContent;

  @NonNull
  public final TextView tvImgCount;

  @NonNull
  public final TextView tvTitle;

  public CommentInputBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnImage,
      @NonNull ImageButton btnSubmit, @NonNull TextInputEditText etContent,
      @NonNull ConstraintLayout root, @NonNull ImageView ivCommentImg,
      @NonNull TextInputLayout tilContent, @NonNull TextView tvImgCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnImage = btnImage;
    this.btnSubmit = btnSubmit;
    this.etContent = etContent;
    this.root = root;
    this.ivCommentImg = ivCommentImg;
    this.tilContent = tilContent;
    this.tvImgCount = tvImgCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentInputBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnImage;
      ImageButton btnImage = ViewBindings.findChildViewById(rootView, id);
      if (btnImage == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      ImageButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etContent;
      TextInputEditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here. That happens after btnImage, btnSubmit and etContent are found
      // but before ivCommentImg, tilContent, tvImgCount and tvTitle are checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.ivCommentImg;
      ImageView ivCommentImg = ViewBindings.findChildViewById(rootView, id);
      if (ivCommentImg == null) {
        break missingId;
      }

      id = R.id.tilContent;
      TextInputLayout tilContent = ViewBindings.findChildViewById(rootView, id);
      if (tilContent == null) {
        break missingId;
      }

      id = R.id.tvImgCount;
      TextView tvImgCount = ViewBindings.findChildViewById(rootView, id);
      if (tvImgCount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The second cast of rootView always succeeds here because the same cast already passed
      // above, so rootView and root receive the same reference.
      return new CommentInputBinding((ConstraintLayout) rootView, btnImage, btnSubmit, etContent,
          root, ivCommentImg, tilContent, tvImgCount, tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; for an
    // id the resources cannot resolve, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
