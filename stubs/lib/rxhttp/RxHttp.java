package rxhttp;

import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.support.ApiResultConverter;
import io.reactivex.rxjava3.core.Observable;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import xyz.alvomex.wuster.bean.APIResult;

/**
 * Stand-in for the RxHttp class that rxhttp-compiler generates into an app (RxHttp is not served
 * here): GET with query parameters, POST as a form or as a JSON object, and {@link #asResult},
 * the method generated for the app's own parser app.support.ApiResultConverter. A URL without a
 * scheme is put after the default domain, which stands for the app's @DefaultDomain constant.
 */
public class RxHttp extends BaseRxHttp {
    private static String defaultDomain = "";

    private final String method;
    private final boolean json;
    private final String url;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private Object tag;

    private RxHttp(String method, boolean json, String url) {
        this.method = method;
        this.json = json;
        this.url = url;
    }

    /**
     * All three factories return this one class and take no format arguments, unlike the generated
     * RxHttp, whose get, postForm and postJson take String.format arguments and return
     * RxHttpNoBodyParam, RxHttpFormParam and RxHttpJsonParam.
     */
    public static RxHttp get(String url) {
        return new RxHttp("GET", false, url);
    }

    public static RxHttp postForm(String url) {
        return new RxHttp("POST", false, url);
    }

    public static RxHttp postJson(String url) {
        return new RxHttp("POST", true, url);
    }

    /** The base that URLs without a scheme are joined to, e.g. "https://host/". */
    public static void setDefaultDomain(String domain) {
        defaultDomain = domain == null ? "" : domain;
    }

    /** A query parameter for GET, a form field or a JSON member for POST; null is sent as "". */
    public RxHttp add(String key, Object value) {
        params.add(new AbstractMap.SimpleEntry<>(key, value));
        return this;
    }

    public RxHttp tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Observable<APIResult> asResult(Type type) {
        return asParser(new ApiResultConverter(type));
    }

    @Override
    public Request buildRequest() {
        String fullUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String domain = defaultDomain.endsWith("/") ? defaultDomain.substring(0, defaultDomain.length() - 1) : defaultDomain;
            fullUrl = domain + (url.startsWith("/") ? url : "/" + url);
        }
        Request.Builder builder = new Request.Builder().tag(tag);
        if (method.equals("GET")) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl).newBuilder();
            for (Map.Entry<String, Object> p : params) urlBuilder.addQueryParameter(p.getKey(), text(p.getValue()));
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (json) {
            Map<String, Object> object = new LinkedHashMap<>();
            for (Map.Entry<String, Object> p : params) object.put(p.getKey(), p.getValue());
            try {
                body = RxHttpPlugins.getConverter().toRequestBody(object);
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> p : params) form.add(p.getKey(), text(p.getValue()));
            body = form.build();
        }
        return builder.url(fullUrl).post(body).build();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
