/*
 * Base class for the app's dialogs. Subclasses supply a layout id, a tag and setupViews.
 * onCreateDialog inflates the layout into an AlertDialog, keeps the view in dialogView, and then
 * calls setupViews, so subclasses can look up children with findDialogView. The host activity is
 * captured in onAttach and used as the context for building and inflating. onStart, which runs
 * after the dialog exists, swaps the window background for a drawable.
 */
package xyz.alvomex.wuster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.activities.MainActivity;

public abstract class BaseDialogFragment extends DialogFragment {

    public View dialogView;

    public FragmentActivity mainActivity;

    public abstract int getLayoutId();
    public abstract void setupViews();
    public abstract String getDialogTag();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getHostActivity returns mainActivity, which is only assigned in onAttach, so this relies on onAttach
        // having run first.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        // The layout is inflated with no parent, so its root's layout params are not resolved
        // against a container.
        dialogView = LayoutInflater.from(getHostActivity()).inflate(getLayoutId(), null);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        // setupViews runs only after dialogView is assigned, so findDialogView works inside it; it
        // also runs before the dialog is shown.
        setupViews();
        return dialog;
    }

    public <T extends View> T findDialogView(int id) {
        return dialogView.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is done in onStart because getDialog only returns the dialog after onCreateDialog;
        // setWindowBackground does nothing if there is no dialog or window.
        setWindowBackground(R.drawable.dialog_insert);
    }

    public FragmentActivity getHostActivity() {
        return mainActivity;
    }

    public View getDialogView() {
        return dialogView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not a FragmentActivity (MainActivity, or
        // CrashActivity for the update dialog).
        mainActivity = (FragmentActivity) context;
    }

    public void setWindowBackground(int resource) {
        Dialog dialog = this.getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(resource);
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        // The tag from getDialogTag is how the fragment manager identifies this fragment; a null
        // tag is accepted and simply leaves it untagged.
        super.show(fragmentManager, getDialogTag());
    }
}
