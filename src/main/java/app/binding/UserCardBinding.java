/*
 * Binds a CardView root: bind searches it for a CircleImageView, the ivLevel and ivRank images and
 * the tvFollowCount, tvNickname and tvUsername TextViews, then stores them with the root. Lookups
 * stop at the first absent ID, which is turned into a resource name for a NullPointerException.
 * getRoot returns the root typed as CardView.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.CircleImageView;

public final class UserCardBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView ivLevel;

  @NonNull
  public final ImageView ivRank;

  @NonNull
  public final TextView tvFollowCount;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvUsername;

  public UserCardBinding(@NonNull CardView rootView, @NonNull CircleImageView ivAvatar,
      @NonNull ImageView ivLevel, @NonNull ImageView ivRank, @NonNull TextView tvFollowCount,
      @NonNull TextView tvNickname, @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivLevel = ivLevel;
    this.ivRank = ivRank;
    this.tvFollowCount = tvFollowCount;
    this.tvNickname = tvNickname;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UserCardBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so on a break it names the missing view: for example,
    // R.id.ivRank if ivAvatar and ivLevel were found.
    int id;
    missingId: {
      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivLevel;
      ImageView ivLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivLevel == null) {
        break missingId;
      }

      id = R.id.ivRank;
      ImageView ivRank = ViewBindings.findChildViewById(rootView, id);
      if (ivRank == null) {
        break missingId;
      }

      id = R.id.tvFollowCount;
      TextView tvFollowCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowCount == null) {
        break missingId;
      }

      id = R.id.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view; the root is then cast to CardView
      // without a check.
      return new UserCardBinding((CardView) rootView, ivAvatar, ivLevel, ivRank, tvFollowCount,
          tvNickname, tvUsername);
    }
    // The message carries the resource name, not the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
