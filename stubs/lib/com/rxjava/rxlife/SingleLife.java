package com.rxjava.rxlife;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/** Stand-in for RxLife's SingleLife: a Single bound to a scope like ObservableLife. */
public final class SingleLife<T> {
    private final ObservableLife<T> life;

    SingleLife(ObservableLife<T> life) {
        this.life = life;
    }

    public Disposable subscribe(Consumer<? super T> onSuccess) {
        return life.subscribe(onSuccess);
    }

    public Disposable subscribe(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return life.subscribe(onSuccess, onError);
    }

    public void subscribe(SingleObserver<? super T> observer) {
        life.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(d);
            }

            @Override
            public void onNext(T t) {
                observer.onSuccess(t);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            // Unlike a real Single, an upstream that completes without an item leaves the
            // SingleObserver with no terminal call at all.
            @Override
            public void onComplete() {
            }
        });
    }
}
