/*
 * View binding for the campus photo page layout, whose ConstraintLayout root holds a ViewPager and
 * author, description and source text views. bind finds each child by id in a fixed order and
 * builds the binding only when all four exist. There is no inflate, so the caller inflates the
 * layout and passes its root. The root is cast, so a root of another type fails with
 * ClassCastException.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import xyz.alvomex.wuster.R;

/**
 * Binding for the campus photo page: the photo pager with its author, description and source.
 */
public final class ArticleDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Stores the views without checks; bind is the path that ensures they are present.
   */
  public ArticleDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvAuthor, @NonNull TextView tvDesc, @NonNull TextView tvSource, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tvAuthor = tvAuthor;
    this.tvDesc = tvDesc;
    this.tvSource = tvSource;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the views of R.layout.fragment_school_image.
   */
  @NonNull
  public static ArticleDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Lookups run author, description, source, then pager, and that order decides which id the
    // error names when several are absent.
    missingId: {
      id = R.id.tvAuthor;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ArticleDetailBinding((ConstraintLayout) rootView, tvAuthor, tvDesc, tvSource, viewPager);
    }
    // Resource name of the id that failed, for example the viewPager id when only the pager is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
