/*
 * Wraps a CardView holding two buttons. inflate() builds the layout from its resource, attaches it
 * to a parent if asked, and then hands the new root to bind(). bind() finds both buttons by id and
 * throws a NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class FollowHeaderBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final Button btnFollowTags;

  @NonNull
  public final Button btnFollowUsers;

  public FollowHeaderBinding(@NonNull CardView rootView, @NonNull Button btnFollowTags,
      @NonNull Button btnFollowUsers) {
    this.rootView = rootView;
    this.btnFollowTags = btnFollowTags;
    this.btnFollowUsers = btnFollowUsers;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the card itself rather than the parent. A non-null
    // parent still supplies layout params, and bind() needs the card as its root.
    View root = inflater.inflate(R.layout.header_follow, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnFollowTags;
      Button btnFollowTags = ViewBindings.findChildViewById(rootView, id);
      if (btnFollowTags == null) {
        break missingId;
      }

      id = R.id.btnFollowUsers;
      Button btnFollowUsers = ViewBindings.findChildViewById(rootView, id);
      if (btnFollowUsers == null) {
        break missingId;
      }

      // Both buttons were found, but the root must be a CardView or this cast throws
      // ClassCastException.
      return new FollowHeaderBinding((CardView) rootView, btnFollowTags, btnFollowUsers);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
