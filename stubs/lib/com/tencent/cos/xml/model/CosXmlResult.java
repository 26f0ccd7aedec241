package com.tencent.cos.xml.model;

/** Stand-in for the COS SDK's CosXmlResult: the server's answer. */
public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{httpCode=" + httpCode + ", httpMessage=" + httpMessage
                + ", accessUrl=" + accessUrl + "}";
    }
}
