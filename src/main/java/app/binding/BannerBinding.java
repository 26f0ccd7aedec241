/*
 * Holds typed references to a ConstraintLayout root and the BannerViewPager and
 * FloatingActionButton inside it. A caller passes an already inflated root to bind. bind looks up
 * each child by id in a fixed order. It either builds the holder or throws, naming the first id it
 * could not find. getRoot hands back that same root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zhpan.bannerview.BannerViewPager;

import xyz.alvomex.wuster.R;

public final class BannerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final BannerViewPager bannerView;

    @NonNull
    public final FloatingActionButton fabClose;

    public BannerBinding(@NonNull ConstraintLayout rootView, @NonNull BannerViewPager bannerView,
            @NonNull FloatingActionButton fabClose) {
        this.rootView = rootView;
        this.bannerView = bannerView;
        this.fabClose = fabClose;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this block with id still holding the id that failed.
        // Only a full set of hits reaches the return, so the code after the block runs just for a
        // miss.
        missingId: {
            id = R.id.bannerView;
            BannerViewPager bannerView = ViewBindings.findChildViewById(rootView, id);
            if (bannerView == null) {
                break missingId;
            }

            id = R.id.fabClose;
            FloatingActionButton fabClose = ViewBindings.findChildViewById(rootView, id);
            if (fabClose == null) {
                break missingId;
            }

            return new BannerBinding((ConstraintLayout) rootView, bannerView, fabClose);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
