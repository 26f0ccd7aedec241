/*
 * Converts outgoing objects to JSON request bodies and incoming response bodies back to objects,
 * using one Gson instance. Outgoing values are serialized by the Gson adapter for their runtime
 * class into an in-memory buffer as UTF-8. Incoming bodies are read whole as a string and, if
 * asked, passed through the RxHttp result decoder. The string is then returned as is for String
 * targets, or parsed by Gson otherwise.
 */
package app.network;

import app.net.JsonBodyConverter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import kotlin.text.Charsets;
import okio.Buffer;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.utils.GsonUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class GsonConverter implements JsonBodyConverter {
    public final Gson gson;

    public GsonConverter(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverter createDefault() {
        return create(GsonUtil.buildGson());
    }

    public static GsonConverter create(Gson gson) {
        Objects.requireNonNull(gson, "gson == null");
        return new GsonConverter(gson);
    }

    @Override
    public <T> RequestBody toRequestBody(T body) throws IOException {
        // Uses the runtime class rather than T, so a null body fails here and the adapter never
        // sees generic type arguments of the value.
        TypeToken<?> type = TypeToken.get(body.getClass());
        TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getAdapter(type);
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, body);
        // Closing flushes the OutputStreamWriter into the buffer; reading the bytes before this
        // could miss characters still held by the writer.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE_JSON, buffer.readByteString());
    }

    @Override
    public <T> T fromResponseBody(ResponseBody body, Type type, boolean isDecrypt) throws IOException {
        try {
            String str;
            str = body.string();
            if (isDecrypt) {
                str = RxHttpPlugins.onResultDecoder(str);
            }
            if (type == String.class) {
                return (T) str;
            }
            return gson.fromJson(str, type);
        } finally {
            // Sits in a finally block, so the body is released whether decoding and parsing
            // succeed or throw.
            body.close();
        }
    }

}
