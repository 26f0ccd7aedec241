/*
 * Binds a layout with a ConstraintLayout root that includes a nested IncludeBinding for an
 * included layout. bind finds each child in turn; for include13 it finds the included root as a
 * plain View and passes it to IncludeBinding.bind, keeping that nested binding rather than the
 * view. A missing ID stops the sequence with a NullPointerException naming the resource, and
 * getRoot returns the same root that was passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperTextView;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;

public final class ProfileEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnSave;

  /**
   * Holds a binding object, not a view; the included layout's children are reached through this
   * object.
   */
  @NonNull
  public final IncludeBinding include13;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final SuperTextView tvAvatar;

  @NonNull
  public final SuperTextView tvBirthday;

  @NonNull
  public final SuperTextView tvGender;

  @NonNull
  public final SuperTextView tvMBTI;

  @NonNull
  public final SuperTextView tvNickname;

  @NonNull
  public final SuperTextView tvStar;

  public ProfileEditBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSave,
      @NonNull IncludeBinding include13, @NonNull CircleImageView ivAvatar,
      @NonNull SuperTextView tvAvatar, @NonNull SuperTextView tvBirthday,
      @NonNull SuperTextView tvGender, @NonNull SuperTextView tvMBTI,
      @NonNull SuperTextView tvNickname, @NonNull SuperTextView tvStar) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.include13 = include13;
    this.ivAvatar = ivAvatar;
    this.tvAvatar = tvAvatar;
    this.tvBirthday = tvBirthday;
    this.tvGender = tvGender;
    this.tvMBTI = tvMBTI;
    this.tvNickname = tvNickname;
    this.tvStar = tvStar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.include13;
      // Typed as plain View because only the included root is needed here, and it is bound
      // separately on the next line.
      View include13 = ViewBindings.findChildViewById(rootView, id);
      if (include13 == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so whatever IncludeBinding.bind does with this view
      // happens before ivAvatar and the SuperTextViews are checked.
      IncludeBinding binding_include13 = IncludeBinding.bind(include13);

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      // Six SuperTextView lookups follow, each checked in turn. If tvGender is absent, for
      // example, id is R.id.tvGender at the break, and tvMBTI onward are never searched.
      id = R.id.tvAvatar;
      SuperTextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvBirthday;
      SuperTextView tvBirthday = ViewBindings.findChildViewById(rootView, id);
      if (tvBirthday == null) {
        break missingId;
      }

      id = R.id.tvGender;
      SuperTextView tvGender = ViewBindings.findChildViewById(rootView, id);
      if (tvGender == null) {
        break missingId;
      }

      id = R.id.tvMBTI;
      SuperTextView tvMBTI = ViewBindings.findChildViewById(rootView, id);
      if (tvMBTI == null) {
        break missingId;
      }

      id = R.id.tvNickname;
      SuperTextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tvStar;
      SuperTextView tvStar = ViewBindings.findChildViewById(rootView, id);
      if (tvStar == null) {
        break missingId;
      }

      // The nested binding goes into the include13 slot in place of the raw included view.
      return new ProfileEditBinding((ConstraintLayout) rootView, btnSave, binding_include13,
          ivAvatar, tvAvatar, tvBirthday, tvGender, tvMBTI, tvNickname, tvStar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
