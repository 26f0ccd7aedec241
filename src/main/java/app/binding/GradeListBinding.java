/*
 * Keeps typed references to the eighteen child views of a grade list screen rooted in a
 * CoordinatorLayout. Among them are an app bar, a toolbar, a search field, a mode switch, a
 * RecyclerView and several text views. The constructor only stores them, and the static bind
 * method finds each one by id and refuses to build the object unless all are present. Every field
 * is final and set once, so a binding reflects the view tree at bind time and does not see
 * children that are added or removed later.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.EmptyStatusBar;

public final class GradeListBinding implements ViewBinding {
  /**
   * The view passed to bind, narrowed by cast to CoordinatorLayout; getRoot returns this same
   * object.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button btnChart;

  @NonNull
  public final Button btnFilter;

  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final EmptyStatusBar emptyStatusBar2;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final CircleImageView ivUser;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwitchCompat switchMode;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAvg;

  @NonNull
  public final TextView tvDegreeSwitch;

  @NonNull
  public final TextView tvGPA;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStudentId;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the nineteen references without checks. The NonNull annotations guide lint and callers
   * but are not enforced at run time, so a direct caller that passes null gets a field holding
   * null.
   */
  public GradeListBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Button btnChart, @NonNull Button btnFilter, @NonNull ConstraintLayout cl,
      @NonNull EmptyStatusBar emptyStatusBar2, @NonNull EditText etSearch,
      @NonNull CircleImageView ivUser, @NonNull RecyclerView recyclerView,
      @NonNull SwitchCompat switchMode, @NonNull TextView textView18, @NonNull TextView textView19,
      @NonNull Toolbar toolbar, @NonNull TextView tvAvg, @NonNull TextView tvDegreeSwitch,
      @NonNull TextView tvGPA, @NonNull TextView tvName, @NonNull TextView tvStudentId,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnChart = btnChart;
    this.btnFilter = btnFilter;
    this.cl = cl;
    this.emptyStatusBar2 = emptyStatusBar2;
    this.etSearch = etSearch;
    this.ivUser = ivUser;
    this.recyclerView = recyclerView;
    this.switchMode = switchMode;
    this.textView18 = textView18;
    this.textView19 = textView19;
    this.toolbar = toolbar;
    this.tvAvg = tvAvg;
    this.tvDegreeSwitch = tvDegreeSwitch;
    this.tvGPA = tvGPA;
    this.tvName = tvName;
    this.tvStudentId = tvStudentId;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradeListBinding bind(@NonNull View rootView) {
    // Look up every required child; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets any of the eighteen null checks jump straight past the return to the
    // error path, with id holding the last id tried. Lookups follow field order from appBar to
    // tvTitle, so when several views are absent only the first in that order is reported.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btnChart;
      Button btnChart = ViewBindings.findChildViewById(rootView, id);
      if (btnChart == null) {
        break missingId;
      }

      id = R.id.btnFilter;
      Button btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.cl;
      ConstraintLayout cl = ViewBindings.findChildViewById(rootView, id);
      if (cl == null) {
        break missingId;
      }

      id = R.id.emptyStatusBar2;
      // Custom view types are found the same way as platform ones. The match is cast to the
      // declared variable type, so a view with this id but an unrelated class fails with
      // ClassCastException here instead of producing null.
      EmptyStatusBar emptyStatusBar2 = ViewBindings.findChildViewById(rootView, id);
      if (emptyStatusBar2 == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ivUser;
      CircleImageView ivUser = ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switchMode;
      SwitchCompat switchMode = ViewBindings.findChildViewById(rootView, id);
      if (switchMode == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = ViewBindings.findChildViewById(rootView, id);
      if (textView18 == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAvg;
      TextView tvAvg = ViewBindings.findChildViewById(rootView, id);
      if (tvAvg == null) {
        break missingId;
      }

      id = R.id.tvDegreeSwitch;
      TextView tvDegreeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvDegreeSwitch == null) {
        break missingId;
      }

      id = R.id.tvGPA;
      TextView tvGPA = ViewBindings.findChildViewById(rootView, id);
      if (tvGPA == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvStudentId;
      TextView tvStudentId = ViewBindings.findChildViewById(rootView, id);
      if (tvStudentId == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed. The cast throws ClassCastException if the
      // root passed to bind is not a CoordinatorLayout.
      return new GradeListBinding((CoordinatorLayout) rootView, appBar, btnChart, btnFilter, cl,
          emptyStatusBar2, etSearch, ivUser, recyclerView, switchMode, textView18, textView19,
          toolbar, tvAvg, tvDegreeSwitch, tvGPA, tvName, tvStudentId, tvTitle);
    }
    // id holds the lookup that failed, and getResourceName turns it into package:type/entry form.
    // A missing search field therefore yields a message ending in id/etSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
