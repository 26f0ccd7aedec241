/*
 * Holds a counter TextView and a PhotoViewPager found under a ConstraintLayout root. bind checks
 * the counter first and the pager second, so if both are missing the exception names only
 * R.id.tvCount.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.views.PhotoViewPager;

public final class PhotoPagerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView tvCount;

    /**
     * Typed as PhotoViewPager, so the view under R.id.viewPager must be that class or a subclass.
     * Otherwise the assignment from findChildViewById throws ClassCastException.
     */
    @NonNull
    public final PhotoViewPager viewPager;

    public PhotoPagerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCount,
            @NonNull PhotoViewPager viewPager) {
        this.rootView = rootView;
        this.tvCount = tvCount;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoPagerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tvCount;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.viewPager;
            PhotoViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only here, after both children are found.
            return new PhotoPagerBinding((ConstraintLayout) rootView, tvCount, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
