/*
 * Holds one parsed reply of the new API in plain settable fields, which a converter fills and
 * callers then read. Callers check isSuccessful first and only then read data. data stays null
 * when the reply's data is not a JSON object, so such replies can only be read through dataString.
 */
package xyz.alvomex.wuster.bean;

import org.json.JSONObject;

/**
 * A reply of the new API, {"code":0,"msg":"..","data":...}, as app.support.ApiResultConverter builds
 * it. data is set only when the reply's data is a JSON object; dataString holds it as text in every
 * case, and result holds the whole raw body.
 */
public class APIResult {
    /**
     * Defaults to 0 until setCode runs, so an object that was never filled reads as successful.
     */
    private int code;
    private String msg;
    private JSONObject data;
    private String dataString;
    private JSONObject jsonObject;
    private String result;
    private String url;

    /**
     * Code 0 is success; any other code is a failure that msg explains.
     */
    public boolean isSuccessful() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
