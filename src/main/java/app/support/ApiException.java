/*
 * Exception that carries a numeric code and a message, where several negative codes map to
 * built-in Chinese texts when no message was given. The message is resolved again each time
 * getMessage is called.
 */
package app.support;

import android.text.TextUtils;

public class ApiException extends Exception {

    private final int code;
    private final String msg;
    private int httpCode = -22;

    public ApiException(int errorCode, String msg) {
        super(msg);
        this.code = errorCode;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Code 0 returns msg as given. For other codes, a built-in text replaces a null or empty msg,
     * and an unlisted code (e.g. -24) still falls back to msg.
     */
    public final String resolveMessage(int errorCode) {
        if (errorCode == 0) {
            return msg;
        }
        if (TextUtils.isEmpty(msg)) {
            switch (errorCode) {
                case -29:
                    return "用户登录过期，需要重新登录";
                case -28:
                    return "获取日期信息错误";
                case -27:
                    return "获取用户信息错误";
                case -26:
                    return "未知错误，请稍后重试";
                case -25:
                    return "教务密码需要重设";
                case -23:
                    return "教务密码错误";
                case -22:
                    return "教务处服务器错误";
            }
        }
        return msg;
    }

    @Override
    public String getMessage() {
        // Resolves from the stored code on every call, so a known code with an empty msg still
        // gives readable text.
        return resolveMessage(getCode());
    }

    public ApiException(int errorCode) {
        this.code = errorCode;
        // msg is still null when resolveMessage runs, so a listed code stores its built-in text;
        // e.g. ApiException(-23) keeps the password-wrong message.
        this.msg = resolveMessage(errorCode);
    }

    public ApiException(String msg) {
        // Code 0 makes getMessage return this msg unchanged.
        this.code = 0;
        this.msg = msg;
    }

}
