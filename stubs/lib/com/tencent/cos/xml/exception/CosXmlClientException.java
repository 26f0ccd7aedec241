package com.tencent.cos.xml.exception;

/** Stand-in for the COS SDK's CosXmlClientException: the upload failed on the app's side. */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(Throwable cause) {
        // Unlike the SDK's exception, no client error code is kept.
        super(cause.getMessage(), cause);
    }
}
