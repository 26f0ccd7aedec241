/*
 * Shows the dialog_gp_graph layout as a dialog tagged GPGraph; the only wiring is the OK button,
 * which calls J1 when clicked.
 */
package xyz.alvomex.wuster.fragments;

import android.view.View;

import xyz.alvomex.wuster.R;

public class GPGraphFragment extends BaseDialogFragment {
    @Override
    public String getDialogTag() {
        return "GPGraph";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_gp_graph;
    }

    @Override
    public void initViews() {
        findView(R.id.dialog_gp_graphBtnOk).setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        J1();
    }
}
