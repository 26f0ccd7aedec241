package com.tencent.qcloud.core.auth;

import com.tencent.cos.xml.CosXmlSimpleService;

/** Stand-in for the Tencent Cloud SDK's SessionQCloudCredentials: temporary keys with a token. */
public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long beginTime;
    private final long expiredTime;

    /** Times are epoch seconds. */
    public SessionQCloudCredentials(String secretId, String secretKey, String token, long beginTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.beginTime = beginTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public String getSecretId() {
        return secretId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getKeyTime() {
        return beginTime + ";" + expiredTime;
    }

    @Override
    public String getSignKey() {
        return CosXmlSimpleService.hmacSha1(secretKey, getKeyTime());
    }

    /** Valid until a minute before it expires. */
    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return now >= beginTime - 60 && now < expiredTime - 60;
    }
}
