package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.exception.ParseException;

/**
 * Stand-in for RxHttp's AbstractParser: a parser for one target type, the base of the app's
 * ApiResultConverter.
 */
public abstract class AbstractParser<T> implements Parser<T> {
    protected Type mType;

    public AbstractParser() {
    }

    public AbstractParser(Type type) {
        mType = type;
    }

    /** Reads the body as {@code type} through the plugins' converter; a non-2xx reply fails. */
    protected final <R> R convert(Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            // A non-2xx reply throws ParseException in this stub, where RxHttp throws
            // HttpStatusCodeException.
            throw new ParseException(String.valueOf(response.code()), response.message(), response);
        }
        return RxHttpPlugins.getConverter().fromResponseBody(body, type, true);
    }
}
