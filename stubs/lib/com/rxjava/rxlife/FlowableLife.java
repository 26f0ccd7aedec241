package com.rxjava.rxlife;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/** Stand-in for RxLife's FlowableLife: a Flowable bound to a scope like ObservableLife. */
public final class FlowableLife<T> {
    private final ObservableLife<T> life;

    FlowableLife(ObservableLife<T> life) {
        this.life = life;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return life.subscribe(onNext);
    }
}
