/*
 * Binds a CardView root to seventeen child views: a nested CardView, three buttons, a check box,
 * an image view, a progress bar, a scroll view and nine text views. bind looks up every id in
 * field order and throws a NullPointerException with the resource name of the first missing one.
 * If all are present, it casts the root to CardView and constructs the binding with them. All
 * fields are final, so a binding keeps the view references it was built with and does not pick up
 * views that are replaced later.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class UpdateDialogBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  /**
   * btnBar has the same type as rootView but comes from a separate lookup; it is not the root.
   */
  @NonNull
  public final CardView btnBar;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOpenLink;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final CheckBox cbIgnore;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollView3;

  @NonNull
  public final TextView textView37;

  @NonNull
  public final TextView textView39;

  @NonNull
  public final TextView textView41;

  @NonNull
  public final TextView textView43;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvNew;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersion;

  /**
   * The constructor takes the views by position. Nine TextView parameters sit in a row, so passing
   * them in another order still compiles, and the argument list in bind must stay aligned with
   * this signature.
   */
  public UpdateDialogBinding(@NonNull CardView rootView, @NonNull CardView btnBar,
      @NonNull Button btnCancel, @NonNull Button btnOpenLink, @NonNull Button btnUpdate,
      @NonNull CheckBox cbIgnore, @NonNull ImageView imageView5, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scrollView3, @NonNull TextView textView37, @NonNull TextView textView39,
      @NonNull TextView textView41, @NonNull TextView textView43, @NonNull TextView tvDesc,
      @NonNull TextView tvNew, @NonNull TextView tvSize, @NonNull TextView tvTitle,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnBar = btnBar;
    this.btnCancel = btnCancel;
    this.btnOpenLink = btnOpenLink;
    this.btnUpdate = btnUpdate;
    this.cbIgnore = cbIgnore;
    this.imageView5 = imageView5;
    this.progressBar = progressBar;
    this.scrollView3 = scrollView3;
    this.textView37 = textView37;
    this.textView39 = textView39;
    this.textView41 = textView41;
    this.textView43 = textView43;
    this.tvDesc = tvDesc;
    this.tvNew = tvNew;
    this.tvSize = tvSize;
    this.tvTitle = tvTitle;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // This returns the same CardView reference that bind received, so layout parameters or
    // listeners set on it act on the root itself.
    return rootView;
  }

  @NonNull
  public static UpdateDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnBar;
      // Each lookup's declared type sets the cast applied to its result. A view with this id that
      // is not a CardView throws ClassCastException at this assignment, not the
      // NullPointerException reserved for absent ids.
      CardView btnBar = ViewBindings.findChildViewById(rootView, id);
      if (btnBar == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOpenLink;
      Button btnOpenLink = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenLink == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.cbIgnore;
      // cbIgnore must be a CheckBox or a subclass of it, and the same typed-assignment rule
      // applies to every lookup below.
      CheckBox cbIgnore = ViewBindings.findChildViewById(rootView, id);
      if (cbIgnore == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollView3;
      ScrollView scrollView3 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView3 == null) {
        break missingId;
      }

      id = R.id.textView37;
      // The four numbered text views are looked up exactly like the named ones. Their position in
      // this sequence decides which missing id is reported when more than one is absent.
      TextView textView37 = ViewBindings.findChildViewById(rootView, id);
      if (textView37 == null) {
        break missingId;
      }

      id = R.id.textView39;
      TextView textView39 = ViewBindings.findChildViewById(rootView, id);
      if (textView39 == null) {
        break missingId;
      }

      id = R.id.textView41;
      TextView textView41 = ViewBindings.findChildViewById(rootView, id);
      if (textView41 == null) {
        break missingId;
      }

      id = R.id.textView43;
      TextView textView43 = ViewBindings.findChildViewById(rootView, id);
      if (textView43 == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvNew;
      TextView tvNew = ViewBindings.findChildViewById(rootView, id);
      if (tvNew == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // This is reached only when all seventeen lookups are non-null. A root that is not a
      // CardView fails here with ClassCastException, after every id has been verified.
      return new UpdateDialogBinding((CardView) rootView, btnBar, btnCancel, btnOpenLink, btnUpdate,
          cbIgnore, imageView5, progressBar, scrollView3, textView37, textView39, textView41,
          textView43, tvDesc, tvNew, tvSize, tvTitle, tvVersion);
    }
    // id still holds the value from the step that broke out. For example, a missing tvSize reports
    // the name for R.id.tvSize, not tvVersion.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means bind either returns a binding with every field
    // set or leaves by an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
