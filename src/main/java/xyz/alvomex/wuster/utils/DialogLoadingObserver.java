/*
 * Single-result observer that shows a Loading dialog on subscribe and hides it on success or
 * error, passing successful values to onResult. A back press on the dialog disposes the
 * subscription and hides the dialog.
 */
package xyz.alvomex.wuster.utils;

import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;

public abstract class DialogLoadingObserver<T> implements SingleObserver<T> {
    public Loading loading;
    
    public DialogLoadingObserver(Loading loading) {
        this.loading = loading;
    }
    
    public static boolean onDialogCancel(Disposable disposable, Loading loading) {
        System.out.println("onDialogCancelListener");
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        if (loading != null) {
            loading.hide();
        }
        // Loading.handleCancel passes this false back to the dialog's back-press listener.
        return false;
    }
    
    @Override public void onSubscribe(Disposable d) {
        if (loading != null) {
            loading.show();
            loading.setCancelListener(loading -> onDialogCancel(d, loading));
        }
    }
    
    @Override public void onError(Throwable e) {
        if (loading != null) {
            loading.hide();
        }
    }
    
    /**
     * Final, so the dialog is always hidden before onResult runs.
     */
    @Override public final void onSuccess(T t) {
        if (loading != null) {
            loading.hide();
        }
        onResult(t);
    }
    
    public abstract void onResult(T t);
}
