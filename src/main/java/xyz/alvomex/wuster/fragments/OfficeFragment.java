/*
 * Child fragment whose layout id is 0 and whose view setup is empty.
 */
package xyz.alvomex.wuster.fragments;

public class OfficeFragment extends ChildFragment {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
    }
}
