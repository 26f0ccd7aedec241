/*
 * Collects the eleven child views of a form under a LinearLayout root. One of them is an included
 * layout wrapped in its own binding. bind checks each id in turn and stops at the first one
 * missing. The included view is handed to EmptyStatusBarLayoutBinding.bind before the remaining
 * lookups go on, so anything that call throws surfaces before later ids are checked. Callers read
 * the public final fields directly; the fields cannot be reassigned.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.alvomex.wuster.R;

public final class CourseEditBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Button btnAdd;

    @NonNull
    public final EditText etClassRoom;

    @NonNull
    public final EditText etName;

    @NonNull
    public final EditText etTeacher;

    /**
     * Holds the binding built from the view found under R.id.include10, not that view itself.
     */
    @NonNull
    public final EmptyStatusBarLayoutBinding includeSetting;

    /**
     * Bound to R.id.textView13. Neither this label nor the next one has a field name that matches
     * its id.
     */
    @NonNull
    public final TextView tvLabelFirst;

    @NonNull
    public final TextView tvLabelSecond;

    @NonNull
    public final SuperTextView tvColor;

    @NonNull
    public final TextView tvLockTip;

    @NonNull
    public final SuperTextView tvPosition;

    @NonNull
    public final SuperTextView tvWeek;

    public CourseEditBinding(@NonNull LinearLayout rootView, @NonNull Button btnAdd,
            @NonNull EditText etClassRoom, @NonNull EditText etName, @NonNull EditText etTeacher,
            @NonNull EmptyStatusBarLayoutBinding includeSetting, @NonNull TextView tvLabelFirst,
            @NonNull TextView tvLabelSecond, @NonNull SuperTextView tvColor, @NonNull TextView tvLockTip,
            @NonNull SuperTextView tvPosition, @NonNull SuperTextView tvWeek) {
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.etClassRoom = etClassRoom;
        this.etName = etName;
        this.etTeacher = etTeacher;
        this.includeSetting = includeSetting;
        this.tvLabelFirst = tvLabelFirst;
        this.tvLabelSecond = tvLabelSecond;
        this.tvColor = tvColor;
        this.tvLockTip = tvLockTip;
        this.tvPosition = tvPosition;
        this.tvWeek = tvWeek;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CourseEditBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it still names the view that was not
        // found. For example, if etName is missing, id is R.id.etName and none of the later
        // lookups run.
        int id;
        missingId: {
            id = R.id.btnAdd;
            Button btnAdd = ViewBindings.findChildViewById(rootView, id);
            if (btnAdd == null) {
                break missingId;
            }

            id = R.id.etClassRoom;
            EditText etClassRoom = ViewBindings.findChildViewById(rootView, id);
            if (etClassRoom == null) {
                break missingId;
            }

            id = R.id.etName;
            EditText etName = ViewBindings.findChildViewById(rootView, id);
            if (etName == null) {
                break missingId;
            }

            id = R.id.etTeacher;
            EditText etTeacher = ViewBindings.findChildViewById(rootView, id);
            if (etTeacher == null) {
                break missingId;
            }

            id = R.id.include10;
            // Looked up as a plain View and passed on to the nested binding's bind rather than
            // cast here.
            View includeSetting = ViewBindings.findChildViewById(rootView, id);
            if (includeSetting == null) {
                break missingId;
            }
            // Runs only after the null check above. Anything this call throws propagates out of
            // bind unchanged, since the labeled block catches nothing.
            EmptyStatusBarLayoutBinding binding_includeSetting = EmptyStatusBarLayoutBinding.bind(includeSetting);

            id = R.id.textView13;
            TextView tvLabelFirst = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelFirst == null) {
                break missingId;
            }

            id = R.id.textView16;
            TextView tvLabelSecond = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelSecond == null) {
                break missingId;
            }

            id = R.id.tvColor;
            SuperTextView tvColor = ViewBindings.findChildViewById(rootView, id);
            if (tvColor == null) {
                break missingId;
            }

            id = R.id.tvLockTip;
            TextView tvLockTip = ViewBindings.findChildViewById(rootView, id);
            if (tvLockTip == null) {
                break missingId;
            }

            id = R.id.tvPosition;
            SuperTextView tvPosition = ViewBindings.findChildViewById(rootView, id);
            if (tvPosition == null) {
                break missingId;
            }

            id = R.id.tvWeek;
            SuperTextView tvWeek = ViewBindings.findChildViewById(rootView, id);
            if (tvWeek == null) {
                break missingId;
            }

            return new CourseEditBinding((LinearLayout) rootView, btnAdd, etClassRoom, etName, etTeacher,
                    binding_includeSetting, tvLabelFirst, tvLabelSecond, tvColor, tvLockTip, tvPosition, tvWeek);
        }
        // Turns the numeric id into its resource name, so the exception text identifies the view
        // by name rather than by number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
