/*
 * Collects ten views from an already-inflated layout with a ConstraintLayout root and keeps them
 * in public final fields. The static bind method looks up each child of the root by resource ID in
 * a fixed order, checks it, and passes the full set to the constructor; getRoot then returns that
 * same root. If any child is absent, binding stops at the first missing one in lookup order and
 * throws a NullPointerException that names its resource. So a layout that drops or renames one of
 * these IDs fails at bind time rather than at first use of the field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.AutoTextSwitcher;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.EmptyStatusBar;
import xyz.alvomex.wuster.views.NestedScrollableHost;

public final class HomeFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnMessage;

  @NonNull
  public final AppCompatImageButton btnPub;

  @NonNull
  public final EmptyStatusBar emptyStatusBar6;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final NestedScrollableHost nestedScrollableHost;

  @NonNull
  public final CardView searchBar;

  @NonNull
  public final AutoTextSwitcher searchTv;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  public HomeFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnMessage,
      @NonNull AppCompatImageButton btnPub, @NonNull EmptyStatusBar emptyStatusBar6,
      @NonNull CircleImageView ivAvatar, @NonNull AppCompatImageView ivSearch,
      @NonNull NestedScrollableHost nestedScrollableHost, @NonNull CardView searchBar,
      @NonNull AutoTextSwitcher searchTv, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnMessage = btnMessage;
    this.btnPub = btnPub;
    this.emptyStatusBar6 = emptyStatusBar6;
    this.ivAvatar = ivAvatar;
    this.ivSearch = ivSearch;
    this.nestedScrollableHost = nestedScrollableHost;
    this.searchBar = searchBar;
    this.searchTv = searchTv;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the narrowed ConstraintLayout type instead of a plain View, which the ViewBinding
    // interface allows as a covariant return.
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID being searched for. Each step writes it before its lookup, so after a break it
    // still names the absent view: for example, R.id.searchBar if the first six lookups succeeded.
    int id;
    // A break out of this labelled block skips the constructor call and falls through to the
    // exception below; only a complete set of ten views reaches the return.
    missingId: {
      id = R.id.btnMessage;
      ImageButton btnMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnMessage == null) {
        break missingId;
      }

      id = R.id.btnPub;
      AppCompatImageButton btnPub = ViewBindings.findChildViewById(rootView, id);
      if (btnPub == null) {
        break missingId;
      }

      id = R.id.emptyStatusBar6;
      EmptyStatusBar emptyStatusBar6 = ViewBindings.findChildViewById(rootView, id);
      if (emptyStatusBar6 == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      AppCompatImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.nestedScrollableHost;
      NestedScrollableHost nestedScrollableHost = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollableHost == null) {
        break missingId;
      }

      id = R.id.searchBar;
      CardView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchTv;
      AutoTextSwitcher searchTv = ViewBindings.findChildViewById(rootView, id);
      if (searchTv == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type raises ClassCastException
      // here, and only after all ten lookups have passed.
      return new HomeFragmentBinding((ConstraintLayout) rootView, btnMessage, btnPub,
          emptyStatusBar6, ivAvatar, ivSearch, nestedScrollableHost, searchBar, searchTv, tabLayout,
          viewPager);
    }
    // Turns the numeric ID into its full resource name, in package:type/entry form, so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
