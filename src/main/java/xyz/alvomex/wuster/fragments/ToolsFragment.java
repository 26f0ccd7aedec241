/*
 * Shows a slide-up panel with a 3-column grid of six service shortcuts over a dimming background.
 * initViews builds the items and expands the panel. setExpanded drives both the slide and fade
 * animations and, when opening, starts the grid's fall-in animation 300 ms later. A tool tap, a
 * background tap and the back key all go through collapseTools, which animates the panel away and
 * removes the fragment once the 300 ms animation is over.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.p.d.i_2;

import e.o.a.j.a;

import java.util.ArrayList;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.adapter.ToolAdapter;
import xyz.alvomex.wuster.interfaces.OnKeyDownHandler;
import xyz.alvomex.wuster.model.FunctionItem;
import xyz.alvomex.wuster.model.ToolItem;
import xyz.alvomex.wuster.utils.DensityUtils;
import xyz.alvomex.wuster.widget.DialogHelper;

public class ToolsFragment extends BaseFragment implements View.OnClickListener, OnKeyDownHandler {

    public RecyclerView recyclerView;
    public ToolAdapter adapter;
    public View toolBox;
    public View background;

    public final ArrayList<ToolItem> items = new ArrayList<>();
    /**
     * Tracks the panel state so setExpanded ignores repeated calls with the same value. It starts
     * false, so the first setExpanded(true) in initViews runs.
     */
    public boolean expanded = false;

    @Override
    public void show(i_2 manager) {
        // Uses the class's simple name as the tag, with R.id.mainFrame as the container id.
        String tag = getClass().getSimpleName();
        manager.i()
                .b(R.id.mainFrame, this, tag)
                .i();
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findView(R.id.fragment_toolRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getMainActivity(), 3));
        items.add(new FunctionItem(R.drawable.ic_fun_lesson_select, "评教选课"));
        items.add(new FunctionItem(R.drawable.ic_delay_exam, "缓考申请"));
        items.add(new FunctionItem(R.drawable.ic_email, "邮箱申请"));
        items.add(new FunctionItem(R.drawable.ic_report_fix, "网络故障报修"));
        items.add(new FunctionItem(R.drawable.ic_fun_more, "所有服务"));
        items.add(new FunctionItem(R.drawable.ic_history_apply, "申请历史记录"));

        // The adapter is attached to the RecyclerView only in playLayoutAnimation, so the grid
        // stays empty until the expand animation runs that method.
        adapter = new ToolAdapter(items, P());

        toolBox = findView(R.id.fragment_toolBox);
        background = findView(R.id.fragment_toolBg);
        background.setOnClickListener(this);

        setExpanded(true);

        adapter.setOnToolClickListener(this::onToolClick);
    }

    /**
     * index is the tool's position in items, so the cases follow the order in which the items were
     * added. The panel collapses after every tap, including the one that opens the confirm dialog.
     */
    private void onToolClick(int index) {
        switch (index) {
            case 0:
                getMainActivity().openCourseSelection();
                break;
            case 1:
                DialogHelper.showConfirm(getMainActivity(), "注意", "申请缓考前请先咨询辅导员并获得同意，否则缓考申请可能无法通过或者无效！\n是否继续？", "继续申请", this::onApplyClick);
                break;
            case 2:
                WebFragment.newInstance("https://ehall.wust.edu.cn/infoplus/form/ZXXSYXSQ/start").show(getHostManager());
                break;
            case 3:
                WebFragment.newInstance("https://ehall.wust.edu.cn/infoplus/form/BXLCSQ/start").show(getHostManager());
                break;
            case 4:
                WebFragment.newInstance("https://ehall.wust.edu.cn").show(getHostManager());
                break;
            case 5:
                WebFragment.newInstance("https://ehall.wust.edu.cn/taskcenter/workflow/done").show(getHostManager());
                break;
        }
        collapseTools();
    }

    private boolean onApplyClick(a dialog, View v) {
        WebFragment.newInstance("https://ehall.wust.edu.cn/infoplus/form/XSHKSQ/start").show(getHostManager());
        return false;
    }

    private void playLayoutAnimation() {
        // The adapter is set after the layout animation, so the items animate in as they are laid
        // out; scheduleLayoutAnimation runs it on the next layout.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(l1(), R.anim.layout_anim_fall);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setAdapter(adapter);
        recyclerView.scheduleLayoutAnimation();
    }

    public final void collapseTools() {
        setExpanded(false);
        // The 300 ms delay matches the collapse animations in setExpanded, so the fragment is
        // removed only after the panel has slid out. The removal itself is forced onto the UI
        // thread.
        new Handler().postDelayed(this::removeSelfOnUi, 300);
    }

    private void removeSelfOnUi() {
        getMainActivity().runOnUiThread(this::removeSelf);
    }

    private void removeSelf() {
        System.out.println("remove");
        getMainActivity().getSupportFragmentManager()
                .i()
                .q(this)
                .i();
    }

    // Slides the tool box in or out and fades the background accordingly
    public final void setExpanded(boolean exp) {
        if (expanded == exp) return;
        // The hidden position is 300 dp and the shown position is 40 dp. Opening takes 400 ms with
        // an anticipate-overshoot bounce, while closing and the background fade take 300 ms.
        float hideY = DensityUtils.dpToPx(getMainActivity(), 300);
        float normalY = DensityUtils.dpToPx(getMainActivity(), 40);
        toolBox.animate()
                .translationY(exp ? normalY : hideY)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(exp ? 400 : 300)
                .start();
        background.animate()
                .alpha(exp ? 1f : 0f)
                .setDuration(300)
                .start();
        expanded = exp;
        if (exp) {
            recyclerView.postDelayed(this::playLayoutAnimation, 300);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_toolBg:
                collapseTools();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and collapses the panel only when d0() is true; otherwise false lets
        // the key be handled elsewhere.
        if (d0()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    collapseTools();
                    return true;
            }
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tool;
    }
}
