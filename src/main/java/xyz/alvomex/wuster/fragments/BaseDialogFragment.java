/*
 * Base class for dialogs that inflate a subclass-chosen layout into rootView, wrap it in a dialog
 * through the builder, and then call initViews so subclasses can look up their views. onAttach
 * stores the host as MainActivity, and both dialog creation and getHostFragmentManager depend on
 * that stored reference, so attachment must come first. Subclasses supply the layout ID, the tag
 * and initViews.
 */
package xyz.alvomex.wuster.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import c.b.k.b_2;
import c.p.d.i_2;

import xyz.alvomex.wuster.MainActivity;
import xyz.alvomex.wuster.R;

//附带许多功能的DialogFragment：
// 1.设置contentView
// 2.获取主页面、fragmentManager等
public abstract class BaseDialogFragment extends DialogFragment {
    public MainActivity activity;
    public View rootView;

    //显示时设置对话框背景
    @Override
    public void I0() {
        super.I0();
        setWindowBackground(R.drawable.dialog_insert);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        b_2.a builder = new b_2.a(getMainActivity());
        // Inflated with a null parent; rootView must be assigned before initViews because findView
        // reads it.
        rootView = LayoutInflater.from(getMainActivity()).inflate(getLayoutId(), null);
        builder.t(rootView);
        b_2 dialog = builder.a();
        // Runs after rootView exists, so subclasses can call findView inside initViews.
        initViews();
        return dialog;
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public abstract String getDialogTag();

    public MainActivity getMainActivity() {
        return activity;
    }

    public View getRootView() {
        return rootView;
    }

    public i_2 getHostFragmentManager() {
        return getMainActivity().getSupportFragmentManager();
    }

    public abstract void initViews();//固定逻辑：查找View和初始化展示

    public abstract int getLayoutId();//返回布局资源文件ID

    /**
     * 设置Dialog背景
     *
     * @param resId Drawable资源文件
     */
    public void setWindowBackground(int resId) {
        // Returns quietly when there is no dialog or window yet, so an early call has no effect.
        Dialog dialog = M1();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(resId);
    }

    public void showDialog(i_2 fm) {
        super.U1(fm, getDialogTag());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host Context to MainActivity; attaching to any other host throws
        // ClassCastException.
        this.activity = (MainActivity) context;
    }
}//BaseDialogFragment
