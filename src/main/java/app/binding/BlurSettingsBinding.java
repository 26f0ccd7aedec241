/*
 * Binds a settings layout rooted in a LinearLayout. It holds SuperTextView buttons and switches,
 * three TickSeekBar sliders, header and preview images, a CardView and a nested IncludeBinding.
 * bind looks up sixteen children by ID in a fixed order and binds the included sub-layout as soon
 * as its view is found. It returns the populated instance only when every lookup succeeds.
 * Otherwise the first unfound ID is converted to its resource name and thrown as a
 * NullPointerException, so no partially filled instance is ever returned.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperTextView;
import com.warkiz.tickseekbar.TickSeekBar;

import xyz.alvomex.wuster.R;

public final class BlurSettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SuperTextView btnDefault;

  @NonNull
  public final SuperTextView btnSelect;

  @NonNull
  public final CardView cardView;

  /**
   * Built from the view with ID include2 via IncludeBinding.bind, so its own children are already
   * resolved when this object exists.
   */
  @NonNull
  public final IncludeBinding include2;

  @NonNull
  public final ImageView ivHeader;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final TickSeekBar seekBarBlur;

  @NonNull
  public final TickSeekBar seekBarScale;

  @NonNull
  public final TickSeekBar seekBarScaleTime;

  /**
   * switchBlur, switchFull and switchScale are typed as SuperTextView, the same class as
   * btnDefault and btnSelect, so lookups require that class under each of these IDs.
   */
  @NonNull
  public final SuperTextView switchBlur;

  @NonNull
  public final SuperTextView switchFull;

  @NonNull
  public final SuperTextView switchScale;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvBlurProgress;

  @NonNull
  public final SuperTextView tvScaleMax;

  @NonNull
  public final SuperTextView tvScaleTime;

  /**
   * Takes the sixteen views plus the root and stores them unchecked; bind is the path that ensures
   * each one was actually found.
   */
  public BlurSettingsBinding(@NonNull LinearLayout rootView, @NonNull SuperTextView btnDefault,
      @NonNull SuperTextView btnSelect, @NonNull CardView cardView,
      @NonNull IncludeBinding include2, @NonNull ImageView ivHeader, @NonNull ImageView ivPreview,
      @NonNull TickSeekBar seekBarBlur, @NonNull TickSeekBar seekBarScale,
      @NonNull TickSeekBar seekBarScaleTime, @NonNull SuperTextView switchBlur,
      @NonNull SuperTextView switchFull, @NonNull SuperTextView switchScale,
      @NonNull TextView textView9, @NonNull TextView tvBlurProgress,
      @NonNull SuperTextView tvScaleMax, @NonNull SuperTextView tvScaleTime) {
    this.rootView = rootView;
    this.btnDefault = btnDefault;
    this.btnSelect = btnSelect;
    this.cardView = cardView;
    this.include2 = include2;
    this.ivHeader = ivHeader;
    this.ivPreview = ivPreview;
    this.seekBarBlur = seekBarBlur;
    this.seekBarScale = seekBarScale;
    this.seekBarScaleTime = seekBarScaleTime;
    this.switchBlur = switchBlur;
    this.switchFull = switchFull;
    this.switchScale = switchScale;
    this.textView9 = textView9;
    this.tvBlurProgress = tvBlurProgress;
    this.tvScaleMax = tvScaleMax;
    this.tvScaleTime = tvScaleTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to bind, cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static BlurSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Each lookup sets id before searching, so the break carries the failing ID out. If include2
    // is absent, id equals R.id.include2 at the break. IncludeBinding.bind is never called, and
    // ivHeader and the rest are never searched.
    missingId: {
      id = R.id.btnDefault;
      SuperTextView btnDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnDefault == null) {
        break missingId;
      }

      id = R.id.btnSelect;
      SuperTextView btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.include2;
      // Fetched as a plain View because the field exposes the wrapping IncludeBinding rather than
      // the view itself.
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      // Runs right after the include2 view is found and before ivHeader is searched; anything it
      // throws propagates out of this method.
      IncludeBinding binding_include2 = IncludeBinding.bind(include2);

      id = R.id.ivHeader;
      ImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.seekBarBlur;
      // The three sliders must be TickSeekBar instances; a view of another class under these IDs
      // throws ClassCastException at the assignment instead of breaking.
      TickSeekBar seekBarBlur = ViewBindings.findChildViewById(rootView, id);
      if (seekBarBlur == null) {
        break missingId;
      }

      id = R.id.seekBarScale;
      TickSeekBar seekBarScale = ViewBindings.findChildViewById(rootView, id);
      if (seekBarScale == null) {
        break missingId;
      }

      id = R.id.seekBarScaleTime;
      TickSeekBar seekBarScaleTime = ViewBindings.findChildViewById(rootView, id);
      if (seekBarScaleTime == null) {
        break missingId;
      }

      id = R.id.switchBlur;
      SuperTextView switchBlur = ViewBindings.findChildViewById(rootView, id);
      if (switchBlur == null) {
        break missingId;
      }

      id = R.id.switchFull;
      SuperTextView switchFull = ViewBindings.findChildViewById(rootView, id);
      if (switchFull == null) {
        break missingId;
      }

      id = R.id.switchScale;
      SuperTextView switchScale = ViewBindings.findChildViewById(rootView, id);
      if (switchScale == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tvBlurProgress;
      TextView tvBlurProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvBlurProgress == null) {
        break missingId;
      }

      id = R.id.tvScaleMax;
      SuperTextView tvScaleMax = ViewBindings.findChildViewById(rootView, id);
      if (tvScaleMax == null) {
        break missingId;
      }

      id = R.id.tvScaleTime;
      SuperTextView tvScaleTime = ViewBindings.findChildViewById(rootView, id);
      if (tvScaleTime == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; the cast still fails with
      // ClassCastException if the root is not a LinearLayout.
      return new BlurSettingsBinding((LinearLayout) rootView, btnDefault, btnSelect, cardView,
          binding_include2, ivHeader, ivPreview, seekBarBlur, seekBarScale, seekBarScaleTime,
          switchBlur, switchFull, switchScale, textView9, tvBlurProgress, tvScaleMax, tvScaleTime);
    }
    // Turns the numeric id left by the break into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
