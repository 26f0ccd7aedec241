/*
 * Shows an academic-system page inside a WebView and reacts to HttpWorkStatus events from the
 * event bus. Status 0 renders the returned HTML and status 1 reports a network failure. Status 2
 * triggers a re-login with the stored credentials followed by a reload, and retryCount caps how
 * many times that happens.
 */
package xyz.alvomex.wuster.fragments;

import com.hjq.toast.ToastUtils;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.text.Charsets;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.common.LoginCallback;
import xyz.alvomex.wuster.event.HttpWorkStatus;

public class CreditFragment extends BaseWebFragment {

    /**
     * Incremented on each re-login attempt and checked only in onHttp. The first two status-2
     * events log in again (0 to 1, then 1 to 2); the third shows the authentication-failed toast
     * instead.
     */
    public int retryCount = 0;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void initViews() {
        loadData();
        getWebView().getSettings().setSupportZoom(true);
        // Zoom is enabled before the first load, and results arrive later through onHttp.
        getApi().setUrl(getWebUrl()).load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttp(HttpWorkStatus<String> status) {
        switch (status.status) {
            case 0:
                // The HTML is loaded with no base URL, so relative links in it have no origin to
                // resolve against.
                getWebView().loadDataWithBaseURL(null, status.data, "text/html", Charsets.UTF_8.name(), null);
                break;
            case 2:
                if (retryCount > 1) {
                    System.out.println("身份验证失败，请尝试重新登录");
                    ToastUtils.show(getString(R.string.authentication_failed_retry));
                    break;
                }
                retryCount++;
                // When no "pass" entry is stored, the password falls back to the username. The
                // login runs on the IO scheduler and reports on the main thread. Success reloads
                // the page, while an error pops the host back stack.
                getApi().login(App.getUsername(), App.spUtils.getString("pass", App.getUsername()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .to(RxLife.to(this))
                        .subscribe(new LoginCallback<String>(
                                createLoading("验证身份中..."), getBaseActivity(), getLayoutInflater()) {
                            @Override
                            public void onSuccess(String response) {
                                getApi().setUrl(getWebUrl()).load();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                getHostFragmentManager().popBackStack();
                            }
                        });
                break;
            case 1:
                ToastUtils.show("访问教务系统失败，请检查网络后再试");
                break;
            default:
                break;
        }
    }
}
