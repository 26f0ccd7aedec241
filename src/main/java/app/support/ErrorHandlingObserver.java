/*
 * Observer base with no-op onSubscribe and onComplete; onError prints the trace and passes the
 * error to handleError, cast as an ApiException when it is one and otherwise null.
 */
package app.support;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 支持错误捕捉和处理的观察者
 */
public abstract class ErrorHandlingObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof ApiException) {
            handleError(e, (ApiException) e);
        } else {
            handleError(e, null);
        }
    }

    /**
     * No-op by default; subclasses override it to react to errors.
     */
    public void handleError(Throwable throwable, ApiException apiException) {

    }

}
