package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

/** Stand-in for RxHttp's ParseException: a reply that could not be turned into a value. */
public class ParseException extends IOException {
    private final String errorCode;
    /**
     * Method and URL have no getters here, unlike RxHttp's getRequestMethod and getRequestUrl.
     */
    private final String requestMethod;
    private final String requestUrl;

    public ParseException(String code, String message, Response response) {
        super(message);
        errorCode = code;
        requestMethod = response == null ? null : response.request().method();
        requestUrl = response == null ? null : response.request().url().toString();
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": code=" + errorCode + " " + getMessage() + " ("
                + requestMethod + " " + requestUrl + ")";
    }
}
