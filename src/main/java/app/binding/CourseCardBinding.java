/*
 * View binding for one lesson card page. Its CardView root holds an animation view, edit and
 * delete buttons, and text views for the lesson name, class, room, teacher, week and two flags.
 * bind looks up these ten children by id in a fixed order and builds the binding once all of them
 * exist. The first absent id ends binding with a NullPointerException naming its resource. The
 * root object serves as both rootView and card.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xyz.alvomex.wuster.R;

/**
 * Binding for one lesson card page of the lesson card pager.
 */
public final class CourseCardBinding implements ViewBinding {
  /**
   * Root of the card layout, and the same CardView object as card.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Never looked up by id: bind passes the root here, so changing card's attributes changes the
   * root.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final FloatingActionButton fabDelete;

  @NonNull
  public final FloatingActionButton fabEdit;

  @NonNull
  public final TextView tvClassName;

  @NonNull
  public final TextView tvExperimentFlag;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRoom;

  @NonNull
  public final TextView tvTeacher;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final TextView tvWeekFlag;

  /**
   * bind supplies the root for both rootView and card; the constructor stores whatever it is given
   * without checks.
   */
  public CourseCardBinding(@NonNull CardView rootView, @NonNull LottieAnimationView animationView, @NonNull CardView card, @NonNull FloatingActionButton fabDelete, @NonNull FloatingActionButton fabEdit, @NonNull TextView tvClassName, @NonNull TextView tvExperimentFlag, @NonNull TextView tvName, @NonNull TextView tvRoom, @NonNull TextView tvTeacher, @NonNull TextView tvWeek, @NonNull TextView tvWeekFlag) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.card = card;
    this.fabDelete = fabDelete;
    this.fabEdit = fabEdit;
    this.tvClassName = tvClassName;
    this.tvExperimentFlag = tvExperimentFlag;
    this.tvName = tvName;
    this.tvRoom = tvRoom;
    this.tvTeacher = tvTeacher;
    this.tvWeek = tvWeek;
    this.tvWeekFlag = tvWeekFlag;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Binds the views of R.layout.item_lesson_card.
   */
  @NonNull
  public static CourseCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing child view.
    int id;
    // Ten lookups in field order from animationView to tvWeekFlag. card is not among them because
    // it is the root.
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.fabDelete;
      FloatingActionButton fabDelete = ViewBindings.findChildViewById(rootView, id);
      if (fabDelete == null) {
        break missingId;
      }

      id = R.id.fabEdit;
      FloatingActionButton fabEdit = ViewBindings.findChildViewById(rootView, id);
      if (fabEdit == null) {
        break missingId;
      }

      id = R.id.tvClassName;
      TextView tvClassName = ViewBindings.findChildViewById(rootView, id);
      if (tvClassName == null) {
        break missingId;
      }

      id = R.id.tvExperimentFlag;
      TextView tvExperimentFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvExperimentFlag == null) {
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

      id = R.id.tvTeacher;
      TextView tvTeacher = ViewBindings.findChildViewById(rootView, id);
      if (tvTeacher == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.id.tvWeekFlag;
      TextView tvWeekFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekFlag == null) {
        break missingId;
      }

      // Both CardView arguments are the same cast root. A root that is not a CardView fails here
      // with ClassCastException, after all lookups have succeeded.
      return new CourseCardBinding((CardView) rootView, animationView, (CardView) rootView, fabDelete, fabEdit, tvClassName, tvExperimentFlag, tvName, tvRoom, tvTeacher, tvWeek, tvWeekFlag);
    }
    // Only reached after a break. For example, when tvRoom is absent the lookups stop there and
    // its resource name is reported, even if later views are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
