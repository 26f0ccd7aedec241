/*
 * Binds a FrameLayout root that holds an ImageView, a RecyclerView and a nested IncludeBinding for
 * an included layout. bind looks up the three children in order and wraps the included one with
 * IncludeBinding.bind. It throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class RecyclerPageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final IncludeBinding include7;

  @NonNull
  public final RecyclerView recyclerView;

  public RecyclerPageBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView3,
      @NonNull IncludeBinding include7, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.include7 = include7;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.include7;
      // Found as a plain View and converted at once to its own binding, so the include7 field
      // holds that binding and not this view.
      View include7 = ViewBindings.findChildViewById(rootView, id);
      if (include7 == null) {
        break missingId;
      }
      IncludeBinding binding_include7 = IncludeBinding.bind(include7);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast is unchecked; a root that is not a FrameLayout fails here with
      // ClassCastException.
      return new RecyclerPageBinding((FrameLayout) rootView, imageView3, binding_include7,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
