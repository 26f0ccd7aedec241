/*
 * View binding for a single campus photo page: a FrameLayout root with a zoomable PhotoView and
 * author, description and source text views. bind finds the four children by id and returns the
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * absent id. There is no inflate, so callers inflate the layout themselves.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import xyz.alvomex.wuster.R;

/**
 * Binding for the single campus photo page (SchoolPhotoFragment): the photo with its author,
 * description and source.
 */
public final class FragmentSchoolPhotoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView authorView;

  @NonNull
  public final TextView descriptionView;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final TextView sourceView;

  /**
   * Stores the views without checks; bind is what ensures each one exists.
   */
  public FragmentSchoolPhotoBinding(@NonNull FrameLayout rootView, @NonNull TextView authorView, @NonNull TextView descriptionView, @NonNull PhotoView photoView, @NonNull TextView sourceView) {
    this.rootView = rootView;
    this.authorView = authorView;
    this.descriptionView = descriptionView;
    this.photoView = photoView;
    this.sourceView = sourceView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the views of R.layout.fragment_school_photo.
   */
  @NonNull
  public static FragmentSchoolPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Lookup order is author, description, photo, then source, and that order decides which id the
    // error names when several are absent.
    missingId: {
      id = R.id.authorView;
      TextView authorView = ViewBindings.findChildViewById(rootView, id);
      if (authorView == null) {
        break missingId;
      }

      id = R.id.descriptionView;
      TextView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.photoView;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.sourceView;
      TextView sourceView = ViewBindings.findChildViewById(rootView, id);
      if (sourceView == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException if the layout root has another
      // type.
      return new FragmentSchoolPhotoBinding((FrameLayout) rootView, authorView, descriptionView, photoView, sourceView);
    }
    // id holds the lookup that failed, for example photoView's id when only the photo is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
