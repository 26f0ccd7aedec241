/*
 * View binding for the search activity layout: a LinearLayout root with the key input and its
 * card, the search button, the hot keyword list, and the result tabs over a ViewPager2. inflate
 * creates the layout, attaches it to a parent only on request, and passes the root to bind. bind
 * finds the six children by id in a fixed order and throws a NullPointerException naming the first
 * absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import xyz.alvomex.wuster.R;

/**
 * Binding for the search activity: the key input, the hot keywords and the result tabs.
 */
public final class SearchActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final EditText etKey;

  @NonNull
  public final CardView keyCard;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Stores the views unchecked; bind or inflate is the path that proves each one exists.
   */
  public SearchActivityBinding(@NonNull LinearLayout rootView, @NonNull Button btnSearch, @NonNull EditText etKey, @NonNull CardView keyCard, @NonNull RecyclerView recyclerView, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.etKey = etKey;
    this.keyCard = keyCard;
    this.recyclerView = recyclerView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout params from the XML are dropped and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the inflated root; a parent, when given, still
    // supplies matching layout params.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // When true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the views of R.layout.activity_search.
   */
  @NonNull
  public static SearchActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Lookup order is btnSearch, etKey, keyCard, recyclerView, tabLayout, then viewPager; when
    // several are absent, the error names the first in that order.
    missingId: {
      id = R.id.btnSearch;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.etKey;
      EditText etKey = ViewBindings.findChildViewById(rootView, id);
      if (etKey == null) {
        break missingId;
      }

      id = R.id.keyCard;
      CardView keyCard = ViewBindings.findChildViewById(rootView, id);
      if (keyCard == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      // Casts the root to LinearLayout, which throws ClassCastException for any other root type.
      return new SearchActivityBinding((LinearLayout) rootView, btnSearch, etKey, keyCard, recyclerView, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
