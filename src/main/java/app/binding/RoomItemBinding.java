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
 * Binding for a layout whose root is a CardView. rootView and root refer to the same object.
 */
public final class RoomItemBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final CardView root;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRoom;

  @NonNull
  public final TextView tvSize;

  public RoomItemBinding(@NonNull CardView rootView, @NonNull ImageView ivAdd,
      @NonNull CardView root, @NonNull TextView tvFlag, @NonNull TextView tvName,
      @NonNull TextView tvRoom, @NonNull TextView tvSize) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.root = root;
    this.tvFlag = tvFlag;
    this.tvName = tvName;
    this.tvRoom = tvRoom;
    this.tvSize = tvSize;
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
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      // root comes from the root view itself by a cast, with no lookup, so it can never trigger
      // the missing-view error. A root that is not a CardView throws ClassCastException here
      // instead.
      CardView root = (CardView) rootView;

      // The field is tvFlag but the ID is tvFlagExperiment, so a missing-view error names
      // tvFlagExperiment.
      id = R.id.tvFlagExperiment;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvRoom;
      TextView tvRoom = ViewBindings.findChildViewById(rootView, id);
      if (tvRoom == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      return new RoomItemBinding((CardView) rootView, ivAdd, root, tvFlag, tvName, tvRoom, tvSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
