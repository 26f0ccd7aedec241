/*
 * Wraps a LinearLayout whose single required child is an EmptyStatusBar, and serves as the nested
 * binding that the screen bindings build from their included status bars.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.EmptyStatusBar;

/**
 * 静态ViewBinding类别
 */
public final class EmptyStatusBarLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EmptyStatusBar emptyStatusBar;

  public EmptyStatusBarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull EmptyStatusBar emptyStatusBar) {
    this.rootView = rootView;
    this.emptyStatusBar = emptyStatusBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Callers pass the included view itself, so that view must be this layout's LinearLayout root;
   * otherwise the cast throws ClassCastException after the child is found.
   */
  @NonNull
  public static EmptyStatusBarLayoutBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.emptyStatusBar;
      EmptyStatusBar emptyStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (emptyStatusBar == null) {
        break missingId;
      }

      return new EmptyStatusBarLayoutBinding((LinearLayout) rootView, emptyStatusBar);
    }
    // When emptyStatusBar is absent, this error reports that inner id, and it passes unchanged
    // through any outer bind that called this one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
