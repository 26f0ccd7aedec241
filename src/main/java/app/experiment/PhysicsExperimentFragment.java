/*
 * Shows a menu of three physics-experiment tools: the booking web page, importing booked
 * experiments into the timetable, and logging out of the booking system. A click is mapped by its
 * list position to an action, and the menu is dismissed afterwards. Import fetches lessons through
 * ScheduleImporter. When the import fails with code -29, the fragment logs in again with the saved
 * credentials and reruns the import, up to a retry limit held in importRetryCount. Logout clears
 * the imported lessons and the saved credentials, then posts events so listeners refresh.
 */
package app.experiment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import home.FunctionItem;

import app.support.ApiException;
import app.support.AppPrefs;
import app.support.ScheduleImporter;

import java.util.ArrayList;
import java.util.List;

import app.ui.DialogUtils;

import ui.fragment.BaseFragment2;
import ui.fragment.ExperimentLoginFragment;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.adapter.FunctionListAdapter;
import xyz.alvomex.wuster.entity.Lesson;
import xyz.alvomex.wuster.entity.Semester;
import xyz.alvomex.wuster.event.ExperimentLoginEvent;
import xyz.alvomex.wuster.event.LessonChange;
import xyz.alvomex.wuster.fragments.WebFragment;
import xyz.alvomex.wuster.utils.Loading;
import xyz.alvomex.wuster.utils.LoadingObserver;

/**
 * 关于物理实验的 Fragment
 */
public class PhysicsExperimentFragment extends BaseFragment2 {
    /**
     * The order of these entries defines the positions that onToolClicked switches on, so entry 0
     * opens booking, entry 1 imports and entry 2 logs out.
     */
    public final List<FunctionItem> items = new ArrayList<>();
    /**
     * Counts the re-login attempts triggered by -29 errors on this instance. The shown code only
     * ever increments it, so the limit applies across every import started from the same fragment.
     */
    public int importRetryCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tool;
    }

    @Override
    public void initViews() {
        RecyclerView recyclerView = findView(R.id.fragment_toolRecyclerView);

        TextView textView = findView(R.id.tvTitle);
        textView.setText("物理实验");

        items.add(new FunctionItem(R.drawable.ic_experiment_book, "实验预约"));
        items.add(new FunctionItem(R.drawable.ic_import, "导入实验课表"));
        items.add(new FunctionItem(R.drawable.ic_exit_login, "退出登录"));

        FunctionListAdapter adapter = new FunctionListAdapter(items, recyclerView, 3);
        recyclerView.setAdapter(adapter);

        // The adapter reports only the clicked position, and onToolClicked chooses the action from
        // that position.
        adapter.setOnItemClickListener((adapter1, view, position) -> onToolClicked(adapter1, view, position));

    }

    @Override
    public void initBehavior() {
        // With collapsing skipped, dragging the sheet down hides it directly instead of stopping
        // at a collapsed height.
        getBehavior().setSkipCollapsed(true);
    }

    /**
     * The case numbers follow the order in which initViews adds entries to items, so reordering
     * that list changes which action each entry runs.
     */
    private void onToolClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        switch (position) {
            case 0:
                WebFragment.createPage("http://202.114.255.50:7100/Page/BI/BI000.aspx", "物理实验预约")
                        .show2(getHostManager());
                break;
            case 1:
                DialogUtils.createDialog("导入实验课表",
                        "此操作可以导入当前已经预约成功的实验。\n注意：若新增或者取消预约实验，需要重新导入!"
                        , "继续",
                        (dialog, view1) -> {
                            importLessons();
                            return false;
                        });
                break;
            case 2:
                DialogUtils.createDialog("注销实验预约系统登录",
                        "此操作将会删除已导入课表的实验，且下次导入之前需要重新登录预约系统。\n" +
                                "确定要注销吗？",
                        getString(R.string.log_out), PhysicsExperimentFragment::logoutExperiment);
                break;
            default:
                break;
        }
        // This runs after every case, including the default, so any click closes the menu once the
        // page or confirmation dialog has been shown.
        dismiss();
    }


    public final void importLessons() {
        // Fetches the lessons for the current semester name and the student id. Results are
        // observed on the main thread because the handlers show toasts and dialogs. RxLife binds
        // the subscription to this fragment's lifecycle.
        ScheduleImporter.getInstance().fetchCourses(Semester.getInstance().getName(), App.getStudentId())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<List<Lesson>>(Loading.withMessage("导入中...")) {
                    @Override
                    public void handleError(Throwable throwable, ApiException apiException) {
                        super.handleError(throwable, apiException);

                        // A null apiException means the failure carried no API code, so it is
                        // reported as a network problem.
                        if (apiException == null) {
                            ToastUtils.show("导入失败，请检查网络:(");
                            return;
                        }

                        // -29：实验预约系统需要重新登录
                        if (apiException.getCode() == -29) {
                            // These are the same keys that logoutExperiment and the -23 branch
                            // remove.
                            String loginId = AppPrefs.store.getString("experimentUserName", null);
                            String loginPass = AppPrefs.store.getString("experimentPass", null);

                            // If either value is missing, no automatic re-login is attempted and
                            // the user is sent to the login screen instead.
                            if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(loginPass)) {
                                ToastUtils.show("导入失败，请重新登录实验预约系统");
                                new ExperimentLoginFragment().show(null);
                                return;
                            }
                            // The counter is incremented after the check. Counts 0, 1 and 2 pass,
                            // so three re-logins are attempted, and a fourth -29 error (count 3)
                            // shows the failure toast.
                            if (importRetryCount++ > 2) {
                                ToastUtils.show("导入失败，请检查网络:(");
                                return;
                            }

                            // On a successful login, handleResult starts the whole import again. A
                            // repeated -29 error therefore comes back through this branch until
                            // the counter limit stops it.
                            ScheduleImporter.getInstance().loginSchool(loginId, loginPass)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .to(RxLife.to(PhysicsExperimentFragment.this))
                                    .subscribe(new LoadingObserver<String>(Loading.withMessage("登录中...")) {
                                        @Override
                                        public void handleError(Throwable throwable, ApiException apiException) {
                                            super.handleError(throwable, apiException);
                                            if (apiException == null) {
                                                ToastUtils.show("导入失败，请检查网络:(");
                                                return;
                                            }
                                            // -23：保存的账号或密码已失效
                                            if (apiException.getCode() == -23) {
                                                // Clearing both keys means the next -29 error takes
                                                // the empty-credentials branch above instead of
                                                // retrying with a stale password.
                                                AppPrefs.store.edit().
                                                        remove("experimentPass").
                                                        remove("experimentUserName").apply();
                                                ToastUtils.show("导入失败，请重新登录实验预约系统");
                                                new ExperimentLoginFragment().show(null);
                                            } else {
                                                ToastUtils.show("导入失败，请检查网络:(");
                                            }
                                        }

                                        @Override
                                        public void handleResult(String s) {
                                            // This reruns importLessons on the same fragment, so
                                            // the retry shares its importRetryCount.
                                            importAfterLogin(PhysicsExperimentFragment.this);
                                        }
                                    });
                        } else {
                            ToastUtils.show("导入失败，请检查网络:(");
                        }

                    }

                    @Override
                    public void handleResult(List<Lesson> lessons) {
                        ToastUtils.show("成功导入" + lessons.size() + "节实验课到课表:)");
                        // Listeners of LessonChange can reload the timetable so that the new
                        // experiment lessons appear.
                        App.eventBus().post(new LessonChange());
                    }
                });
    }

    public static void importAfterLogin(PhysicsExperimentFragment fragment) {
        fragment.importLessons();
    }

    /**
     * The signature fits the dialog button callback, which lets case 2 of onToolClicked pass this
     * method as a method reference.
     */
    public static boolean logoutExperiment(MessageDialog input, View view) {
        // Deletes the stored lessons that match the student id, which removes the imported
        // experiments described in the confirmation text.
        App.database.lessonDao().deleteByTeacher(App.getStudentId());
        AppPrefs.store.edit().
                remove("experimentPass").
                remove("experimentUserName").apply();

        ToastUtils.show("注销成功:)");

        App.eventBus().post(new LessonChange());
        // This posts a separate event so that listeners of the login state learn the booking
        // session was cleared, in addition to the timetable change above.
        App.eventBus().post(new ExperimentLoginEvent());
        return false;
    }
}
