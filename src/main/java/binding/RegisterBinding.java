/*
 * Holds the views of the registration form, found under one LinearLayout root. bind looks up the
 * back button, the captcha image and input, the three text inputs and the submit button by ID, in
 * that fixed order. It returns a binding with all of them or throws a NullPointerException naming
 * the first ID it could not find. The fields are public and final, so callers read the views
 * directly after bind.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * Binding for the community registration form.
 */
public final class RegisterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView captchaImage;

  @NonNull
  public final EditText captchaInput;

  @NonNull
  public final EditText confirmPasswordInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final EditText usernameInput;

  /**
   * Stores the views as given. bind is the usual way in, since it has already checked that each
   * view is present.
   */
  public RegisterBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton, @NonNull ImageView captchaImage, @NonNull EditText captchaInput, @NonNull EditText confirmPasswordInput, @NonNull EditText passwordInput, @NonNull Button submitButton, @NonNull EditText usernameInput) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.captchaImage = captchaImage;
    this.captchaInput = captchaInput;
    this.confirmPasswordInput = confirmPasswordInput;
    this.passwordInput = passwordInput;
    this.submitButton = submitButton;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the views of R.layout.fragment_register.
   */
  @NonNull
  public static RegisterBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each step sets id before its lookup, so on a break id names the view that was missing, and
    // the error path below turns it into a resource name.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.captchaImage;
      ImageView captchaImage = ViewBindings.findChildViewById(rootView, id);
      if (captchaImage == null) {
        break missingId;
      }

      id = R.id.captchaInput;
      EditText captchaInput = ViewBindings.findChildViewById(rootView, id);
      if (captchaInput == null) {
        break missingId;
      }

      id = R.id.confirmPasswordInput;
      EditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.usernameInput;
      EditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, which throws ClassCastException if the layout root is of
      // another type.
      return new RegisterBinding((LinearLayout) rootView, backButton, captchaImage, captchaInput, confirmPasswordInput, passwordInput, submitButton, usernameInput);
    }
    // getResourceName gives the qualified name in package:id/entry form, used in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
