/*
 * An OkHttp interceptor that treats requests by host. The CDN host gets a Referer, a second host
 * gets up to three tries, and hosts in trustedHosts get a browser User-Agent and the user token.
 * Non-empty POST forms to trusted hosts are also sent AES-encrypted, with the key material
 * RSA-encrypted in a header. When the server marks a successful response encrypted, it is
 * decrypted with the same per-request key and IV. Otherwise the response is closed and the request
 * is resent with the headers but the plain form.
 */
package app.support;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import session.UserSession;

import xyz.alvomex.wuster.App;
import xyz.alvomex.wuster.bean.User;
import xyz.alvomex.wuster.event.HttpEncryptError;

/** 请求参数加密 **/
public class EncryptionInterceptor implements Interceptor {

    // 需要加密的host
    public final static Set<String> trustedHosts = new HashSet<>();
    static {
        // The set is filled once, when the class loads, so App must already be able to give a
        // context by then; the extra hosts are added only in debug mode.
        if (App.isDebugMode(App.getContext())) {
            trustedHosts.add("192.168.31.133");
            trustedHosts.add("192.168.32.92");
            trustedHosts.add("192.168.137.1");
            trustedHosts.add("10.12.216.202");
            trustedHosts.add("192.168.161.134");
        }
        trustedHosts.add("api.service.example");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        System.out.println(chain.request().url() + "===================================");
        Request request = chain.request();
        // Returns right after adding the Referer, so CDN requests never reach the token or
        // encryption steps.
        if (request.url().host().equals("cdn.service.example")) {
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.header("Referer", "https://app.service.example");
            return chain.proceed(requestBuilder.build());
        }
        if (request.url().host().contains("bkjx.wust.edu.cn")) {
            // Returns the first successful response and closes each failed one. After three
            // failures control falls through, and the pass-through below sends the request a
            // fourth time when the host is not in trustedHosts.
            for (int i = 3; i > 0; i--) { // retry 3 times
                System.out.println("=========================tryCount:" + i);
                Response response = chain.proceed(chain.request());
                if (response.isSuccessful()) {
                    return response;
                } else {
                    response.close();
                }
            }
        }
        RequestBody body = request.body();

        if (!trustedHosts.contains(request.url().host())) { // 其他请求直接放行
            return chain.proceed(chain.request());
        }
        System.out.println("请求:" + request.url() + " " + request.body());
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.header("User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/89.0.4389.82 Safari/537.36 Edg/89.0.774.48");
        if (!TextUtils.isEmpty(User.getInstance().getToken())) {
            requestBuilder.header("token", User.getInstance().getToken());
        }
        // GET requests, non-form bodies and POSTs without a body keep their body and only gain the
        // headers above.
        if (body == null || !request.method().equals("POST") || !(body instanceof FormBody)) {
            return chain.proceed(requestBuilder.build());
        }
        FormBody formBody = (FormBody) body;
        if (formBody.size() == 0) {
            return chain.proceed(requestBuilder.build());
        }
        // Kept for the plain resend at the end, with the headers above but the form as given.
        Request plainRequest = requestBuilder.build();

        // 公共参数
        Map<String, Object> data = new HashMap<>();
        // univUID goes in first, so a form field of the same name overwrites it; repeated form
        // names keep only their last value.
        data.put("univUID", UserSession.getInstance().getUnivUid());
        // 获取post参数
        for (int i = 0; i < formBody.size(); i++) {
            data.put(formBody.name(i), formBody.value(i));
        }
        String jsonData = new Gson().toJson(data);

        // 密钥生成
        long serTmp = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).getTimeInMillis() / 1000 + AppPrefs.getTimeOffset();
        // A fresh key and IV are made for each request and kept in locals, because the response is
        // decrypted with the same pair.
        String encryptKey = Md5Utils.randomString(16);
        String encryptIV = Md5Utils.randomString(16);

        // serTmp is epoch seconds plus the stored offset, and the time zone does not change
        // getTimeInMillis. For example, 5,250 ms and an offset of 2 give 7, so the text becomes
        // iv|key|7 with the two 16-character random strings.
        String privateKeyStr = String.format(Locale.CHINA, "%s|%s|%d", encryptIV, encryptKey, serTmp); // iv|key|当前时间戳
        // An exception from either cipher skips the rest of this block, so the request goes out
        // with its original form and without the key and encrypted headers.
        try {
            // Data加密
            String encryData = AesCipher.encrypt(jsonData, encryptIV, encryptKey);
            // key加密
            String encryKey = RsaUtils.encrypt(privateKeyStr,
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA371l6FyjcUuWBNfScKuJtBnBKLAk+bqvWaAyO5+LDk5WCTSo1y1eDc9spylETl45W86KHMFGHuQheex9NG4MkMuac0THW4pLFr+xl+3lDv1JCJNYGcu2IZefKR3P74D5x3fWqRtxIgMAjWKvzh+T4/FX4uiJg59ZjM994w7VHo3DxN13bCOAyHVMF0HWK9DOiKhOa5k88fwaMXTBbgOGq8Xyuisr5Ami3ZK/A5d0YJUU5OVSWsgJttUSXQMgSW5qZjVh0oa17rzF50wi+6cZU2s96X7gy3680lR1m7ANxHt5chV+PpT4PnhQZh4GnxanglcIVquKU7yQLqS/xEPuqwIDAQAB");

            FormBody.Builder bodyNew = new FormBody.Builder();
            bodyNew.add("data", encryData);

            requestBuilder.header("key", encryKey);
            requestBuilder.header("encrypted", "1");
            requestBuilder.post(bodyNew.build());
        } catch (Exception e) {
            System.out.println("加密失败");
            e.printStackTrace();
        }
        Response response = chain.proceed(requestBuilder.build());
        // 开始解密
        ResponseBody responseBody = response.body();
        String decodeX = null;
        try {
            // Once string() has read the body it cannot be read again, so any failure past that
            // point ends in closing the response and resending.
            if (response.isSuccessful() && responseBody != null && "1".equals(response.header("encrypted"))) {
                // 解密操作
                decodeX = responseBody.string();
                Base64Utils.decodeBase64(decodeX);
                response.header("sign");
                // Decrypts with this request's IV and key; the text becomes an application/json
                // body on an otherwise identical response.
                String text = AesCipher.decrypt(decodeX, encryptIV, encryptKey);
                Response.Builder newResponse = response.newBuilder();
                newResponse.body(
                        ResponseBody.create(
                                text,
                                MediaType.get("application/json")));
                return newResponse.build();
            }
        } catch (Exception e) {
            // decodeX is still null here when the failure came before the body was read.
            App.eventBus().post(new HttpEncryptError(request.url()+e.getMessage(), decodeX));
            System.out.println("解密失败:" + decodeX);
            e.printStackTrace();
        }
        // 未解密的响应关闭后以明文重新请求
        response.close();
        // Reached for an unsuccessful response, one not marked encrypted, or one that failed to
        // decrypt, so each of these cases sends the request a second time.
        return chain.proceed(plainRequest);
    }
}
