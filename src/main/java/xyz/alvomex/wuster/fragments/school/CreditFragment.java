/*
 * Shows the user's credit details as HTML fetched through the user session and written into the
 * web view instead of loaded from a URL. loadCredit requests the page and hands the markup to the
 * web view. On error code -29 it logs in again with the stored student id and password, then calls
 * loadCredit once more, with retryCount capping the cycle. Other errors show a toast, while a
 * failed login or a cancelled load leaves the page.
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


import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.fragments.BaseWebFragment;
import xyz.alvomex.wuster.utils.LoadingObserver;

import session.UserSession;

public class CreditFragment extends BaseWebFragment {

    /**
     * No URL is given; the content is set by loadCredit.
     */
    @Override
    public String getPageUrl() {
        return null;
    }

    @Override
    public String getPageName() {
        return "学分明细";
    }

    /**
     * Counts re-logins for this fragment and is never reset, so any later -29 in the same fragment
     * counts toward the cap.
     */
    public int retryCount = 0;

    @Override
    public void initView() {
        getWebView().getSettings().setSupportZoom(true);
        loadCredit();
    }

    public final void loadCredit() {
        UserSession.getInstance().getCreditPage().observeOn(AndroidSchedulers.mainThread())
                   .to(RxLife.to(this))
                   .subscribe(new LoadingObserver<String>(showLoading()) {

                       @Override
                       public void handleError(Throwable e, ApiException apiException) {
                           super.handleError(e, apiException);
                           if (apiException != null) {
                               // On -29, log in again and reload, at most twice
                               if (apiException.getCode() == -29) {
                                   // Trace: at 0 and at 1 a login runs and the count rises to 1
                                   // and then 2. At 2, the third -29 shows only the
                                   // authentication-failed message.
                                   if (retryCount > 1) {
                                       System.out.println("身份验证失败，请尝试重新登录");
                                       ToastUtils.show(getString(R.string.authentication_failed_retry));
                                   } else {
                                       retryCount++;
                                       // The login runs on the io scheduler and reports back on
                                       // the main thread, tied to this fragment's lifecycle.
                                       UserSession.getInstance().login(App.getStudentId(), AppPrefs.getEasPassword(), null)
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribeOn(Schedulers.io())
                                                  .to(RxLife.to(CreditFragment.this))
                                                  .subscribe(new ErrorObserver<String[]>() {

                                                      @Override
                                                      public void handleResult(String[] strings) {
                                                          // A successful login restarts the whole request;
                                                          // another -29 comes back into this handler with the
                                                          // raised count.
                                                          loadCredit();
                                                      }

                                                      @Override
                                                      public void onError(Throwable e) {
                                                          super.onError(e);
                                                          ToastUtils.show("获取数据失败:(");
                                                          // A failed login leaves the page instead of keeping
                                                          // an empty web view.
                                                          getActivityFragmentManager().popBackStack();
                                                      }
                                                  });
                                   }
                               } else {
                                   ToastUtils.show("获取数据失败！");
                               }
                           } else {
                               ToastUtils.show("获取数据失败！");
                           }
                       }

                       @Override
                       public void onCancel() {
                           super.onCancel();
                           // Cancelling the loading also leaves the page.
                           getActivityFragmentManager().popBackStack();
                       }

                       @Override
                       public void handleResult(String s) {
                           String html = s;
                           // The base URL and history URL are null, and the HTML is passed in as
                           // UTF-8 text/html.
                           getWebView().loadDataWithBaseURL(null, html, "text/html", StandardCharsets.UTF_8.name(), null);
                       }
                   });
    }
}
