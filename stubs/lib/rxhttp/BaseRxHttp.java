package rxhttp;

import android.graphics.Bitmap;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.parse.BitmapParser;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

/**
 * Stand-in for RxHttp's BaseRxHttp (the library is not served here): sends the request that a
 * subclass builds with the client given to {@link RxHttpPlugins#init}, synchronously or as an
 * RxJava 3 Observable that runs the call on the io scheduler and cancels it when disposed.
 */
public abstract class BaseRxHttp {

    public abstract Request buildRequest();

    public Call newCall() {
        return RxHttpPlugins.getOkHttpClient().newCall(buildRequest());
    }

    public Response execute() throws IOException {
        return newCall().execute();
    }

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.<T>create(emitter -> {
            try {
                Call call = newCall();
                emitter.setCancellable(call::cancel);
                try (Response response = call.execute()) {
                    T value = parser.onParse(response);
                    emitter.onNext(value);
                    emitter.onComplete();
                }
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<>(type));
    }

    public Observable<String> asString() {
        return asClass(String.class);
    }

    public Observable<Bitmap> asBitmap() {
        return asParser(new BitmapParser());
    }
}
