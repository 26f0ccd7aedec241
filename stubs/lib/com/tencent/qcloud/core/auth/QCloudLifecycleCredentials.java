package com.tencent.qcloud.core.auth;

/** Stand-in for the Tencent Cloud SDK's QCloudLifecycleCredentials: keys valid for a time span. */
public interface QCloudLifecycleCredentials {
    String getSecretId();

    /** "start;end" in epoch seconds. */
    String getKeyTime();

    /** The key that signs requests: hex HMAC-SHA1 of the key time under the secret key. */
    String getSignKey();

    boolean isValid();
}
