package com.tencent.cos.xml.exception;

/** Stand-in for the COS SDK's CosXmlServiceException: the server refused the upload. */
public class CosXmlServiceException extends Exception {
    /**
     * Only the HTTP status is kept; the SDK's exception also carries the COS error code and
     * request id.
     */
    private final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
