/*
 * View binding whose root is a SwipeRefreshLayout wrapping one RecyclerView. bind looks up the
 * list by id, reuses the root as the refresh layout, and throws a NullPointerException naming the
 * list's id when it is absent. There is no inflate, so the caller passes an inflated root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * Binds a SwipeRefreshLayout root holding one RecyclerView.
 */
public final class RecommendBinding implements ViewBinding {
  @NonNull
  public final SwipeRefreshLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Parameter order differs from field order: recyclerView comes before refreshLayout.
   */
  public RecommendBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout) {
    // Fields are assigned by parameter name, not position, so the swapped parameter order does not
    // change what each field holds.
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // refreshLayout is the root itself, so it and rootView are always the same object. Only
      // recyclerView is checked by id.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      // The cast above throws ClassCastException before this point if the root is not a
      // SwipeRefreshLayout.
      return new RecommendBinding((SwipeRefreshLayout) rootView, recyclerView, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
