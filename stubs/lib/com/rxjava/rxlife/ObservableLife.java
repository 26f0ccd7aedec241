package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

/**
 * Stand-in for RxLife's ObservableLife: subscribing ties the subscription to a LifecycleOwner
 * (disposed at ON_DESTROY) or a View (disposed when detached from its window). Once disposed,
 * the observer gets no further calls.
 */
public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final Object scope;

    ObservableLife(Observable<T> upstream, Object scope) {
        this.upstream = upstream;
        this.scope = scope;
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return subscribe(onNext, Functions.ON_ERROR_MISSING);
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        LambdaObserver<T> observer = new LambdaObserver<>(onNext, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        subscribe(observer);
        return observer;
    }

    public void subscribe(Observer<? super T> observer) {
        upstream.subscribe(new LifeObserver<>(observer, scope));
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable,
            LifecycleEventObserver, View.OnAttachStateChangeListener {
        private final Observer<? super T> downstream;
        private final Object scope;
        private final AtomicBoolean disposed = new AtomicBoolean();
        private Disposable upstream;

        LifeObserver(Observer<? super T> downstream, Object scope) {
            this.downstream = downstream;
            this.scope = scope;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            upstream = d;
            onMain(this::bindScope);
            downstream.onSubscribe(this);
        }

        private void bindScope() {
            if (disposed.get()) return;
            if (scope instanceof LifecycleOwner) {
                Lifecycle lifecycle = ((LifecycleOwner) scope).getLifecycle();
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) dispose();
                else lifecycle.addObserver(this);
            } else if (scope instanceof View) {
                ((View) scope).addOnAttachStateChangeListener(this);
            }
        }

        private void unbindScope() {
            onMain(() -> {
                if (scope instanceof LifecycleOwner) ((LifecycleOwner) scope).getLifecycle().removeObserver(this);
                else if (scope instanceof View) ((View) scope).removeOnAttachStateChangeListener(this);
            });
        }

        private static void onMain(Runnable task) {
            if (Looper.myLooper() == Looper.getMainLooper()) task.run();
            else new Handler(Looper.getMainLooper()).post(task);
        }

        @Override
        public void onNext(@NonNull T t) {
            if (!disposed.get()) downstream.onNext(t);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (disposed.compareAndSet(false, true)) {
                unbindScope();
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (disposed.compareAndSet(false, true)) {
                unbindScope();
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                upstream.dispose();
                unbindScope();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) dispose();
        }

        @Override
        public void onViewAttachedToWindow(@NonNull View v) {
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull View v) {
            dispose();
        }
    }
}
