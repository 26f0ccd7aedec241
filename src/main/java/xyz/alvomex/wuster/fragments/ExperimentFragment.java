/*
 * Slide-up tool box for the physics-experiment features, added over R.id.mainFrame instead of
 * being shown as a dialog. initViews builds three tools and animates the box in. Any tool tap, a
 * tap on the dimmed background or the back key animates the box out and removes the fragment 300
 * ms later. The tools open the booking page, import booked experiments into the timetable after a
 * confirmation, or log out of the booking system. If the schedule request reports code -29, the
 * import logs in again with the saved credentials and then retries itself.
 */
package xyz.alvomex.wuster.fragments;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.rxjava.rxlife.RxLife;

import e.o.a.j.a;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.common.ApiException;
import xyz.alvomex.wuster.common.HttpCallback;
import xyz.alvomex.wuster.common.ScreenUtils;
import xyz.alvomex.wuster.dialog.DialogUtils;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.event.ExperimentLoginEvent;
import xyz.alvomex.wuster.event.LessonChange;
import xyz.alvomex.wuster.item.FunctionItem;
import xyz.alvomex.wuster.item.ToolItem;
import xyz.alvomex.wuster.listener.OnKeyDownHandler;
import xyz.alvomex.wuster.ui.ToolAdapter;
import xyz.alvomex.wuster.utils.DataFactory;

public class ExperimentFragment extends BaseFragment
        implements View.OnClickListener,
        OnKeyDownHandler {
    public RecyclerView toolRecyclerView;
    public View toolBox, toolBg;
    public ToolAdapter toolAdapter;
    public final ArrayList<ToolItem> tools = new ArrayList<>();
    /**
     * Counts automatic re-logins during import. Nothing in this class resets it, so the limit
     * applies across every import made by this fragment instance.
     */
    public int importRetryCount = 0;
    /**
     * Starts false so that the setToolBoxVisible(true) call in initViews is not skipped by its
     * early return.
     */
    public boolean toolBoxVisible = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tool;
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        String tag = getClass().getSimpleName();
        // The transaction is not added to the back stack, so the back key does not remove the
        // fragment on its own; onKeyDown and removeFragment handle closing.
        fragmentManager
                .beginTransaction()
                .add(R.id.mainFrame, this, tag)
                .commit();
    }

    @Override
    public void initViews() {
        toolRecyclerView = (RecyclerView) findView(R.id.fragment_toolRecyclerView);
        TextView textView = (TextView) findView(R.id.tvTitle);
        textView.setText("物理实验");
        toolRecyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(), 3));

        tools.add(new FunctionItem(R.drawable.ic_experiment_book, "实验预约"));
        tools.add(new FunctionItem(R.drawable.ic_import, "导入实验课表"));
        tools.add(new FunctionItem(R.drawable.ic_exit_login, "退出登录"));
        // The adapter is not attached here. animateToolList attaches it, so the grid stays empty
        // until the box has slid in.
        toolAdapter = new ToolAdapter(tools, getHostManager());

        toolBox = findView(R.id.fragment_toolBox);
        toolBg = findView(R.id.fragment_toolBg);
        toolBg.setOnClickListener(this);
        setToolBoxVisible(true);

        toolAdapter.setOnToolClickListener(this::onToolClick);
    }

    private void onToolClick(int position) {
        switch (position) {
            case 0:
                // Opens the booking system's page in a web fragment.
                WebFragment.newInstance("http://203.0.113.50:7100/Page/BI/BI000.aspx")
                        .show(getHostFragmentManager());
                break;
            case 1:
                // The import starts only after the user confirms this dialog, which warns that
                // changed bookings need a new import.
                DialogUtils.showDialog(getBaseActivity(), "导入实验课表",
                        "此操作可以导入当前已经预约成功的实验。\n" +
                                "注意：若新增或者取消预约实验，需要重新导入!",
                        "继续", (d, v) -> onImportConfirmed(d, v));
                break;
            case 2:
                DialogUtils.showDialog(getBaseActivity(), "注销实验预约系统登录",
                        "此操作将会删除已导入课表的实验，且下次导入之前需要重新登录预约系统。\n" +
                                "确定要注销吗？", getString(R.string.log_out), (d, v) -> {
                            // Logging out deletes the stored user row for this username and clears
                            // the saved experiment credentials. It then posts LessonChange and
                            // ExperimentLoginEvent for the subscribers of those events.
                            App.database.dao().deleteUser(App.getUsername());
                            App.spUtils.edit()
                                    .remove("experimentPass")
                                    .remove("experimentUserName")
                                    .apply();
                            ToastUtils.show("注销成功:)");
                            App.getEventBus().post(new LessonChange());
                            App.getEventBus().post(new ExperimentLoginEvent());
                            return false;
                        });
                break;
            default:
                break;
        }
        // Every tap, including the unhandled default, starts closing the tool box. The dialogs
        // above are created on the activity, not on this fragment.
        hideToolBox();
    }

    private boolean onImportConfirmed(a d, View v) {
        importLessons();
        return false;
    }

    /**
     * 导入课表
     */
    public final void importLessons() {
        // Fetches the experiment schedule for the current semester and the username. Success
        // toasts the lesson count and posts LessonChange.
        new DataFactory(this)
                .getExperimentSchedule(SemesterManager.INSTANCE.getCurrent().getName(), App.getUsername())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new HttpCallback<List<Lesson>>(createLoading("导入中...")) {

                    @Override
                    public void onFailure(Throwable e, ApiException ex) {
                        super.onFailure(e, ex);
                        if (ex != null) {
                            // Code -29 leads to a re-login with the stored experiment credentials.
                            // Missing credentials open the login dialog instead. Any other code,
                            // or a failure without an ApiException, only shows a network toast.
                            if (ex.getCode() == -29) {

                                String username = App.spUtils.getString("experimentUserName", null);
                                String password = App.spUtils.getString("experimentPass", null);
                                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                                    ToastUtils.show("导入失败，请重新登录实验预约系统");
                                    new ExperimentLoginFragment()
                                            .showDialog(getHostFragmentManager());
                                    return;
                                }
                                // The post-increment compares the old value: 0, 1 and 2 pass and
                                // become 1, 2 and 3. At 3 the check fails, so at most three
                                // re-logins happen.
                                if (importRetryCount++ > 2) {
                                    ToastUtils.show("导入失败，请检查网络:(");
                                    return;
                                }
                                new DataFactory(ExperimentFragment.this)
                                        .loginToPortal(username, password)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .to(RxLife.to(ExperimentFragment.this))
                                        .subscribe(new HttpCallback<String>(createLoading("登录中...")) {
                                            @Override
                                            public void onFailure(Throwable e, ApiException ex) {
                                                super.onFailure(e, ex);
                                                if (ex != null) {
                                                    // Code -23 from the login clears the saved
                                                    // credentials before asking the user to log in
                                                    // again, so the next import does not retry with
                                                    // them.
                                                    if (ex.getCode() == -23) {
                                                        App.spUtils.edit()
                                                                .remove("experimentPass")
                                                                .remove("experimentUserName")
                                                                .apply();
                                                        ToastUtils.show("导入失败，请重新登录实验预约系统");
                                                        new ExperimentLoginFragment()
                                                                .showDialog(getHostFragmentManager());
                                                    } else {
                                                        ToastUtils.show("导入失败，请检查网络:(");
                                                    }
                                                } else {
                                                    ToastUtils.show("导入失败，请检查网络:(");
                                                }
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                // After a successful login the whole import runs
                                                // again, and it can come back here until the retry
                                                // count stops it.
                                                importLessons();
                                            }
                                        });
                            } else {
                                ToastUtils.show("导入失败，请检查网络:(");
                            }
                        } else {
                            ToastUtils.show("导入失败，请检查网络:(");
                        }
                    }

                    @Override
                    public void onSuccess(List<Lesson> lessons) {
                        ToastUtils.show("成功导入" + lessons.size() + "节实验课到课表:)");
                        App.getEventBus().post(new LessonChange());
                    }
                });
    }

    private void animateToolList() {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(),
                R.anim.layout_anim_fall);
        toolRecyclerView.setLayoutAnimation(animation);
        toolRecyclerView.setAdapter(toolAdapter);
        toolRecyclerView.scheduleLayoutAnimation();
    }

    /**
     * 显示或收起工具箱
     */
    public final void setToolBoxVisible(boolean visible) {
        // Returns at once when the box is already in the requested state, so repeated hide calls
        // do not restart the animations.
        if (toolBoxVisible == visible) return;
        // Translation targets: 300 dp is the hidden position and 40 dp is the shown position.
        float boxHide = ScreenUtils.dp2px(getBaseActivity(), 300f);
        float boxShow = ScreenUtils.dp2px(getBaseActivity(), 40f);
        // 移动工具框
        toolBox.animate()
                .translationY(visible ? boxShow : boxHide)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(visible ? 400 : 300)
                .start();
        // 改变工具框背景的透明度
        toolBg.animate()
                .alpha(visible ? 1f : 0f)
                .setDuration(300)
                .start();
        toolBoxVisible = visible;
        // 显示list动画
        if (visible) {
            // The list animation starts 300 ms later, and it is also where the adapter gets
            // attached, so the items fall in after the box has moved.
            toolRecyclerView.postDelayed((this::animateToolList), 300);
        }
    }

    public final void hideToolBox() {
        setToolBoxVisible(false);
        // The 300 ms delay matches the hide animations of the box and the background before the
        // fragment is removed.
        new Handler().postDelayed((this::removeFragmentOnUi), 300);
    }

    private void removeFragmentOnUi() {
        // The removal is routed through runOnUiThread, so getBaseActivity must still return the
        // activity when the delayed call fires.
        getBaseActivity().runOnUiThread(this::removeFragment);
    }

    private void removeFragment() {
        System.out.println("remove");
        getBaseActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }

    /**
     * 点击背景时收起工具框
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_toolBg:
                hideToolBox();
                break;
            default:
                break;
        }
    }

    /**
     * 拦截返回键，收起工具框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while this is the top fragment, and it hides and removes
        // the tool box. Other keys, or a fragment that is not on top, return false and pass the
        // event through.
        if (isTopFragment() && keyCode == KeyEvent.KEYCODE_BACK) {
            hideToolBox();
            return true;
        }
        return false;
    }
}
