/*
 * Shows the teaching plan as HTML in a WebView and logs in again when the server rejects the
 * session. initViews starts loadPlan, and onHttp handles the HttpWorkStatus events posted on the
 * event bus. Status 0 renders the HTML, status 1 reports a network failure, and status 2 triggers
 * a login followed by another loadPlan.
 */
package xyz.alvomex.wuster.fragments;

import e.k.a.k_2;
import e.u.a.l_2;

import f.a.a.a.b.b_2;
import f.a.a.i.a;

import g.e0.c_2;

import app.common.core.util.ApiException;
import app.common.core.util.LoadingObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.event.HttpWorkStatus;

public class PlanFragment extends BaseWebFragment {
    /**
     * Counts login retries. A login runs while the count is 0 or 1, so at most two logins happen
     * before a third status 2 gives up.
     */
    public int authRetries = 0;

    @Override
    public String getUrl() {
        // No URL is used here, because onHttp loads the content directly.
        return null;
    }

    @Override
    public void initViews() {
        registerEventBus();

        getWebView().getSettings().setSupportZoom(true);

        getApi().withLoading(createDefaultLoading()).loadPlan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttp(HttpWorkStatus<String> status) {
        switch (status.status) {
            case 0:

                // The base URL lets relative links and resources in the returned HTML resolve
                // against the teaching system host.
                getWebView().loadDataWithBaseURL("http://bkjx.wust.edu.cn/", status.data, "text/html", c_2.a.name(), null);
                break;
            case 1:
                k_2.o("访问教务系统失败，请检查网络后再试");
                break;
            case 2:
                // Log in again and reload, giving up after repeated failures
                if (authRetries > 1) {
                    System.out.println("身份验证失败，请尝试重新登录");
                    k_2.o(L(R.string.authentication_failed_retry));
                    return;
                }
                authRetries++;
                getApi().login(App.getAccount(), App.secureStore.get("pass", App.getAccount()))
                        .z(b_2.b())
                        .F(a.c())
                        .G(l_2.b(this)).c(new LoadingObserver<String>(createLoadingDialog("验证身份中..."), getHostActivity(), O()) {
                    @Override
                    public void onFailure(Throwable e, ApiException ae) {
                        super.onFailure(e, ae);
                        // After the parent's failure handling runs, the fragment is popped from
                        // its container.
                        PlanFragment.this.getContainer().popFragment();
                    }

                    @Override
                    public void onSuccess(String body) {

                        PlanFragment.this.getApi().withLoading(PlanFragment.this.createDefaultLoading()).loadPlan();
                    }
                });

                break;
        }
    }

}
