/*
 * Base class for child fragments placed over the main frame, handling their toolbar, status bar
 * colour and space for the system navigation bar. The status bar mode in force at construction is
 * saved, changed in onViewCreated from getToolbarStyle, and restored in onDestroyView.
 * bottomPadding holds the navigation bar height once onViewCreated has measured it.
 * addHeaderPadding and translateViewUp read that value, so they only have an effect after the view
 * is created. show2 adds the fragment over the main frame with pop animations and a back-stack
 * entry.
 */
package xyz.alvomex.wuster.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

import app.support.DimenUtils;
import app.support.StatusBarUtils;

import app.ui.BottomMarginItemProvider;

import xyz.alvomex.wuster.R;

public abstract class ChildFragment extends BaseFragment {

    public Toolbar toolbar;
    //创建时状态栏是否为深色主题
    public final boolean statusBarStyle;
    /**
     * Stays 0 until onViewCreated finds a navigation bar, and keeps its value even when the
     * subclass skips the padding.
     */
    public int bottomPadding;

    public ChildFragment() {
        super();
        statusBarStyle = StatusBarUtils.darkMode;
        bottomPadding = 0;
    }

    @Override
    public void onDestroyView() {
        // The status bar is only reset when the mode changed while this fragment was shown, which
        // brings back what the previous screen had.
        if (statusBarStyle != StatusBarUtils.darkMode) {//如果亮暗不一样
            //恢复为创建时的状态
            StatusBarUtils.setStatusBarDarkTheme(getAppActivity(), statusBarStyle);
        }
        super.onDestroyView();
    }

    public boolean isPaddingSkipped() {
        return false;
    }

    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //如果找到Toolbar
        if ((toolbar = view.findViewWithTag("toolbar")) != null) {
            //处理返回按钮
            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

            //749：主色背景的Toolbar
            if (getToolbarStyle() == 749) {
                // Passing false selects the status bar mode meant for the coloured toolbar; the
                // toolbar's parent is painted with the primary colour so the bar area matches.
                StatusBarUtils.setStatusBarDarkTheme(getAppActivity(), false);
                ((View) getToolbar().getParent()).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
                if (getToolbar().getNavigationIcon() != null)
                    getToolbar().getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            } else {
                StatusBarUtils.setStatusBarDarkTheme(getAppActivity(), true);
            }
        } else {
            int color = getToolbarStyle();
            // Without a toolbar the status bar follows the same rule: the non-dark mode only for
            // style 749.
            StatusBarUtils.setStatusBarDarkTheme(getAppActivity(), color != 749);
        }
        super.onViewCreated(view, savedInstanceState);

        //底部导航栏padding
        if (!DimenUtils.hasNavigationBar(getAppActivity())) return;
        // bottomPadding is recorded before the skip check, so fragments that skip padding can
        // still use it for translateViewUp or addHeaderPadding.
        bottomPadding = DimenUtils.getNavigationBarHeight(requireContext());
        try {
            // Exceptions thrown by a subclass's isPaddingSkipped are only logged, and the padding
            // is then applied.
            if (isPaddingSkipped()) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //为底部导航栏留出空间
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + bottomPadding);
    }

    private void onNavigationClick(View v) {
        // Subclasses that return true from isBackHandled take over the toolbar's back button.
        if (!isBackHandled()) getAppActivity().onBackPressed();
    }

    @Override
    public void show2(FragmentManager fm) {
        String name = getClass().getSimpleName();
        // add keeps the fragment below in place; the class name serves as both the back-stack name
        // and the fragment tag.
        fm.beginTransaction().addToBackStack(name)
                .setCustomAnimations(R.anim.pop_in, R.anim.pop_out, R.anim.pop_in, R.anim.pop_out)
                .add(R.id.mainFrame, this, name).commit();
    }

    public void showInActivity(FragmentActivity activity) {
        show2(activity.getSupportFragmentManager());
    }

    public void addHeaderPadding(BaseQuickAdapter<?, ? extends BaseViewHolder> adapter) {
        System.out.println("nav=" + bottomPadding);
        // Adapters with load-more get their load-more view wrapped with the bottom margin; any
        // other adapter gets a footer view as tall as bottomPadding.
        if (adapter instanceof LoadMoreModule)
            adapter.getLoadMoreModule().setLoadMoreView(new BottomMarginItemProvider(adapter.getLoadMoreModule().getLoadMoreView(), bottomPadding));
        else {
            View header = new View(requireContext());
            // For adapters without load-more, a footer of bottomPadding height takes the
            // place of the item decoration.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getView().getLayoutParams());
            // The params are copied from the fragment's root view, then width and height are
            // overridden for the footer.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = bottomPadding;
            header.setLayoutParams(params);
            adapter.addFooterView(header);
        }
    }

    /**
     * 将视图上移底部导航栏的高度
     *
     * @param view view
     */
    public void translateViewUp(View view) {
        // Subtracts from the current translation, so each call moves the view up by another
        // bottomPadding.
        view.setTranslationY(view.getTranslationY() - bottomPadding);
    }

    /*
    ****************************************
    ***************** 菜单控件 ***************
    ****************************************
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    //748为默认样式，749为主色背景样式
    public int getToolbarStyle() {
        // Subclasses override this to return 749 for the primary-colour toolbar; any value other
        // than 749 gives the default look.
        return 748;
    }

    public void inflateToolbarMenu(int menuId) {
        // Requires that onViewCreated found a toolbar; unlike the title setters, this does not
        // check for null.
        toolbar.inflateMenu(menuId);
    }

    public void setMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        toolbar.setOnMenuItemClickListener(listener);
    }

    public void setTitleRes(int titleRes) {
        if (toolbar != null) toolbar.setTitle(titleRes);
    }

    public void setTitleText(String titleText) {
        if (toolbar != null) toolbar.setTitle(titleText);
    }
}
