/*
 * Wraps a CardView that holds a BannerViewPager and two text views. inflate() creates the card
 * from its layout resource, attaches it to a parent if asked, and passes it to bind(). bind()
 * checks the three ids in order and throws a NullPointerException naming the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zhpan.bannerview.BannerViewPager;

import xyz.alvomex.wuster.R;

public final class SchoolCardBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final BannerViewPager bannerView;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvPoem;

  public SchoolCardBinding(@NonNull CardView rootView, @NonNull BannerViewPager bannerView,
      @NonNull TextView tvGreeting, @NonNull TextView tvPoem) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.tvGreeting = tvGreeting;
    this.tvPoem = tvPoem;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SchoolCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card itself rather than the parent. A non-null
    // parent still provides layout params for the card.
    View root = inflater.inflate(R.layout.header_school_img_card, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchoolCardBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // id is updated before each of the three lookups, so a break leaves the missing view's id for
    // the message below.
    missingId: {
      id = R.id.bannerView;
      BannerViewPager bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvPoem;
      TextView tvPoem = ViewBindings.findChildViewById(rootView, id);
      if (tvPoem == null) {
        break missingId;
      }

      // All three children exist at this point. The root still has to be a CardView, or this cast
      // throws ClassCastException.
      return new SchoolCardBinding((CardView) rootView, bannerView, tvGreeting, tvPoem);
    }
    // The id is turned into its resource name so the exception identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
