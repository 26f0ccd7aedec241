/*
 * Converts objects into OkHttp request bodies and reads response bodies back as objects of a given
 * reflective Type.
 */
package app.net;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface BodyConverter {
    <T> RequestBody toRequestBody(T obj) throws IOException;

    <T> T fromResponseBody(ResponseBody body, Type type, boolean valueIfBodyAbsent) throws IOException;
}
