/*
 * Binds a ConstraintLayout root to a text input and its layout, a RecyclerView, two SuperTextView
 * rows, a text view and a nested EmptyStatusBarLayoutBinding built from the view with id include5.
 * bind walks the ids in a fixed order, wraps include5 through EmptyStatusBarLayoutBinding.bind
 * once it is found, and throws a NullPointerException naming the first id that is not found. Only
 * after every lookup succeeds does it cast the root and pass all the views to the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import xyz.alvomex.wuster.R;

public final class PostEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText etPost;

  /**
   * This field holds a binding rather than a view, so callers reach the included views through
   * that binding.
   */
  @NonNull
  public final EmptyStatusBarLayoutBinding include5;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SuperTextView switchAnonymous;

  @NonNull
  public final TextInputLayout tilPost;

  @NonNull
  public final SuperTextView tvBottleName;

  @NonNull
  public final TextView tvTip;

  public PostEditBinding(@NonNull ConstraintLayout rootView, @NonNull TextInputEditText etPost,
      @NonNull EmptyStatusBarLayoutBinding include5, @NonNull RecyclerView recyclerView,
      @NonNull SuperTextView switchAnonymous, @NonNull TextInputLayout tilPost,
      @NonNull SuperTextView tvBottleName, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.etPost = etPost;
    this.include5 = include5;
    this.recyclerView = recyclerView;
    this.switchAnonymous = switchAnonymous;
    this.tilPost = tilPost;
    this.tvBottleName = tvBottleName;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.etPost;
      TextInputEditText etPost = ViewBindings.findChildViewById(rootView, id);
      if (etPost == null) {
        break missingId;
      }

      id = R.id.include5;
      View include5 = ViewBindings.findChildViewById(rootView, id);
      if (include5 == null) {
        break missingId;
      }
      // Because the nested bind runs in the middle of the sequence, a failure inside it propagates
      // after etPost is found and before recyclerView and the rest are looked up.
      EmptyStatusBarLayoutBinding binding_include5 = EmptyStatusBarLayoutBinding.bind(include5);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switchAnonymous;
      // switchAnonymous and tvBottleName are typed SuperTextView, so a view with one of these ids
      // but another class throws ClassCastException at the assignment instead of reaching the
      // missing-id branch.
      SuperTextView switchAnonymous = ViewBindings.findChildViewById(rootView, id);
      if (switchAnonymous == null) {
        break missingId;
      }

      id = R.id.tilPost;
      TextInputLayout tilPost = ViewBindings.findChildViewById(rootView, id);
      if (tilPost == null) {
        break missingId;
      }

      id = R.id.tvBottleName;
      SuperTextView tvBottleName = ViewBindings.findChildViewById(rootView, id);
      if (tvBottleName == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // rootView is cast only once all seven lookups pass, and a root that is not a
      // ConstraintLayout then fails with ClassCastException.
      return new PostEditBinding((ConstraintLayout) rootView, etPost, binding_include5, recyclerView,
          switchAnonymous, tilPost, tvBottleName, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
