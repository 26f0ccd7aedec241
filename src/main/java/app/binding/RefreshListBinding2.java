/*
 * Binds a ConstraintLayout root to a RecyclerView, a SwipeRefreshLayout and a nested
 * EmptyStatusBarLayoutBinding built from the view with id include6. bind finds include6 first and
 * wraps it, then finds the list and the refresh layout, and throws a NullPointerException naming
 * the first id that is not found.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class RefreshListBinding2 implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EmptyStatusBarLayoutBinding include6;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public RefreshListBinding2(@NonNull ConstraintLayout rootView,
      @NonNull EmptyStatusBarLayoutBinding include6, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.include6 = include6;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshListBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.include6;
      View include6 = ViewBindings.findChildViewById(rootView, id);
      if (include6 == null) {
        break missingId;
      }
      // This runs before recyclerView is searched, so an exception from the nested bind stops the
      // method before the remaining two ids are checked.
      EmptyStatusBarLayoutBinding binding_include6 = EmptyStatusBarLayoutBinding.bind(include6);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // swipeRefreshLayout is searched under rootView just like recyclerView, so both are found
      // wherever they sit beneath the root, whether or not one contains the other.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new RefreshListBinding2((ConstraintLayout) rootView, binding_include6, recyclerView,
          swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
