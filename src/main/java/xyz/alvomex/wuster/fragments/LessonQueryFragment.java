/*
 * Child fragment whose getLayoutId returns 0 and whose initView does nothing.
 */
package xyz.alvomex.wuster.fragments;

public class LessonQueryFragment extends ChildFragment {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }
}
