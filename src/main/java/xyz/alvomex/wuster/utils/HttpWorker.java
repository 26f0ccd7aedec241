/*
 * Base for HTTP tasks that build a Request, can tie it to a Loading indicator, and cancel it when
 * a lifecycle owner is destroyed. The constructor registers the worker as an observer so that
 * stopWork runs on ON_DESTROY. Call setLoading before newRequest, because newRequest decides
 * whether to attach the indicator callback at the moment it builds the request.
 */
package xyz.alvomex.wuster.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import xyz.alvomex.wuster.common.Request;

import okhttp3.Call;
import okhttp3.Response;

import xyz.alvomex.wuster.App;

/**
 * HTTP task bound to a lifecycle; the running request is cancelled when the owner is destroyed.
 *
 * @see Library
 */
public abstract class HttpWorker<T> implements LifecycleObserver {
    public Loading loading;
    public Request request;

    public static void postEvent(Object msg) {
        App.getInstance().postEvent(msg);
    }

    /**
     * A null owner skips registration, so the request is then never cancelled by a lifecycle.
     */
    public HttpWorker(LifecycleOwner owner) {
        if (owner != null)
            owner.getLifecycle().addObserver(this);
    }

    /**
     * Replaces the stored request, so stopWork can cancel only the most recent one.
     */
    public Request newRequest(@NonNull String url) {
        request = new Request(url);
        if (loading != null) {
            request.setCallback(new Request.Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    // Callbacks may arrive off the main thread, so indicator updates are posted to
                    // the main looper: success calls dismiss with 800, and failure shows the error
                    // state.
                    new Handler(Looper.getMainLooper()).post(this::dismissLoading);
                }

                @Override
                public void onFailure(@NonNull Call call) {
                    new Handler(Looper.getMainLooper()).post(this::showError);
                }

                private void dismissLoading() {
                    getLoading(HttpWorker.this).dismiss(800);
                }

                private void showError() {
                    getLoading(HttpWorker.this).showError();
                }
            });
        }
        return request;
    }

    /**
     * Returns this cast to T so calls can be chained; T should be the subclass itself, as in
     * Library.
     */
    public final T setLoading(Loading loading) {
        this.loading = loading;
        return (T) this;
    }

    public static Loading getLoading(HttpWorker worker) {
        return worker.loading;
    }

    /**
     * Runs on the owner's ON_DESTROY; if no request was ever built, it does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stopWork() {
        if (request != null) request.cancel();
    }
}
