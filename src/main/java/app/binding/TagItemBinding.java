/*
 * Binds a CardView root to a RoundCornerImageView and three text views found by id. bind checks
 * ivTagBg, tvTagIcon, tvTagInfo and tvTagName in that order and throws a NullPointerException
 * naming the first one missing. Otherwise it casts the root to CardView and builds the binding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.RoundCornerImageView;

public final class TagItemBinding implements ViewBinding {
  /**
   * The root is typed CardView, so getRoot returns it without a cast and bind requires a CardView
   * root.
   */
  @NonNull
  public final CardView rootView;

  @NonNull
  public final RoundCornerImageView ivTagBg;

  @NonNull
  public final TextView tvTagIcon;

  @NonNull
  public final TextView tvTagInfo;

  @NonNull
  public final TextView tvTagName;

  public TagItemBinding(@NonNull CardView rootView, @NonNull RoundCornerImageView ivTagBg,
      @NonNull TextView tvTagIcon, @NonNull TextView tvTagInfo, @NonNull TextView tvTagName) {
    this.rootView = rootView;
    this.ivTagBg = ivTagBg;
    this.tvTagIcon = tvTagIcon;
    this.tvTagInfo = tvTagInfo;
    this.tvTagName = tvTagName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TagItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivTagBg;
      // ivTagBg must be a RoundCornerImageView, so a plain ImageView with this id fails the
      // assignment with ClassCastException.
      RoundCornerImageView ivTagBg = ViewBindings.findChildViewById(rootView, id);
      if (ivTagBg == null) {
        break missingId;
      }

      id = R.id.tvTagIcon;
      TextView tvTagIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvTagIcon == null) {
        break missingId;
      }

      id = R.id.tvTagInfo;
      TextView tvTagInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTagInfo == null) {
        break missingId;
      }

      id = R.id.tvTagName;
      TextView tvTagName = ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      // A root that is not a CardView passes all four lookups and then fails here with
      // ClassCastException.
      return new TagItemBinding((CardView) rootView, ivTagBg, tvTagIcon, tvTagInfo, tvTagName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
