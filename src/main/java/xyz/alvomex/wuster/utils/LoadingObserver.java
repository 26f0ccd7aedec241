/*
 * Observer built on ErrorHandlingObserver that ties a Loading dialog to a stream: subscribing
 * shows it, and each value swaps it for a success tip before handleResult runs. Errors, including
 * those thrown by handleResult, run the base handling and then show an error tip. A back press
 * calls the onCancel hook and then disposes the stream.
 */
package xyz.alvomex.wuster.utils;

import io.reactivex.rxjava3.disposables.Disposable;

import app.support.ErrorHandlingObserver;

import com.kongzue.dialogx.dialogs.WaitDialog;

public abstract class LoadingObserver<T> extends ErrorHandlingObserver<T> {
    public final Loading loading;
    
    public LoadingObserver(Loading loading) {
        this.loading = loading;
    }
    
    /**
     * onCancel runs before disposal. Returning true lets handleCancel report true to the
     * dialog after disposing, so the dialog closes.
     */
    private boolean disposeOnCancel(Disposable disposable, Loading loading) {
        System.out.println("LoadingObserver.setOnCancelListener");
        onCancel();
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        return true;
    }
    
    @Override public void onSubscribe(Disposable d) {
        if (this.loading != null) {
            this.loading.show();
            this.loading.setCancelListener(loading -> disposeOnCancel(d, loading));
        }
    }
    
    /**
     * Success is shown first, so a handler that throws shows the success tip followed by the error
     * tip.
     */
    @Override public void onNext(T t) {
        if (this.loading != null) {
            this.loading.showStatus(WaitDialog.TYPE.SUCCESS);
        }
        try {
            handleResult(t);
        } catch (Throwable e) {
            e.printStackTrace();
            onError(e);
        }
    }
    
    @Override public void onError(Throwable e) {
        super.onError(e);
        if (this.loading != null) {
            this.loading.showStatus(WaitDialog.TYPE.ERROR);
        }
    }
    
    public abstract void handleResult(T t) throws Throwable;
    
    public void onCancel() {
    
    }
}
