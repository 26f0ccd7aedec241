/*
 * Bundles a count TextView, a week TextView and a CardView that sit inside a FrameLayout root.
 * bind resolves them in the order count, week, card and builds the holder only when all three
 * exist. The first missing id is reported by name in a NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class WeekCardBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final TextView tvWeek;

    /**
     * The card is looked up as a child of the root FrameLayout, not used as the root, so getRoot
     * returns the FrameLayout and not this card.
     */
    @NonNull
    public final CardView weekCard;

    public WeekCardBinding(@NonNull FrameLayout rootView, @NonNull TextView tvCount, @NonNull TextView tvWeek,
            @NonNull CardView weekCard) {
        this.rootView = rootView;
        this.tvCount = tvCount;
        this.tvWeek = tvWeek;
        this.weekCard = weekCard;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WeekCardBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tvCount;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tvWeek;
            TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
            if (tvWeek == null) {
                break missingId;
            }

            id = R.id.weekCard;
            CardView weekCard = ViewBindings.findChildViewById(rootView, id);
            if (weekCard == null) {
                break missingId;
            }

            // All three lookups have succeeded at this point. The root is cast to FrameLayout
            // without a check.
            return new WeekCardBinding((FrameLayout) rootView, tvCount, tvWeek, weekCard);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
