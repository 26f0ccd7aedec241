/*
 * Fetches the training plan as an HTML string through the user session and shows it in the
 * inherited web view. When the fetch fails with code -29 it logs in again with the stored student
 * ID and password and then calls loadPlan anew, counting attempts in retryCount. Cancelling the
 * loading view or failing to log in leaves the page by popping the back stack.
 */
package xyz.alvomex.wuster.fragments.school;

import com.hjq.toast.ToastUtils;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;


import app.support.ApiException;
import app.support.AppPrefs;
import app.support.ErrorObserver;



import session.UserSession;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.fragments.BaseWebFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

public class PlanFragment extends BaseWebFragment {

    /**
     * Counts re-login attempts for the whole fragment instance; nothing in this class resets it,
     * so the limit spans all loadPlan calls.
     */
    public int retryCount=0;
    /**
     * Every call shows a loading view through showLoading, including calls made after a re-login.
     */
    public final void loadPlan(){
        UserSession.getInstance().getTrainingPlan()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(this))
                .subscribe(new LoadingObserver<String>(showLoading()) {

                    @Override
                    public void handleError(Throwable e, ApiException apiException) {
                        super.handleError(e, apiException);
                        if (apiException!=null){
                            // code -29: log in again and retry, at most twice
                            if (apiException.getCode()==-29){
                                // Trace: the first -29 finds 0 and logs in, the second finds 1 and
                                // logs in again, the third finds 2 and only shows the failure
                                // message.
                                if (retryCount>1){
                                    System.out.println("身份验证失败，请尝试重新登录");
                                    ToastUtils.show(getString(R.string.authentication_failed_retry));
                                }else {
                                    retryCount++;
                                    UserSession.getInstance()
                                            .login(App.getStudentId(), AppPrefs.getEasPassword(), null)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .to(RxLife.to(PlanFragment.this))
                                            .subscribe(new ErrorObserver<String[]>() {
                                                @Override
                                                public void handleResult(String[] strings) {
                                                    // A successful login reruns the whole fetch; the
                                                    // returned strings are not used.
                                                    loadPlan();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // A failed login closes the page, while other fetch
                                                    // errors only show a toast.
                                                    super.onError(e);
                                                    ToastUtils.show("获取数据失败:(");
                                                    getActivityFragmentManager().popBackStack();
                                                }
                                            });
                                }
                            }else {
                                ToastUtils.show("获取数据失败！");
                            }
                        }else {
                            ToastUtils.show("获取数据失败！");
                        }
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        // Cancelling the loading view closes the page as well.
                        getActivityFragmentManager().popBackStack();
                    }

                    @Override
                    public void handleResult(String s) {
                        // The HTML is loaded with a null base URL, so relative links in it have no
                        // page address to resolve against.
                        getWebView().loadDataWithBaseURL(null, s,
                                "text/html", StandardCharsets.UTF_8.name(), null);
                    }
                });
    }

    @Override
    public String getPageName() {
        return "培养方案";
    }

    @Override
    public void initView() {
        getWebView().getSettings().setSupportZoom(true);
        loadPlan();
    }

    @Override
    public String getPageUrl() {
        // No URL is given; the content comes only from loadPlan.
        return null;
    }
}
