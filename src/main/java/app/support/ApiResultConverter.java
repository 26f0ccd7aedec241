/*
 * Turns an HTTP response into an APIResult for RxHttp. It rejects failed or bodiless responses,
 * then parses the body as a JSON envelope carrying code, msg and an optional data member, and also
 * records the request URL and the raw body text. Any JSON error ends in the same ParseException as
 * an empty body.
 */
package app.support;

import java.io.IOException;
import java.lang.reflect.Type;

import rxhttp.wrapper.exception.ParseException;
import rxhttp.wrapper.parse.AbstractParser;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.alvomex.wuster.bean.APIResult;

public class ApiResultConverter extends AbstractParser<APIResult> {
    public ApiResultConverter(Type type) {
        super(type);
    }

    @Override
    public APIResult onParse(Response response) throws IOException {
        // A non-2xx status fails here, before the body is read, with code "-1".
        if (!response.isSuccessful()) throw new ParseException("-1", "网络错误", response);
        ResponseBody body = response.body();
        if (body == null) throw new ParseException("-1", "解析失败", response);
        // body.string() consumes the stream, so the text is kept in jsonString and reused for both
        // parsing and setResult.
        String jsonString = body.string();
        try {
            JSONObject jo = new JSONObject(jsonString);
            APIResult result = new APIResult();
            result.setJsonObject(jo);
            result.setCode(jo.getInt("code"));
            result.setUrl(response.request().url().toString());
            result.setMsg(jo.getString("msg"));
            result.setResult(jsonString);
            // When data is absent or JSON null, the result returns without dataString or data set.
            if (jo.isNull("data"))
                return result;
            result.setDataString(jo.getString("data"));
            // Only text starting with '{' is also parsed as an object. Any failure here is
            // swallowed, so the result still returns with the text form alone.
            try {
                if (result.getDataString().startsWith("{")) {
                    result.setData(jo.getJSONObject("data"));
                }
            } catch (Exception e) {
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new ParseException("-1", "解析失败", response);
    }
}
