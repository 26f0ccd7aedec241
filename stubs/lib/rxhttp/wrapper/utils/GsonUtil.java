package rxhttp.wrapper.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Stand-in for RxHttp's GsonUtil: the Gson that the default converter uses. */
public final class GsonUtil {
    private static Gson gson;

    private GsonUtil() {
    }

    public static synchronized Gson buildGson() {
        if (gson == null) gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson;
    }
}
