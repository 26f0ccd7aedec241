/*
 * Binds a refreshable list screen: a ConstraintLayout root with a RecyclerView, a
 * SwipeRefreshLayout and an included status bar. bind handles the include first, wrapping it with
 * EmptyStatusBarLayoutBinding.bind, and then looks up the two list views. A missing view stops it
 * with a NullPointerException naming its resource.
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
public final class RecyclerRefreshBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A nested binding built from the view with id include3; the status bar view itself is
   * includedBar.emptyStatusBar.
   */
  @NonNull
  public final EmptyStatusBarLayoutBinding includedBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public RecyclerRefreshBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyStatusBarLayoutBinding includedBar, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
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
  public static RecyclerRefreshBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      // The include is resolved first, so a fault in the status-bar layout is reported before any
      // problem with the list views.
      id = R.id.include3;
      View include3 = ViewBindings.findChildViewById(rootView, id);
      if (include3 == null) {
        break missingId;
      }
      EmptyStatusBarLayoutBinding includedBar = EmptyStatusBarLayoutBinding.bind(include3);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Found by id below the root like the other views, so this bind succeeds whether or not the
      // view is the direct parent of recyclerView.
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here rather than the
      // missing-view error.
      return new RecyclerRefreshBinding((ConstraintLayout) rootView, includedBar, recyclerView,
          swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
