/*
 * Binds a card row: bind looks up two TextViews, key and value, inside the root CardView and
 * stores them together with the root. A missing TextView raises a NullPointerException that names
 * its ID.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class KeyValueItemBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final TextView key;

  @NonNull
  public final CardView keyBg;

  @NonNull
  public final TextView value;

  public KeyValueItemBinding(@NonNull CardView rootView, @NonNull TextView key,
      @NonNull CardView keyBg, @NonNull TextView value) {
    this.rootView = rootView;
    this.key = key;
    this.keyBg = keyBg;
    this.value = value;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyValueItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.key;
      TextView key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      // keyBg is not looked up. It is the root itself cast to CardView, so keyBg and rootView are
      // the same object, and this step leaves id unchanged.
      CardView keyBg = (CardView) rootView;

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new KeyValueItemBinding((CardView) rootView, key, keyBg, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
