/*
 * Binds a FrameLayout-rooted photo viewer holding a PhotoView, a SubsamplingScaleImageView, a
 * ProgressBar, an AppCompatTextView and an AppCompatImageButton. bind finds five children by id in
 * order and fails on the first missing one with a NullPointerException naming its resource. The
 * container field is not looked up: it is the root itself, so rootView and container refer to the
 * same object.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * 静态ViewBinding类别
 */
public final class PhotoViewerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView btnImgOrigin;

  @NonNull
  public final AppCompatImageButton btnMore;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This is the same object as rootView, so changes made through either field affect the one root
   * view.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final SubsamplingScaleImageView scaleImageView;

  public PhotoViewerBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView btnImgOrigin, @NonNull AppCompatImageButton btnMore,
      @NonNull PhotoView photoView, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout container, @NonNull SubsamplingScaleImageView scaleImageView) {
    this.rootView = rootView;
    this.btnImgOrigin = btnImgOrigin;
    this.btnMore = btnMore;
    this.photoView = photoView;
    this.progressBar = progressBar;
    this.container = container;
    this.scaleImageView = scaleImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoViewerBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.btnImgOrigin;
      AppCompatTextView btnImgOrigin = ViewBindings.findChildViewById(rootView, id);
      if (btnImgOrigin == null) {
        break missingId;
      }

      id = R.id.btnMore;
      AppCompatImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.photoView;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast happens before the scaleImageView lookup. A root that is not a FrameLayout
      // therefore throws ClassCastException here, even when scaleImageView is also missing, and
      // the missing-view message is never produced.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.scaleImageView;
      SubsamplingScaleImageView scaleImageView = ViewBindings.findChildViewById(rootView, id);
      if (scaleImageView == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; this cast cannot fail once the
      // earlier one succeeded.
      return new PhotoViewerBinding((FrameLayout) rootView, btnImgOrigin, btnMore, photoView,
          progressBar, container, scaleImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
