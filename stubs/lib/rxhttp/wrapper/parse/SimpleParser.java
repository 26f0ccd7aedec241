package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

/** Stand-in for RxHttp's SimpleParser: the body converted to the given type. */
public class SimpleParser<T> extends AbstractParser<T> {
    public SimpleParser(Type type) {
        super(type);
    }

    @Override
    public T onParse(Response response) throws IOException {
        return convert(response, mType);
    }
}
