/*
 * Holds typed references to the views of one layout whose root is a ConstraintLayout: nine
 * children found by ID, plus a nested IncludeBinding. The static bind method is the entry point.
 * It searches the given root for each child in a fixed order. It either returns a fully populated
 * instance or throws, naming the first ID it could not find. Every field is final, so the
 * references never change once built.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.RoundCornerImageView;

public final class AboutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnOpen;

  @NonNull
  public final Button btnPolicy;

  @NonNull
  public final Button btnUpdate;

  /**
   * Wraps the included sub-layout. IncludeBinding.bind builds it from the view with ID include15,
   * so that sub-layout's own children are checked while this binding is created.
   */
  @NonNull
  public final IncludeBinding include15;

  @NonNull
  public final RoundCornerImageView ivUser;

  @NonNull
  public final TextView textView33;

  @NonNull
  public final TextView tvCopyright;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvVersion;

  public AboutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnOpen,
      @NonNull Button btnPolicy, @NonNull Button btnUpdate, @NonNull IncludeBinding include15,
      @NonNull RoundCornerImageView ivUser, @NonNull TextView textView33,
      @NonNull TextView tvCopyright, @NonNull TextView tvName, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnOpen = btnOpen;
    this.btnPolicy = btnPolicy;
    this.btnUpdate = btnUpdate;
    this.include15 = include15;
    this.ivUser = ivUser;
    this.textView33 = textView33;
    this.tvCopyright = tvCopyright;
    this.tvName = tvName;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object passed to bind, already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each step sets id before searching, so on a break id still holds the ID that failed, and
    // every later lookup is skipped. For example, with btnPolicy and tvName both absent, btnOpen
    // succeeds and the block stops at btnPolicy; only btnPolicy is reported.
    missingId: {
      id = R.id.btnOpen;
      Button btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.btnPolicy;
      Button btnPolicy = ViewBindings.findChildViewById(rootView, id);
      if (btnPolicy == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.include15;
      View include15 = ViewBindings.findChildViewById(rootView, id);
      if (include15 == null) {
        break missingId;
      }
      // Runs only after the include15 view is found; anything IncludeBinding.bind throws leaves
      // this method before ivUser is looked up.
      IncludeBinding binding_include15 = IncludeBinding.bind(include15);

      id = R.id.ivUser;
      RoundCornerImageView ivUser = ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.textView33;
      TextView textView33 = ViewBindings.findChildViewById(rootView, id);
      if (textView33 == null) {
        break missingId;
      }

      id = R.id.tvCopyright;
      TextView tvCopyright = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyright == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout; otherwise this throws
      // ClassCastException even though every child was found.
      return new AboutBinding((ConstraintLayout) rootView, btnOpen, btnPolicy, btnUpdate,
          binding_include15, ivUser, textView33, tvCopyright, tvName, tvVersion);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
