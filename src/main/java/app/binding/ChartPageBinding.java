/*
 * Wraps a ConstraintLayout root together with a line chart, a pie chart, a scroll view and a
 * nested binding for the view with id include3. bind looks these up in order, and for include3 it
 * passes the found view to EmptyStatusBarLayoutBinding.bind and keeps that binding instead of the
 * raw view. If a lookup returns null, it throws a NullPointerException naming the id that failed.
 */
package app.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.LineChart;
import xyz.alvomex.wuster.views.PieChart;

public final class ChartPageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EmptyStatusBarLayoutBinding include3;

  @NonNull
  public final LineChart line;

  @NonNull
  public final PieChart pie;

  @NonNull
  public final ScrollView scrollView2;

  public ChartPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyStatusBarLayoutBinding include3, @NonNull LineChart line,
      @NonNull PieChart pie, @NonNull ScrollView scrollView2) {
    this.rootView = rootView;
    this.include3 = include3;
    this.line = line;
    this.pie = pie;
    this.scrollView2 = scrollView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartPageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.include3;
      View include3 = ViewBindings.findChildViewById(rootView, id);
      if (include3 == null) {
        break missingId;
      }
      // This nested bind runs before line, pie and scrollView2 are looked up, so any exception it
      // throws surfaces first and those later ids are never checked.
      EmptyStatusBarLayoutBinding binding_include3 = EmptyStatusBarLayoutBinding.bind(include3);

      id = R.id.line;
      LineChart line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.pie;
      PieChart pie = ViewBindings.findChildViewById(rootView, id);
      if (pie == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last step, so a root of another type fails here with
      // ClassCastException.
      return new ChartPageBinding((ConstraintLayout) rootView, binding_include3, line, pie,
          scrollView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
