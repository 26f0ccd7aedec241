/*
 * Binds a list screen built from a ConstraintLayout root with a RecyclerView, a SwipeRefreshLayout
 * and two included layouts. bind resolves the included bottom bar and status bar by id as plain
 * views and turns each into its own nested binding before it looks up the list views. Failures
 * therefore come in the order bottomBar, include9, recyclerView, swipeRefreshLayout. A missing
 * outer view raises a NullPointerException naming it here, while exceptions from the nested binds
 * pass through as they were thrown.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * 静态ViewBinding类别
 */
public final class ListWithBottomBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PostActionsBinding bottomBar;

  @NonNull
  public final EmptyStatusBarLayoutBinding includedBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public ListWithBottomBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull PostActionsBinding bottomBar, @NonNull EmptyStatusBarLayoutBinding includedBar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.includedBar = includedBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithBottomBarBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.bottomBar;
      // The local named bottomBar is the raw included view; the field receives bottomBar2, the
      // binding built from it.
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // The nested bind runs immediately, so any exception it throws aborts this bind before the
      // remaining lookups.
      PostActionsBinding bottomBar2 = PostActionsBinding.bind(bottomBar);

      id = R.id.include9;
      View include9 = ViewBindings.findChildViewById(rootView, id);
      if (include9 == null) {
        break missingId;
      }
      // The field is named includedBar although the view's id is include9; code reading the
      // binding uses the field name, and the layout uses the id.
      EmptyStatusBarLayoutBinding includedBar = EmptyStatusBarLayoutBinding.bind(include9);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new ListWithBottomBarBinding((ConstraintLayout) rootView, bottomBar2, includedBar,
          recyclerView, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
