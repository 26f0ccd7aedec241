/*
 * Gives typed access to the fifteen child views under a ConstraintLayout root, including custom
 * ScheduleView, SectionBar, WeekBar and SlidingConflictRecyclerView widgets, a NestedScrollView
 * and a FloatingActionButton. There is no inflate() here, so callers inflate the layout themselves
 * and pass its root to bind(). bind() resolves each child by id, in field order, and constructs
 * the binding only when all are present. Otherwise it throws a NullPointerException naming the
 * first missing resource.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.EmptyStatusBar;
import xyz.alvomex.wuster.views.ScheduleView;
import xyz.alvomex.wuster.views.SectionBar;
import xyz.alvomex.wuster.views.SlidingConflictRecyclerView;
import xyz.alvomex.wuster.views.WeekBar;

public final class ScheduleFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final ImageButton btnSkin;

  @NonNull
  public final EmptyStatusBar emptyStatusBar;

  @NonNull
  public final FloatingActionButton fabPos;

  @NonNull
  public final View headerBg;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivWeek;

  @NonNull
  public final ScheduleView scheduleView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final SectionBar sectionBar;

  @NonNull
  public final LinearLayout table;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final WeekBar weekBar;

  @NonNull
  public final SlidingConflictRecyclerView weekRecyclerView;

  public ScheduleFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnMenu,
      @NonNull ImageButton btnSkin, @NonNull EmptyStatusBar emptyStatusBar,
      @NonNull FloatingActionButton fabPos, @NonNull View headerBg, @NonNull ImageView ivBg,
      @NonNull ImageView ivWeek, @NonNull ScheduleView scheduleView,
      @NonNull NestedScrollView scrollView, @NonNull SectionBar sectionBar,
      @NonNull LinearLayout table, @NonNull TextView textView2, @NonNull TextView tvWeek,
      @NonNull WeekBar weekBar, @NonNull SlidingConflictRecyclerView weekRecyclerView) {
    this.rootView = rootView;
    this.btnMenu = btnMenu;
    this.btnSkin = btnSkin;
    this.emptyStatusBar = emptyStatusBar;
    this.fabPos = fabPos;
    this.headerBg = headerBg;
    this.ivBg = ivBg;
    this.ivWeek = ivWeek;
    this.scheduleView = scheduleView;
    this.scrollView = scrollView;
    this.sectionBar = sectionBar;
    this.table = table;
    this.textView2 = textView2;
    this.tvWeek = tvWeek;
    this.weekBar = weekBar;
    this.weekRecyclerView = weekRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups do not depend on nesting. Each one searches the whole subtree under the root's
   * children, so a view inside scrollView is found the same way as a direct child of the root.
   */
  @NonNull
  public static ScheduleFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Before every lookup the target id goes into id. A break then carries the failing id out of
    // the block, and a successful pass never reaches the error code.
    missingId: {
      id = R.id.btnMenu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnSkin;
      ImageButton btnSkin = ViewBindings.findChildViewById(rootView, id);
      if (btnSkin == null) {
        break missingId;
      }

      id = R.id.emptyStatusBar;
      EmptyStatusBar emptyStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (emptyStatusBar == null) {
        break missingId;
      }

      id = R.id.fabPos;
      FloatingActionButton fabPos = ViewBindings.findChildViewById(rootView, id);
      if (fabPos == null) {
        break missingId;
      }

      id = R.id.headerBg;
      // headerBg is typed as a plain View, so any view class under this id is accepted. It fails
      // only when absent.
      View headerBg = ViewBindings.findChildViewById(rootView, id);
      if (headerBg == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ivWeek;
      ImageView ivWeek = ViewBindings.findChildViewById(rootView, id);
      if (ivWeek == null) {
        break missingId;
      }

      id = R.id.scheduleView;
      ScheduleView scheduleView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sectionBar;
      SectionBar sectionBar = ViewBindings.findChildViewById(rootView, id);
      if (sectionBar == null) {
        break missingId;
      }

      id = R.id.table;
      // table must be a LinearLayout or a subclass, because the generic lookup casts to the
      // declared type and throws ClassCastException on a mismatch.
      LinearLayout table = ViewBindings.findChildViewById(rootView, id);
      if (table == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.id.weekBar;
      WeekBar weekBar = ViewBindings.findChildViewById(rootView, id);
      if (weekBar == null) {
        break missingId;
      }

      id = R.id.weekRecyclerView;
      // This is the last lookup. If the first fourteen succeeded and this one is missing, the
      // error names weekRecyclerView.
      SlidingConflictRecyclerView weekRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (weekRecyclerView == null) {
        break missingId;
      }

      // The constructor's argument order matches the field order, and the root cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ScheduleFragmentBinding((ConstraintLayout) rootView, btnMenu, btnSkin,
          emptyStatusBar, fabPos, headerBg, ivBg, ivWeek, scheduleView, scrollView, sectionBar,
          table, textView2, tvWeek, weekBar, weekRecyclerView);
    }
    // The numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
