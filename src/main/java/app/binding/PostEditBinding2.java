/*
 * Binds a post-editing screen: a ConstraintLayout root with a PostEditText, a TextInputLayout, a
 * SuperTextView, a RecyclerView, a TextView and an included status bar. bind resolves six ids in a
 * fixed order and turns the view with id include5 into an EmptyStatusBarLayoutBinding. It throws a
 * NullPointerException naming the first id it cannot find. The root is cast and the constructor
 * called only after every lookup succeeds.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperTextView;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.PostEditText;

/**
 * 静态ViewBinding类别
 */
public final class PostEditBinding2 implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as PostEditText, so the view with this id must be that class or a subclass; a plain
   * EditText fails with ClassCastException in bind.
   */
  @NonNull
  public final PostEditText etPost;

  @NonNull
  public final EmptyStatusBarLayoutBinding includedBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SuperTextView switchAnonymous;

  @NonNull
  public final TextInputLayout tilPost;

  @NonNull
  public final TextView tvTip;

  public PostEditBinding2(@NonNull ConstraintLayout rootView, @NonNull PostEditText etPost,
      @NonNull EmptyStatusBarLayoutBinding includedBar, @NonNull RecyclerView recyclerView,
      @NonNull SuperTextView switchAnonymous, @NonNull TextInputLayout tilPost,
      @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.etPost = etPost;
    this.includedBar = includedBar;
    this.recyclerView = recyclerView;
    this.switchAnonymous = switchAnonymous;
    this.tilPost = tilPost;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostEditBinding2 bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      // etPost is checked first, so a layout missing both it and tvTip reports etPost.
      id = R.id.etPost;
      PostEditText etPost = ViewBindings.findChildViewById(rootView, id);
      if (etPost == null) {
        break missingId;
      }

      id = R.id.include5;
      View include5 = ViewBindings.findChildViewById(rootView, id);
      if (include5 == null) {
        break missingId;
      }
      // The nested bind validates the included layout at this point. Its error, naming
      // emptyStatusBar, escapes before recyclerView and the later views are checked.
      EmptyStatusBarLayoutBinding includedBar = EmptyStatusBarLayoutBinding.bind(include5);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switchAnonymous;
      SuperTextView switchAnonymous = ViewBindings.findChildViewById(rootView, id);
      if (switchAnonymous == null) {
        break missingId;
      }

      id = R.id.tilPost;
      TextInputLayout tilPost = ViewBindings.findChildViewById(rootView, id);
      if (tilPost == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after all six
      // lookups succeeded.
      return new PostEditBinding2((ConstraintLayout) rootView, etPost, includedBar, recyclerView,
          switchAnonymous, tilPost, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
