package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

/**
 * Binding for a layout whose root is a CardView. rootView and cardView refer to the same object.
 */
public final class RoomItemBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView flagText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView roomText;

  @NonNull
  public final TextView sizeText;

  public RoomItemBinding(@NonNull CardView rootView, @NonNull ImageView addIcon,
      @NonNull CardView cardView, @NonNull TextView flagText, @NonNull TextView nameText,
      @NonNull TextView roomText, @NonNull TextView sizeText) {
    this.rootView = rootView;
    this.addIcon = addIcon;
    this.cardView = cardView;
    this.flagText = flagText;
    this.nameText = nameText;
    this.roomText = roomText;
    this.sizeText = sizeText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Builds the binding only if every child ID is found; the first missing one is reported.
   */
  @NonNull
  public static RoomItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.ivAdd;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      // cardView comes from the root view itself by a cast, with no lookup, so it can never trigger
      // the missing-view error. A root that is not a CardView throws ClassCastException here
      // instead.
      CardView cardView = (CardView) rootView;

      // The field is flagText but the ID is tvFlagExperiment, so a missing-view error names
      // tvFlagExperiment.
      id = R.id.tvFlagExperiment;
      TextView flagText = ViewBindings.findChildViewById(rootView, id);
      if (flagText == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tvRoom;
      TextView roomText = ViewBindings.findChildViewById(rootView, id);
      if (roomText == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      return new RoomItemBinding((CardView) rootView, addIcon, cardView, flagText, nameText, roomText, sizeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
