package com.tencent.qcloud.core.common;

/** Stand-in for the Tencent Cloud SDK's QCloudClientException: a failure on the app's side. */
public class QCloudClientException extends Exception {
    public QCloudClientException(String message) {
        super(message);
    }
}
