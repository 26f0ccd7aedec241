/*
 * One shared transformer moves subscription work to the IO scheduler and delivery to the Android
 * main thread. getTransformer casts it to any element type, which holds because applySchedulers
 * never touches the items.
 */
package app.support;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ThreadSchedulers {

    public static final ObservableTransformer<?, ?> transformer = observable -> applySchedulers(observable);

    @SuppressWarnings("ALL")
    public static <T> ObservableTransformer<T, T> getTransformer() {
        return (ObservableTransformer<T, T>) transformer;
    }

    public static ObservableSource applySchedulers(Observable observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
