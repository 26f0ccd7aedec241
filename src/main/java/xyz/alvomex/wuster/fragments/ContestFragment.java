/*
 * Fragment whose layout id is 0 and whose initView does nothing.
 */
package xyz.alvomex.wuster.fragments;

public class ContestFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
    }
}
