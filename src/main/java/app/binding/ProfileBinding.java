/*
 * Binds a ConstraintLayout root to seventeen child views, among them cards, a Toolbar, a
 * CircleImageView, a MultiWaveHeader and a mix of plain, AppCompat and SuperTextView text views.
 * bind checks the ids one after another in the same order as the fields, leaves at the first id
 * that is not found and reports it in a NullPointerException. When all are present it casts the
 * root and calls the constructor with the views in that order. The fields never change after
 * construction, and getRoot gives back the root passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperTextView;
import com.scwang.wave.MultiWaveHeader;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;
import xyz.alvomex.wuster.views.EmptyStatusBar;

public final class ProfileBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView3;

  @NonNull
  public final CardView cardView4;

  @NonNull
  public final EmptyStatusBar emptyStatusBar5;

  @NonNull
  public final CircleImageView ivUser;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SuperTextView tvCampus;

  /**
   * tvCollege and tvGender are declared AppCompatTextView while tvId and tvNickname are plain
   * TextView. The declared type fixes the cast made when bind assigns the lookup result, so
   * changing a view's class in the layout means changing its type here too.
   */
  @NonNull
  public final AppCompatTextView tvCollege;

  @NonNull
  public final SuperTextView tvExport;

  @NonNull
  public final SuperTextView tvFavorite;

  @NonNull
  public final SuperTextView tvFeedback;

  @NonNull
  public final AppCompatTextView tvGender;

  @NonNull
  public final SuperTextView tvGroup;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final SuperTextView tvSchoolUserInfo;

  @NonNull
  public final SuperTextView tvSettings;

  @NonNull
  public final MultiWaveHeader waveHeader;

  /**
   * Parameter order must match the arguments bind passes. Because many parameters share a type,
   * such as the seven SuperTextView ones, a swapped argument still compiles and attaches the wrong
   * view to a field.
   */
  public ProfileBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView3,
      @NonNull CardView cardView4, @NonNull EmptyStatusBar emptyStatusBar5,
      @NonNull CircleImageView ivUser, @NonNull Toolbar toolbar, @NonNull SuperTextView tvCampus,
      @NonNull AppCompatTextView tvCollege, @NonNull SuperTextView tvExport,
      @NonNull SuperTextView tvFavorite, @NonNull SuperTextView tvFeedback,
      @NonNull AppCompatTextView tvGender, @NonNull SuperTextView tvGroup, @NonNull TextView tvId,
      @NonNull TextView tvNickname, @NonNull SuperTextView tvSchoolUserInfo,
      @NonNull SuperTextView tvSettings, @NonNull MultiWaveHeader waveHeader) {
    this.rootView = rootView;
    this.cardView3 = cardView3;
    this.cardView4 = cardView4;
    this.emptyStatusBar5 = emptyStatusBar5;
    this.ivUser = ivUser;
    this.toolbar = toolbar;
    this.tvCampus = tvCampus;
    this.tvCollege = tvCollege;
    this.tvExport = tvExport;
    this.tvFavorite = tvFavorite;
    this.tvFeedback = tvFeedback;
    this.tvGender = tvGender;
    this.tvGroup = tvGroup;
    this.tvId = tvId;
    this.tvNickname = tvNickname;
    this.tvSchoolUserInfo = tvSchoolUserInfo;
    this.tvSettings = tvSettings;
    this.waveHeader = waveHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cardView3;
      // Each lookup searches beneath rootView for its id. Since the lookups run in field order,
      // the exception names whichever of the seventeen ids comes first among those absent, even
      // when several are missing.
      CardView cardView3 = ViewBindings.findChildViewById(rootView, id);
      if (cardView3 == null) {
        break missingId;
      }

      id = R.id.cardView4;
      CardView cardView4 = ViewBindings.findChildViewById(rootView, id);
      if (cardView4 == null) {
        break missingId;
      }

      id = R.id.emptyStatusBar5;
      // Here the status bar is a plain EmptyStatusBar child found directly, not a nested binding.
      EmptyStatusBar emptyStatusBar5 = ViewBindings.findChildViewById(rootView, id);
      if (emptyStatusBar5 == null) {
        break missingId;
      }

      id = R.id.ivUser;
      CircleImageView ivUser = ViewBindings.findChildViewById(rootView, id);
      if (ivUser == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCampus;
      SuperTextView tvCampus = ViewBindings.findChildViewById(rootView, id);
      if (tvCampus == null) {
        break missingId;
      }

      id = R.id.tvCollege;
      AppCompatTextView tvCollege = ViewBindings.findChildViewById(rootView, id);
      if (tvCollege == null) {
        break missingId;
      }

      id = R.id.tvExport;
      SuperTextView tvExport = ViewBindings.findChildViewById(rootView, id);
      if (tvExport == null) {
        break missingId;
      }

      id = R.id.tvFavorite;
      SuperTextView tvFavorite = ViewBindings.findChildViewById(rootView, id);
      if (tvFavorite == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      SuperTextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvGender;
      AppCompatTextView tvGender = ViewBindings.findChildViewById(rootView, id);
      if (tvGender == null) {
        break missingId;
      }

      id = R.id.tvGroup;
      SuperTextView tvGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvGroup == null) {
        break missingId;
      }

      id = R.id.tvId;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tvSchoolUserInfo;
      SuperTextView tvSchoolUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSchoolUserInfo == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      SuperTextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.waveHeader;
      MultiWaveHeader waveHeader = ViewBindings.findChildViewById(rootView, id);
      if (waveHeader == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all seventeen lookups pass, so a root of
      // another type is reported as ClassCastException, never through the missing-id message.
      return new ProfileBinding((ConstraintLayout) rootView, cardView3, cardView4, emptyStatusBar5,
          ivUser, toolbar, tvCampus, tvCollege, tvExport, tvFavorite, tvFeedback, tvGender, tvGroup,
          tvId, tvNickname, tvSchoolUserInfo, tvSettings, waveHeader);
    }
    // id is read here only after a break, so it always names a lookup that returned null. For
    // example, if tvGender is absent, the message carries the name for R.id.tvGender, and tvGroup
    // onward are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
