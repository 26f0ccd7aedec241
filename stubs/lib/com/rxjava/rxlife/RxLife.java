package com.rxjava.rxlife;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for RxLife-RxJava3's RxLife (not served here): converters for {@code .to(...)} that
 * dispose the subscription when the owner reaches ON_DESTROY, or when the view is detached.
 */
public final class RxLife {
    private RxLife() {
    }

    public static <T> RxConverter<T> as(LifecycleOwner owner) {
        return new RxConverter<>(owner, false);
    }

    /** Like {@link #as(LifecycleOwner)}, with the items delivered on the main thread. */
    public static <T> RxConverter<T> asOnMain(LifecycleOwner owner) {
        return new RxConverter<>(owner, true);
    }

    public static <T> RxConverter<T> as(View view) {
        return new RxConverter<>(view, false);
    }

    public static <T> RxConverter<T> to(LifecycleOwner owner) {
        return as(owner);
    }
}
