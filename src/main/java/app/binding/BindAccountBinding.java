/*
 * Keeps typed references to the children of an account form layout, so callers read final fields
 * instead of searching the view tree again. The static bind method looks up five children by id in
 * a fixed order and passes them, with the root, to the constructor. A missing child ends in a
 * NullPointerException, so bind never returns a partly filled instance.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import xyz.alvomex.wuster.R;

public final class BindAccountBinding implements ViewBinding {
  /**
   * The view given to bind, narrowed to ConstraintLayout; getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnBind;

  @NonNull
  public final TextView textView30;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextInputLayout tilPass;

  @NonNull
  public final TextInputLayout tilUser;

  public BindAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBind,
      @NonNull TextView textView30, @NonNull TextView textView6, @NonNull TextInputLayout tilPass,
      @NonNull TextInputLayout tilUser) {
    this.rootView = rootView;
    this.btnBind = btnBind;
    this.textView30 = textView30;
    this.textView6 = textView6;
    this.tilPass = tilPass;
    this.tilUser = tilUser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindAccountBinding bind(@NonNull View rootView) {
    // Look up every required child; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks out with id still naming the view it sought, and later views are not
    // searched. If btnBind is found but textView30 is not, the message names textView30, and
    // tilPass and tilUser are never looked up.
    missingId: {
      id = R.id.btnBind;
      Button btnBind = ViewBindings.findChildViewById(rootView, id);
      if (btnBind == null) {
        break missingId;
      }

      id = R.id.textView30;
      TextView textView30 = ViewBindings.findChildViewById(rootView, id);
      if (textView30 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.tilPass;
      TextInputLayout tilPass = ViewBindings.findChildViewById(rootView, id);
      if (tilPass == null) {
        break missingId;
      }

      id = R.id.tilUser;
      TextInputLayout tilUser = ViewBindings.findChildViewById(rootView, id);
      if (tilUser == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even after every
      // child was found.
      return new BindAccountBinding((ConstraintLayout) rootView, btnBind, textView30, textView6,
          tilPass, tilUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
