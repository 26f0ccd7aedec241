/*
 * Binds the password-change screen: a ConstraintLayout root holding three EditText fields, a
 * FloatingActionButton, four TextViews and an included layout. bind looks up each child below the
 * root in a fixed order and stops at the first missing one with a NullPointerException that names
 * its resource. The include is found as a plain View and handed to
 * EmptyStatusBarLayoutBinding.bind, and the binding that call returns becomes the includeLayout
 * field. Once every lookup succeeds, the root is cast and all references go to the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * 静态ViewBinding类别
 */
public final class ChangePasswordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnChange;

  @NonNull
  public final EditText etConfirm;

  @NonNull
  public final EditText etNew;

  @NonNull
  public final EditText etOld;

  /**
   * A nested binding rather than a View; the included view is reached through
   * includeLayout.getRoot() and its status bar through includeLayout.emptyStatusBar.
   */
  @NonNull
  public final EmptyStatusBarLayoutBinding includeLayout;

  @NonNull
  public final TextView textView38;

  @NonNull
  public final TextView textView40;

  @NonNull
  public final TextView tvFirst;

  @NonNull
  public final TextView tvTip;

  public ChangePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnChange, @NonNull EditText etConfirm, @NonNull EditText etNew,
      @NonNull EditText etOld, @NonNull EmptyStatusBarLayoutBinding includeLayout,
      @NonNull TextView textView38, @NonNull TextView textView40, @NonNull TextView tvFirst,
      @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.btnChange = btnChange;
    this.etConfirm = etConfirm;
    this.etNew = etNew;
    this.etOld = etOld;
    this.includeLayout = includeLayout;
    this.textView38 = textView38;
    this.textView40 = textView40;
    this.tvFirst = tvFirst;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePasswordBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.btnChange;
      FloatingActionButton btnChange = ViewBindings.findChildViewById(rootView, id);
      if (btnChange == null) {
        break missingId;
      }

      id = R.id.etConfirm;
      EditText etConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etConfirm == null) {
        break missingId;
      }

      id = R.id.etNew;
      EditText etNew = ViewBindings.findChildViewById(rootView, id);
      if (etNew == null) {
        break missingId;
      }

      id = R.id.etOld;
      EditText etOld = ViewBindings.findChildViewById(rootView, id);
      if (etOld == null) {
        break missingId;
      }

      // The include is fetched as a plain View because only its outer id is known here; its inner
      // emptyStatusBar child is resolved by the nested bind.
      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // If the included layout lacks its emptyStatusBar child, the NullPointerException from the
      // nested bind escapes unchanged and names that inner id, not include. If the included root
      // is not a LinearLayout, the nested cast throws ClassCastException. Either way the lookups
      // after this line never run.
      EmptyStatusBarLayoutBinding includeLayout = EmptyStatusBarLayoutBinding.bind(include);

      id = R.id.textView38;
      TextView textView38 = ViewBindings.findChildViewById(rootView, id);
      if (textView38 == null) {
        break missingId;
      }

      id = R.id.textView40;
      TextView textView40 = ViewBindings.findChildViewById(rootView, id);
      if (textView40 == null) {
        break missingId;
      }

      id = R.id.tvFirst;
      TextView tvFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvFirst == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ConstraintLayout throws ClassCastException
      // only after every child and the nested binding were resolved.
      return new ChangePasswordBinding((ConstraintLayout) rootView, btnChange, etConfirm, etNew,
          etOld, includeLayout, textView38, textView40, tvFirst, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
