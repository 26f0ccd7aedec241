package com.rxjava.rxlife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleConverter;

/** Stand-in for RxLife's RxConverter: wraps a source in its scope-bound *Life type. */
public final class RxConverter<T> implements ObservableConverter<T, ObservableLife<T>>,
        FlowableConverter<T, FlowableLife<T>>, SingleConverter<T, SingleLife<T>> {
    private final Object scope;
    private final boolean onMain;

    RxConverter(Object scope, boolean onMain) {
        this.scope = scope;
        this.onMain = onMain;
    }

    @Override
    public ObservableLife<T> apply(Observable<T> upstream) {
        return new ObservableLife<>(onMain ? upstream.observeOn(AndroidSchedulers.mainThread()) : upstream, scope);
    }

    @Override
    public FlowableLife<T> apply(Flowable<T> upstream) {
        // The Flowable runs here as an Observable, so backpressure is lost; RxLife's own
        // FlowableLife subscribes to the Flowable itself.
        return new FlowableLife<>(apply(upstream.toObservable()));
    }

    @Override
    public SingleLife<T> apply(Single<T> upstream) {
        return new SingleLife<>(apply(upstream.toObservable()));
    }
}
