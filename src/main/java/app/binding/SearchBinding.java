/*
 * Binds a ConstraintLayout root holding an input field, a query button, a tip image, a
 * RecyclerView, a plain View and an included layout. The included layout is wrapped in its own
 * EmptyStatusBarLayoutBinding. bind() resolves the six children in order, wraps the included
 * layout's root as soon as it is found, and stops at the first id that is missing with a
 * NullPointerException naming it.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class SearchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnQuery;

  @NonNull
  public final EditText etText;

  @NonNull
  public final EmptyStatusBarLayoutBinding include2;

  @NonNull
  public final ImageView ivTip;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View view;

  public SearchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnQuery,
      @NonNull EditText etText, @NonNull EmptyStatusBarLayoutBinding include2,
      @NonNull ImageView ivTip, @NonNull RecyclerView recyclerView, @NonNull View view) {
    this.rootView = rootView;
    this.btnQuery = btnQuery;
    this.etText = etText;
    this.include2 = include2;
    this.ivTip = ivTip;
    this.recyclerView = recyclerView;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnQuery;
      ImageButton btnQuery = ViewBindings.findChildViewById(rootView, id);
      if (btnQuery == null) {
        break missingId;
      }

      id = R.id.etText;
      EditText etText = ViewBindings.findChildViewById(rootView, id);
      if (etText == null) {
        break missingId;
      }

      id = R.id.include2;
      // The included layout is found by the id given on its include tag and typed as a plain View.
      // Its internal views are not checked here.
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      // Wrapping happens before ivTip is looked up, so the nested binding is created even if a
      // later lookup fails and the whole bind throws.
      EmptyStatusBarLayoutBinding binding_include2 = EmptyStatusBarLayoutBinding.bind(include2);

      id = R.id.ivTip;
      ImageView ivTip = ViewBindings.findChildViewById(rootView, id);
      if (ivTip == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.view;
      // view is typed as a plain View, so only its absence can fail this step.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The nested binding, not the raw included view, is stored in include2. The root cast throws
      // ClassCastException for a root that is not a ConstraintLayout.
      return new SearchBinding((ConstraintLayout) rootView, btnQuery, etText, binding_include2,
          ivTip, recyclerView, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
