/*
 * Keeps typed references to a settings screen rooted in a ConstraintLayout: two cards, two labels,
 * five SuperTextView entries, one Button and a nested binding for an included layout. The static
 * bind method runs eleven lookups in field order and binds the included view through its own
 * binding class partway through. It returns only once every lookup has succeeded. Several fields
 * carry names that differ from their layout ids, which matters when reading the error message.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allen.library.SuperTextView;

import xyz.alvomex.wuster.R;

public final class SettingsBinding implements ViewBinding {
  /**
   * The view passed to bind, narrowed to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView card4;

  @NonNull
  public final CardView card5;

  /**
   * Holds a binding for the included layout, not the View itself; the included view is the one
   * found under include14.
   */
  @NonNull
  public final EmptyStatusBarLayoutBinding includeRow;

  @NonNull
  public final TextView label35;

  @NonNull
  public final TextView label42;

  @NonNull
  public final SuperTextView tvAbout;

  @NonNull
  public final SuperTextView tvClearCache;

  @NonNull
  public final SuperTextView tvCloseCommunity;

  @NonNull
  public final Button tvFeedback;

  @NonNull
  public final SuperTextView tvLogout;

  @NonNull
  public final SuperTextView tvScheduleSettings;

  public SettingsBinding(@NonNull ConstraintLayout rootView, @NonNull CardView card4,
      @NonNull CardView card5, @NonNull EmptyStatusBarLayoutBinding includeRow,
      @NonNull TextView label35, @NonNull TextView label42, @NonNull SuperTextView tvAbout,
      @NonNull SuperTextView tvClearCache, @NonNull SuperTextView tvCloseCommunity,
      @NonNull Button tvFeedback, @NonNull SuperTextView tvLogout,
      @NonNull SuperTextView tvScheduleSettings) {
    this.rootView = rootView;
    this.card4 = card4;
    this.card5 = card5;
    this.includeRow = includeRow;
    this.label35 = label35;
    this.label42 = label42;
    this.tvAbout = tvAbout;
    this.tvClearCache = tvClearCache;
    this.tvCloseCommunity = tvCloseCommunity;
    this.tvFeedback = tvFeedback;
    this.tvLogout = tvLogout;
    this.tvScheduleSettings = tvScheduleSettings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Look up every required child; the first missing one is reported by its resource name.
    int id;
    // Field and id names differ here. The card4 field is found under cardView4, includeRow under
    // include14, and the two labels under textView35 and textView42. An error for a missing first
    // card therefore reports cardView4, not card4.
    missingId: {
      id = R.id.cardView4;
      CardView card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }

      id = R.id.cardView5;
      CardView card5 = ViewBindings.findChildViewById(rootView, id);
      if (card5 == null) {
        break missingId;
      }

      id = R.id.include14;
      View includeRow = ViewBindings.findChildViewById(rootView, id);
      if (includeRow == null) {
        break missingId;
      }
      // The included view is wrapped only after its null check passes. If a later lookup fails,
      // this nested binding is dropped with the other locals and nothing is returned.
      EmptyStatusBarLayoutBinding binding_includeRow = EmptyStatusBarLayoutBinding.bind(includeRow);

      id = R.id.textView35;
      TextView label35 = ViewBindings.findChildViewById(rootView, id);
      if (label35 == null) {
        break missingId;
      }

      id = R.id.textView42;
      TextView label42 = ViewBindings.findChildViewById(rootView, id);
      if (label42 == null) {
        break missingId;
      }

      id = R.id.tvAbout;
      SuperTextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvClearCache;
      SuperTextView tvClearCache = ViewBindings.findChildViewById(rootView, id);
      if (tvClearCache == null) {
        break missingId;
      }

      id = R.id.tvCloseCommunity;
      SuperTextView tvCloseCommunity = ViewBindings.findChildViewById(rootView, id);
      if (tvCloseCommunity == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      // tvFeedback is typed as Button, unlike its SuperTextView neighbours. The id must point at a
      // Button or a subclass in the layout, or the assignment throws ClassCastException.
      Button tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      SuperTextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvScheduleSettings;
      SuperTextView tvScheduleSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleSettings == null) {
        break missingId;
      }

      return new SettingsBinding((ConstraintLayout) rootView, card4, card5, binding_includeRow,
          label35, label42, tvAbout, tvClearCache, tvCloseCommunity, tvFeedback, tvLogout,
          tvScheduleSettings);
    }
    // id holds the lookup that failed, so its resource name identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
