/*
 * Bottom-sheet base class that inflates a subclass's layout and runs two setup hooks at fixed
 * points of the fragment lifecycle. onCreateView inflates getLayoutId() into rootView, and
 * onViewCreated then calls initViews(). Every onStart calls initBehavior(), and by then the
 * BottomSheetDialog exists, so getBehavior() can reach it. findView and getRootView read rootView,
 * so they only work from onCreateView on. show(host) adds the sheet to the host's fragment
 * manager, tagged with the class's simple name.
 */
package ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kongzue.dialogx.interfaces.BaseDialog;

/**
 * Base of the bottom sheets (physics experiments, the experiment login, the comment input): the
 * sheet shows getLayoutId(), initViews() sets it up once the view exists and initBehavior() once
 * the sheet's behavior exists.
 */
public abstract class BaseFragment2 extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView and null before then, so findView called earlier throws.
     */
    public View rootView;

    public abstract int getLayoutId();

    public abstract void initViews();

    public void initBehavior() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so initBehavior runs again each time the sheet is stopped and
        // restarted and must be safe to repeat.
        initBehavior();
    }

    public BottomSheetBehavior<?> getBehavior() {
        // requireDialog throws while the fragment has no dialog, so call this from onStart on. The
        // cast holds as long as onCreateDialog still returns the BottomSheetDialog that
        // BottomSheetDialogFragment creates.
        return ((BottomSheetDialog) requireDialog()).getBehavior();
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentManager getHostManager() {
        return requireActivity().getSupportFragmentManager();
    }

    /**
     * A null host means the activity on top, as when a sheet that is already closed opens the next.
     */
    public void show(FragmentActivity host) {
        if (host == null) host = (FragmentActivity) BaseDialog.getTopActivity();
        // The tag is the simple class name, so two sheets of the same class shown at once share
        // one tag.
        show(host.getSupportFragmentManager(), getClass().getSimpleName());
    }
}
