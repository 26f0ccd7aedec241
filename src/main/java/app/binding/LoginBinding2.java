/*
 * Keeps a button, three TextViews and two TextInputLayouts together with their ConstraintLayout
 * root. bind finds the six children by ID in a fixed order, stops at the first absent one and
 * reports it by resource name in a NullPointerException. When all six are found, the constructor
 * stores each reference in a public final field.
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

public final class LoginBinding2 implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final TextView textView30;

  @NonNull
  public final TextView textView31;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextInputLayout tilPass;

  @NonNull
  public final TextInputLayout tilUser;

  public LoginBinding2(@NonNull ConstraintLayout rootView, @NonNull Button btnLogin,
      @NonNull TextView textView30, @NonNull TextView textView31, @NonNull TextView textView6,
      @NonNull TextInputLayout tilPass, @NonNull TextInputLayout tilUser) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.textView30 = textView30;
    this.textView31 = textView31;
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
  public static LoginBinding2 bind(@NonNull View rootView) {
    // Holds the ID currently being searched for. If tilUser is the only missing view, the
    // exception built below names tilUser.
    int id;
    missingId: {
      // Lookups run in the same order as the fields; if two views are missing, only the first one
      // reached is reported.
      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.textView30;
      TextView textView30 = ViewBindings.findChildViewById(rootView, id);
      if (textView30 == null) {
        break missingId;
      }

      id = R.id.textView31;
      TextView textView31 = ViewBindings.findChildViewById(rootView, id);
      if (textView31 == null) {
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

      // The root cast happens last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after every lookup has passed.
      return new LoginBinding2((ConstraintLayout) rootView, btnLogin, textView30, textView31,
          textView6, tilPass, tilUser);
    }
    // Resolves the ID left by the failing step into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
