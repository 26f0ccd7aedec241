/*
 * Binds a ConstraintLayout-rooted layout that has an AppCompat button, an edit text, two AppCompat
 * text views and a MultiWaveHeader. bind looks up the five children by ID in order and returns the
 * wrapped views only if all are found. Otherwise it throws a NullPointerException carrying the
 * resource name of the first missing ID.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.wave.MultiWaveHeader;

import xyz.alvomex.wuster.R;

public final class LoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final AppCompatEditText etName;

  /**
   * Typed as MultiWaveHeader, so the lookup succeeds only if the view under this ID is that class
   * or a subclass; anything else throws ClassCastException.
   */
  @NonNull
  public final MultiWaveHeader multiWaveHeader;

  @NonNull
  public final AppCompatTextView textView54;

  @NonNull
  public final AppCompatTextView textView56;

  public LoginBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton btnOk,
      @NonNull AppCompatEditText etName, @NonNull MultiWaveHeader multiWaveHeader,
      @NonNull AppCompatTextView textView54, @NonNull AppCompatTextView textView56) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.etName = etName;
    this.multiWaveHeader = multiWaveHeader;
    this.textView54 = textView54;
    this.textView56 = textView56;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Example: with etName absent, btnOk succeeds and id becomes R.id.etName. That lookup returns
    // null, and the break skips multiWaveHeader and both text views, so the message names etName.
    missingId: {
      id = R.id.btnOk;
      AppCompatButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.etName;
      AppCompatEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.multiWaveHeader;
      MultiWaveHeader multiWaveHeader = ViewBindings.findChildViewById(rootView, id);
      if (multiWaveHeader == null) {
        break missingId;
      }

      id = R.id.textView54;
      AppCompatTextView textView54 = ViewBindings.findChildViewById(rootView, id);
      if (textView54 == null) {
        break missingId;
      }

      id = R.id.textView56;
      AppCompatTextView textView56 = ViewBindings.findChildViewById(rootView, id);
      if (textView56 == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout can still fail here after every child lookup succeeds.
      return new LoginBinding((ConstraintLayout) rootView, btnOk, etName, multiWaveHeader,
          textView54, textView56);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
