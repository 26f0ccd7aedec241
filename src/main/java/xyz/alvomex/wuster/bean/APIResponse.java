/*
 * Wraps a server reply parsed as a JSON object, turning parse and lookup failures into fixed
 * fallback values instead of exceptions. On malformed input, parse shows a toast, logs the raw
 * text and keeps a null object, and each getter checks for that null. parseWithException instead
 * lets the JSONException reach its caller.
 */
package xyz.alvomex.wuster.bean;

import com.hjq.toast.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {
    private final JSONObject jsonObject;

    private APIResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * On malformed input the result is still non-null, but each getter then returns its fallback
     * and getJsonObject returns null.
     */
    public static APIResponse parse(String str) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            ToastUtils.show("服务器响应错误:(");
            System.out.println("服务器响应错误:\n" + str);
            e.printStackTrace();
            jsonObject = null;
        }
        return new APIResponse(jsonObject);
    }

    public static APIResponse parseWithException(String str) throws JSONException {
        return new APIResponse(new JSONObject(str));
    }

    /**
     * Through getInt, an unparsed reply or a missing or non-integer "error" field both yield
     * -9999.
     */
    public int getError() {
        return getInt("error");
    }

    public int getInt(String key) {
        if (jsonObject == null) {
            return -9999;
        }
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            ToastUtils.show("服务器响应错误");
            System.out.println("服务器响应空参数:" + key);
            e.printStackTrace();
        }
        return -9999;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Returns the same fixed message for an unparsed reply and for a missing key, so callers can't
     * tell the two apart from the returned value.
     */
    public String getString(String key) {
        if (jsonObject == null) {
            return "响应数据错误，请稍候再试";
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            ToastUtils.show("服务器响应错误:ERROR");
            System.out.println("服务器响应错误ERROR:");
            e.printStackTrace();
        }
        return "响应数据错误，请稍候再试";
    }
}
