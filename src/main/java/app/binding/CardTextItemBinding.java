/*
 * Wraps a FrameLayout root holding a CardView and a TextView, so callers reach both as fields
 * instead of through id lookups. bind finds the card first, then the text view, and throws
 * NullPointerException naming whichever id is absent first.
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

public final class CardTextItemBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final CardView cardRoot;

    @NonNull
    public final TextView textView;

    public CardTextItemBinding(@NonNull FrameLayout rootView, @NonNull CardView cardRoot,
            @NonNull TextView textView) {
        this.rootView = rootView;
        this.cardRoot = cardRoot;
        this.textView = textView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardTextItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The card is bound to R.id.root and the text view below to R.id.tv, so the field
            // names differ from the layout ids.
            id = R.id.root;
            CardView cardRoot = ViewBindings.findChildViewById(rootView, id);
            if (cardRoot == null) {
                break missingId;
            }

            id = R.id.tv;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root is cast without a check, so a root that is not a FrameLayout throws
            // ClassCastException here.
            return new CardTextItemBinding((FrameLayout) rootView, cardRoot, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
