package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.ByteString;
import rxhttp.RxHttpPlugins;

/**
 * Stand-in for the COS SDK's CosXmlSimpleService (Tencent COS is not served here): builds a
 * signed PUT of a file to {@code <bucket>.cos.<region>.myqcloud.com/<key>} with credentials from
 * the provider (COS's sha1 request signature, plus the session token header), sent by the OkHttp
 * client that the app gave RxHttpPlugins, so the app's one client and its host setting carry it.
 */
public class CosXmlSimpleService {
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    /**
     * The context goes unused, and requests go through RxHttpPlugins' client; the SDK's service
     * sets up its own HTTP client from it.
     */
    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public OkHttpClient getClient() {
        return RxHttpPlugins.getOkHttpClient();
    }

    public String getHost(String bucket) {
        return bucket + ".cos." + config.region + ".myqcloud.com";
    }

    public Request buildPutRequest(String bucket, String cosPath, File file) throws QCloudClientException {
        QCloudLifecycleCredentials credentials = credentialProvider.getCredentials();
        HttpUrl url = new HttpUrl.Builder().scheme(config.https ? "https" : "http").host(getHost(bucket))
                .addPathSegments(cosPath).build();
        String httpString = "put\n" + url.encodedPath() + "\n\nhost=" + url.host() + "\n";
        String stringToSign = "sha1\n" + credentials.getKeyTime() + "\n" + sha1(httpString) + "\n";
        String authorization = "q-sign-algorithm=sha1&q-ak=" + credentials.getSecretId()
                + "&q-sign-time=" + credentials.getKeyTime() + "&q-key-time=" + credentials.getKeyTime()
                + "&q-header-list=host&q-url-param-list=&q-signature="
                + hmacSha1(credentials.getSignKey(), stringToSign);
        Request.Builder builder = new Request.Builder().url(url).header("Authorization", authorization)
                .put(RequestBody.create(file, MediaType.parse("application/octet-stream")));
        if (credentials instanceof SessionQCloudCredentials) {
            builder.header("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
        }
        return builder.build();
    }

    private static String sha1(String text) {
        try {
            return ByteString.of(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))).hex();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex HMAC-SHA1 of text under key. */
    public static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return ByteString.of(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).hex();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
