/*
 * Wraps a layout whose only referenced view is its CardView root, with no child lookups. inflate
 * creates the view from R.layout.header_favorite, optionally attaches it, then reuses bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import xyz.alvomex.wuster.R;

public final class FavoriteHeaderBinding implements ViewBinding {

    @NonNull
    public final CardView rootView;

    public FavoriteHeaderBinding(@NonNull CardView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static FavoriteHeaderBinding bind(@NonNull View root) {
        // A null root throws NullPointerException with message "rootView"; a root that is not a
        // CardView throws ClassCastException.
        return new FavoriteHeaderBinding((CardView) Objects.requireNonNull(root, "rootView"));
    }

    public static FavoriteHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent,
                                                boolean attachToParent) {
        // Inflating with the parent but attachToRoot false gives the root layout params from the
        // parent and leaves attaching to the check below.
        View root = inflater.inflate(R.layout.header_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public CardView getRoot() {
        return rootView;
    }
}
