/*
 * Binds a CardView-rooted layout holding six buttons, a LinearLayout, a RecyclerView and a summary
 * TextView. bind resolves them in the order the fields are declared. It builds the holder only if
 * all nine are found and otherwise throws on the first missing id. No listeners or data are wired
 * here; callers do that through the public fields after binding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class FilterDialogBinding implements ViewBinding {
    @NonNull
    public final CardView rootView;

    @NonNull
    public final Button btnAll;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnEmpty;

    @NonNull
    public final Button btnEven;

    @NonNull
    public final Button btnOdd;

    @NonNull
    public final Button btnOk;

    /**
     * Bound to R.id.linearLayout2, so a layout change must keep that id, not one named after the
     * field.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Bound to R.id.textView36 rather than to an id matching the field name.
     */
    @NonNull
    public final TextView textViewSummary;

    /**
     * Stores the given views as they are and does not check them. Code that calls it directly,
     * rather than through bind, must make sure no argument is null.
     */
    public FilterDialogBinding(@NonNull CardView rootView, @NonNull Button btnAll, @NonNull Button btnCancel,
            @NonNull Button btnEmpty, @NonNull Button btnEven, @NonNull Button btnOdd, @NonNull Button btnOk,
            @NonNull LinearLayout linearLayout, @NonNull RecyclerView recyclerView,
            @NonNull TextView textViewSummary) {
        this.rootView = rootView;
        this.btnAll = btnAll;
        this.btnCancel = btnCancel;
        this.btnEmpty = btnEmpty;
        this.btnEven = btnEven;
        this.btnOdd = btnOdd;
        this.btnOk = btnOk;
        this.linearLayout = linearLayout;
        this.recyclerView = recyclerView;
        this.textViewSummary = textViewSummary;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static FilterDialogBinding bind(@NonNull View rootView) {
        // Tracks the id of the lookup in progress. Say btnAll and btnCancel are found but btnEmpty
        // is absent: the block breaks with id equal to R.id.btnEmpty, and the message names that
        // resource.
        int id;
        missingId: {
            id = R.id.btnAll;
            Button btnAll = ViewBindings.findChildViewById(rootView, id);
            if (btnAll == null) {
                break missingId;
            }

            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnEmpty;
            Button btnEmpty = ViewBindings.findChildViewById(rootView, id);
            if (btnEmpty == null) {
                break missingId;
            }

            id = R.id.btnEven;
            Button btnEven = ViewBindings.findChildViewById(rootView, id);
            if (btnEven == null) {
                break missingId;
            }

            id = R.id.btnOdd;
            Button btnOdd = ViewBindings.findChildViewById(rootView, id);
            if (btnOdd == null) {
                break missingId;
            }

            id = R.id.btnOk;
            Button btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.textView36;
            TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
            if (textViewSummary == null) {
                break missingId;
            }

            // Reached only after all nine lookups succeed. The root is cast to CardView without a
            // check.
            return new FilterDialogBinding((CardView) rootView, btnAll, btnCancel, btnEmpty, btnEven, btnOdd, btnOk,
                    linearLayout, recyclerView, textViewSummary);
        }
        // The resource name lookup happens only on the failure path, so a successful bind costs
        // nine id searches and nothing more.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
