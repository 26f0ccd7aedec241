/*
 * Binds a form whose root is a LinearLayoutCompat, holding a CardView, two CheckBoxes, two
 * EditTexts, a FloatingActionButton and a TextView. bind looks each child up by ID inside the root
 * and leaves the labelled block at the first absent one, then throws a NullPointerException with
 * that resource name. Otherwise the constructor stores the seven views and the root in public
 * final fields.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xyz.alvomex.wuster.R;

public final class RegisterBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final CardView cardReg;

  /**
   * cbPolicy and checkBox are both CheckBox fields, bound from the separate IDs R.id.cbPolicy and
   * R.id.checkBox.
   */
  @NonNull
  public final CheckBox cbPolicy;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUser;

  @NonNull
  public final FloatingActionButton fabLogin;

  @NonNull
  public final TextView tvPolicy;

  public RegisterBinding(@NonNull LinearLayoutCompat rootView, @NonNull CardView cardReg,
      @NonNull CheckBox cbPolicy, @NonNull CheckBox checkBox, @NonNull EditText etPassword,
      @NonNull EditText etUser, @NonNull FloatingActionButton fabLogin,
      @NonNull TextView tvPolicy) {
    this.rootView = rootView;
    this.cardReg = cardReg;
    this.cbPolicy = cbPolicy;
    this.checkBox = checkBox;
    this.etPassword = etPassword;
    this.etUser = etUser;
    this.fabLogin = fabLogin;
    this.tvPolicy = tvPolicy;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns the root with its concrete LinearLayoutCompat type.
    return rootView;
  }

  @NonNull
  public static RegisterBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it names the absent view; if only etUser is
    // missing, the message is built from R.id.etUser.
    int id;
    missingId: {
      id = R.id.cardReg;
      CardView cardReg = ViewBindings.findChildViewById(rootView, id);
      if (cardReg == null) {
        break missingId;
      }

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

      id = R.id.etUser;
      EditText etUser = ViewBindings.findChildViewById(rootView, id);
      if (etUser == null) {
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

      // The root cast is unchecked, so a root of another type raises ClassCastException rather
      // than the NullPointerException used for missing children.
      return new RegisterBinding((LinearLayoutCompat) rootView, cardReg, cbPolicy, checkBox,
          etPassword, etUser, fabLogin, tvPolicy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
