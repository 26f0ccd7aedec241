/*
 * View binding for the crash screen layout: a LinearLayout root with five buttons and an error
 * text field. inflate builds the layout, optionally adds it to a parent, and hands the root to
 * bind. bind looks up each child by id and fails with a NullPointerException naming the first one
 * absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * Binding for the crash screen: the error text and its action buttons.
 */
public final class CrashActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnJoin;

  @NonNull
  public final Button btnReport;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final EditText etError;

  /**
   * Stores the given views as they are; only bind checks that each one exists.
   */
  public CrashActivityBinding(@NonNull LinearLayout rootView, @NonNull Button btnClear, @NonNull Button btnCopy, @NonNull Button btnJoin, @NonNull Button btnReport, @NonNull Button btnUpdate, @NonNull EditText etError) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnCopy = btnCopy;
    this.btnJoin = btnJoin;
    this.btnReport = btnReport;
    this.btnUpdate = btnUpdate;
    this.etError = etError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrashActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrashActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root rather than the parent. A
    // parent, when given, still lets the inflater build layout params of its type.
    View root = inflater.inflate(R.layout.activity_crash, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the views of R.layout.activity_crash.
   */
  @NonNull
  public static CrashActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Children are checked in the order clear, copy, join, report, update, then the error field.
    missingId: {
      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnJoin;
      Button btnJoin = ViewBindings.findChildViewById(rootView, id);
      if (btnJoin == null) {
        break missingId;
      }

      id = R.id.btnReport;
      Button btnReport = ViewBindings.findChildViewById(rootView, id);
      if (btnReport == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.etError;
      EditText etError = ViewBindings.findChildViewById(rootView, id);
      if (etError == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so another root type throws ClassCastException instead
      // of the absent-view error.
      return new CrashActivityBinding((LinearLayout) rootView, btnClear, btnCopy, btnJoin, btnReport, btnUpdate, etError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
