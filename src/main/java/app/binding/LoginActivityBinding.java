/*
 * View binding for the school login form: a LinearLayout root with two check boxes, the student id
 * and password fields, a login button and a policy text. bind finds the six children by id in a
 * fixed order and builds the binding once all of them exist. The first absent one ends binding
 * with a NullPointerException naming its resource. There is no inflate, so the caller supplies an
 * inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xyz.alvomex.wuster.R;

/**
 * Binding for the school (academic system) login form.
 */
public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CheckBox cbPolicy;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etStudentId;

  @NonNull
  public final FloatingActionButton fabLogin;

  @NonNull
  public final TextView tvPolicy;

  /**
   * Stores the views without checks; only bind proves they are present.
   */
  public LoginActivityBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbPolicy, @NonNull CheckBox checkBox, @NonNull EditText etPassword, @NonNull EditText etStudentId, @NonNull FloatingActionButton fabLogin, @NonNull TextView tvPolicy) {
    this.rootView = rootView;
    this.cbPolicy = cbPolicy;
    this.checkBox = checkBox;
    this.etPassword = etPassword;
    this.etStudentId = etStudentId;
    this.fabLogin = fabLogin;
    this.tvPolicy = tvPolicy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the views of R.layout.fragment_school_login.
   */
  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Lookup order is cbPolicy, checkBox, etPassword, etStudentId, fabLogin, then tvPolicy, and
    // that order decides which id the error reports when several are absent.
    missingId: {
      id = R.id.cbPolicy;
      CheckBox cbPolicy = ViewBindings.findChildViewById(rootView, id);
      if (cbPolicy == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etStudentId;
      EditText etStudentId = ViewBindings.findChildViewById(rootView, id);
      if (etStudentId == null) {
        break missingId;
      }

      id = R.id.fabLogin;
      FloatingActionButton fabLogin = ViewBindings.findChildViewById(rootView, id);
      if (fabLogin == null) {
        break missingId;
      }

      id = R.id.tvPolicy;
      TextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the layout root is not a LinearLayout, even
      // though every child was found.
      return new LoginActivityBinding((LinearLayout) rootView, cbPolicy, checkBox, etPassword, etStudentId, fabLogin, tvPolicy);
    }
    // id still holds the failed lookup, for example fabLogin's id if only the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
