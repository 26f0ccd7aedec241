/*
 * Base observer that routes errors to the user. After the parent class handles the error, API
 * error codes -22, -23 and -25 get special handling; every other error shows a generic
 * network-or-server notice.
 */
package app.support;

import com.kongzue.dialogx.dialogs.PopTip;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.utils.LoadingObserver;

public abstract class ErrorObserver<T> extends LoadingObserver<T> {
    public ErrorObserver() {
        super(null);
    }

    @Override
    public void onError(Throwable e) {
        // The parent runs first, so its own error handling happens before any tip or session
        // refresh.
        super.onError(e);
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getCode();
            switch (code) {
                // -22 triggers a session refresh with no message shown; -23 and -25 show a
                // verify-user failure tip. Other ApiException codes fall through to the generic
                // tip.
                case -22:
                    App.refreshSession();
                    return;
                case -23:
                case -25:
                    PopTip.show(R.drawable.ic_info, "验证用户失败，请注销重新登录")
                            .autoDismiss(2000);
                    return;
            }
        }
        PopTip.show(R.drawable.ic_info, "网络或服务器错误，请稍候重试")
                .autoDismiss(1500);
    }
}
