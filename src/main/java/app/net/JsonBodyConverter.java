/*
 * Tags a BodyConverter as JSON and supplies the UTF-8 JSON media type constant.
 */
package app.net;

import okhttp3.MediaType;

public interface JsonBodyConverter extends BodyConverter {
    MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=UTF-8");
}
