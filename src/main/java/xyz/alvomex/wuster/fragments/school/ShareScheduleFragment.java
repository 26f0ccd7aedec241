/*
 * Dialog fragment for sharing a schedule that only supplies its layout; it returns a null tag and
 * adds no view setup.
 */
package xyz.alvomex.wuster.fragments.school;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.dialog.BaseDialogFragment;

public class ShareScheduleFragment extends BaseDialogFragment {
    @Override
    public int getLayoutId() {
        return R.layout.dialog_share_schedule;
    }

    @Override
    public String getDialogTag() {
        return null;
    }

    @Override
    public void setupViews() {

    }
}
