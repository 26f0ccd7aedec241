/*
 * Collects the eleven child views of a ConstraintLayout root, which include three buttons, a
 * ViewPager, a MultiWaveHeader and the custom EmptyStatusBar, into final fields. bind() is the
 * only factory here, so a caller inflates the layout itself and passes the root in. bind()
 * resolves the children one id at a time and builds the binding only if every lookup succeeds.
 * Otherwise it throws a NullPointerException carrying the resource name of the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.wave.MultiWaveHeader;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.EmptyStatusBar;

public final class HomeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnCommunity;

  @NonNull
  public final Button btnLoginProblem;

  @NonNull
  public final Button btnSchool;

  @NonNull
  public final FrameLayout cardView2;

  @NonNull
  public final CardView cardView3;

  @NonNull
  public final EmptyStatusBar emptyStatusBar3;

  @NonNull
  public final View indicator;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final MultiWaveHeader waveHeader;

  public HomeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCommunity,
      @NonNull Button btnLoginProblem, @NonNull Button btnSchool, @NonNull FrameLayout cardView2,
      @NonNull CardView cardView3, @NonNull EmptyStatusBar emptyStatusBar3,
      @NonNull View indicator, @NonNull TextView textView, @NonNull TextView textView4,
      @NonNull ViewPager viewPager, @NonNull MultiWaveHeader waveHeader) {
    this.rootView = rootView;
    this.btnCommunity = btnCommunity;
    this.btnLoginProblem = btnLoginProblem;
    this.btnSchool = btnSchool;
    this.cardView2 = cardView2;
    this.cardView3 = cardView3;
    this.emptyStatusBar3 = emptyStatusBar3;
    this.indicator = indicator;
    this.textView = textView;
    this.textView4 = textView4;
    this.viewPager = viewPager;
    this.waveHeader = waveHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * findChildViewById is generic, so each variable's declared type decides the cast. If a view of
   * an unrelated class carries one of these ids, a ClassCastException is thrown at that assignment
   * instead of the missing-id error.
   */
  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // id is reassigned before every lookup, so after a break it identifies the view that failed.
    // The block's only normal exit is the return, which makes the code after it reachable only
    // through a break.
    missingId: {
      id = R.id.btnCommunity;
      Button btnCommunity = ViewBindings.findChildViewById(rootView, id);
      if (btnCommunity == null) {
        break missingId;
      }

      id = R.id.btnLoginProblem;
      Button btnLoginProblem = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginProblem == null) {
        break missingId;
      }

      id = R.id.btnSchool;
      Button btnSchool = ViewBindings.findChildViewById(rootView, id);
      if (btnSchool == null) {
        break missingId;
      }

      id = R.id.cardView2;
      // cardView2 only has to be a FrameLayout here. Any view under this id whose class extends
      // FrameLayout is accepted.
      FrameLayout cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.cardView3;
      CardView cardView3 = ViewBindings.findChildViewById(rootView, id);
      if (cardView3 == null) {
        break missingId;
      }

      id = R.id.emptyStatusBar3;
      EmptyStatusBar emptyStatusBar3 = ViewBindings.findChildViewById(rootView, id);
      if (emptyStatusBar3 == null) {
        break missingId;
      }

      id = R.id.indicator;
      // indicator is typed as a plain View, so any view class carrying this id passes. Only its
      // absence can fail.
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.waveHeader;
      MultiWaveHeader waveHeader = ViewBindings.findChildViewById(rootView, id);
      if (waveHeader == null) {
        break missingId;
      }

      // Runs after all eleven lookups succeed. The root cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new HomeBinding((ConstraintLayout) rootView, btnCommunity, btnLoginProblem, btnSchool,
          cardView2, cardView3, emptyStatusBar3, indicator, textView, textView4, viewPager,
          waveHeader);
    }
    // The numeric id is turned into its resource name so the exception text identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
