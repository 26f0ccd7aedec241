/*
 * View binding for the toolbar layout. It looks up no child by id and only wraps the LinearLayout
 * root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import xyz.alvomex.wuster.R;

/**
 * Binding for R.layout.tool_bar, the title bar included in several pages; its Toolbar is found by the tag "toolbar".
 */
public final class IncludeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public IncludeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the views of R.layout.tool_bar.
   */
  @NonNull
  public static IncludeBinding bind(@NonNull View rootView) {
    // With no children to look up, this is the only check: a null root fails with the message
    // rootView, and a non-LinearLayout root fails at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new IncludeBinding((LinearLayout) rootView);
  }
}
