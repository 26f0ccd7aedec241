/*
 * Wraps a layout rooted in a CoordinatorLayout and exposes twenty-three of its child views: an app
 * bar, a toolbar, buttons, images, counter texts and a RecyclerView inside a SwipeRefreshLayout.
 * bind searches the root for each child by ID, in the same alphabetical order as the fields. It
 * builds the instance only when all are present. A failed lookup ends in a NullPointerException
 * carrying the resource name of the first missing ID. A child of the wrong class, or a root that
 * is not a CoordinatorLayout, ends in ClassCastException instead.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.RoundCornerImageView;

public final class BarDetailBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final AppCompatTextView appCompatTextView;

  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final Button btnBarFollow;

  @NonNull
  public final Button btnFollow;

  @NonNull
  public final Button btnPost;

  /**
   * Declared as plain View, so any view class under headerBg passes; only its presence is checked.
   */
  @NonNull
  public final View headerBg;

  @NonNull
  public final RoundCornerImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivBarIv;

  /**
   * A ConstraintLayout found among the root's descendants; it is separate from the
   * CoordinatorLayout root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout layoutTop;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textView55;

  @NonNull
  public final TextView textView57;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBarInfo;

  @NonNull
  public final TextView tvBarTagName;

  @NonNull
  public final TextView tvFansCount;

  @NonNull
  public final TextView tvPostCount;

  @NonNull
  public final TextView tvTagIcon;

  @NonNull
  public final AppCompatTextView tvTagName;

  @NonNull
  public final TextView tvTrendScore;

  /**
   * Like headerBg, typed only as View, so the lookup enforces presence but not class.
   */
  @NonNull
  public final View view3;

  /**
   * Assigns each argument to its field with no null or type checks; only bind guarantees that
   * every view exists and has the right class.
   */
  public BarDetailBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull AppCompatTextView appCompatTextView, @NonNull AppCompatImageButton btnBack,
      @NonNull Button btnBarFollow, @NonNull Button btnFollow, @NonNull Button btnPost,
      @NonNull View headerBg, @NonNull RoundCornerImageView ivAvatar,
      @NonNull AppCompatImageView ivBarIv, @NonNull ConstraintLayout layoutTop,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textView55, @NonNull TextView textView57, @NonNull Toolbar toolbar,
      @NonNull TextView tvBarInfo, @NonNull TextView tvBarTagName, @NonNull TextView tvFansCount,
      @NonNull TextView tvPostCount, @NonNull TextView tvTagIcon,
      @NonNull AppCompatTextView tvTagName, @NonNull TextView tvTrendScore, @NonNull View view3) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appCompatTextView = appCompatTextView;
    this.btnBack = btnBack;
    this.btnBarFollow = btnBarFollow;
    this.btnFollow = btnFollow;
    this.btnPost = btnPost;
    this.headerBg = headerBg;
    this.ivAvatar = ivAvatar;
    this.ivBarIv = ivBarIv;
    this.layoutTop = layoutTop;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textView55 = textView55;
    this.textView57 = textView57;
    this.toolbar = toolbar;
    this.tvBarInfo = tvBarInfo;
    this.tvBarTagName = tvBarTagName;
    this.tvFansCount = tvFansCount;
    this.tvPostCount = tvPostCount;
    this.tvTagIcon = tvTagIcon;
    this.tvTagName = tvTagName;
    this.tvTrendScore = tvTrendScore;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the root passed to bind, already cast to CoordinatorLayout.
    return rootView;
  }

  @NonNull
  public static BarDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each step sets id first and then searches, so a null result breaks out with id naming that
    // view. Example: if only tvFansCount and view3 are missing, the seventeen lookups from
    // appBarLayout through tvBarTagName succeed. The eighteenth, tvFansCount, returns null and
    // breaks. view3 is never searched, and the message names tvFansCount.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById hands back the view as the variable's declared type. A view with this ID
      // but of another class makes the assignment throw ClassCastException rather than reach the
      // break.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appCompatTextView;
      AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatTextView == null) {
        break missingId;
      }

      id = R.id.btnBack;
      AppCompatImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBarFollow;
      Button btnBarFollow = ViewBindings.findChildViewById(rootView, id);
      if (btnBarFollow == null) {
        break missingId;
      }

      id = R.id.btnFollow;
      Button btnFollow = ViewBindings.findChildViewById(rootView, id);
      if (btnFollow == null) {
        break missingId;
      }

      id = R.id.btnPost;
      Button btnPost = ViewBindings.findChildViewById(rootView, id);
      if (btnPost == null) {
        break missingId;
      }

      id = R.id.headerBg;
      View headerBg = ViewBindings.findChildViewById(rootView, id);
      if (headerBg == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      RoundCornerImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivBarIv;
      AppCompatImageView ivBarIv = ViewBindings.findChildViewById(rootView, id);
      if (ivBarIv == null) {
        break missingId;
      }

      id = R.id.layoutTop;
      // Must be a ConstraintLayout or a subclass; another layout class under layoutTop throws
      // ClassCastException here.
      ConstraintLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // R.id.recyclerView is also the ID RefreshListBinding looks up; here it must be a descendant
      // of this coordinator root.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // R.id.swipeRefreshLayout is also the ID RefreshListBinding looks up.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textView55;
      TextView textView55 = ViewBindings.findChildViewById(rootView, id);
      if (textView55 == null) {
        break missingId;
      }

      id = R.id.textView57;
      TextView textView57 = ViewBindings.findChildViewById(rootView, id);
      if (textView57 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The Toolbar type here is the androidx.appcompat one, so a platform android.widget.Toolbar
      // under this ID would fail the implicit cast.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBarInfo;
      TextView tvBarInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBarInfo == null) {
        break missingId;
      }

      id = R.id.tvBarTagName;
      TextView tvBarTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvBarTagName == null) {
        break missingId;
      }

      id = R.id.tvFansCount;
      TextView tvFansCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFansCount == null) {
        break missingId;
      }

      id = R.id.tvPostCount;
      TextView tvPostCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPostCount == null) {
        break missingId;
      }

      id = R.id.tvTagIcon;
      TextView tvTagIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvTagIcon == null) {
        break missingId;
      }

      id = R.id.tvTagName;
      AppCompatTextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      id = R.id.tvTrendScore;
      TextView tvTrendScore = ViewBindings.findChildViewById(rootView, id);
      if (tvTrendScore == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded. The root cast can still throw
      // ClassCastException if the view passed in is not a CoordinatorLayout.
      return new BarDetailBinding((CoordinatorLayout) rootView, appBarLayout, appCompatTextView,
          btnBack, btnBarFollow, btnFollow, btnPost, headerBg, ivAvatar, ivBarIv, layoutTop,
          recyclerView, swipeRefreshLayout, textView55, textView57, toolbar, tvBarInfo,
          tvBarTagName, tvFansCount, tvPostCount, tvTagIcon, tvTagName, tvTrendScore, view3);
    }
    // getResourceName expands the numeric id into the package-qualified resource name used in the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
