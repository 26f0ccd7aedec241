/*
 * Takes no arguments and keeps no state: the base class inflates dialog_gp_graph, setupViews wires
 * its one button, and the fragment is registered under the tag GPGraph.
 */
package xyz.alvomex.wuster.dialog;

import android.view.View;

import xyz.alvomex.wuster.R;

/**
 * Shows a fixed layout whose only button dismisses it.
 */
public class GPGraphFragment extends BaseDialogFragment {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_gp_graph;
    }

    @Override
    public void setupViews() {
        findDialogView(R.id.dialog_gp_graphBtnOk).setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View v) {
        dismiss();
    }

    @Override
    public String getDialogTag() {
        return "GPGraph";
    }
}
