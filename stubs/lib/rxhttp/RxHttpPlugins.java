package rxhttp;

import java.io.IOException;

import app.net.BodyConverter;
import app.network.GsonConverter;
import okhttp3.OkHttpClient;

/**
 * Stand-in for RxHttp's RxHttpPlugins (the library is not served here): holds the OkHttpClient
 * that App hands to {@link #init}, the body converter (the tree's copy of RxHttp's GsonConverter)
 * and the result-decoder hook, which passes text through unchanged as no decoder is set.
 */
public final class RxHttpPlugins {
    private static final RxHttpPlugins plugins = new RxHttpPlugins();
    private static OkHttpClient okClient;
    private static BodyConverter converter;

    private RxHttpPlugins() {
    }

    /** App calls this once at start with the client every request goes through. */
    public static RxHttpPlugins init(OkHttpClient okHttpClient) {
        okClient = okHttpClient;
        return plugins;
    }

    /** The client given to init, or a default one when init was not called. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okClient == null) okClient = new OkHttpClient();
        return okClient;
    }

    public static synchronized BodyConverter getConverter() {
        if (converter == null) converter = GsonConverter.createDefault();
        return converter;
    }

    public static String onResultDecoder(String result) throws IOException {
        return result;
    }
}
