package rxhttp.wrapper.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.exception.ParseException;

/** Stand-in for RxHttp's BitmapParser: the body decoded as an image. */
public class BitmapParser implements Parser<Bitmap> {
    @Override
    public Bitmap onParse(Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            // A non-2xx reply gives ParseException here, not RxHttp's HttpStatusCodeException.
            Bitmap bitmap = response.isSuccessful() && body != null
                    ? BitmapFactory.decodeStream(body.byteStream()) : null;
            if (bitmap == null) {
                throw new ParseException(String.valueOf(response.code()), "not an image", response);
            }
            return bitmap;
        }
    }
}
