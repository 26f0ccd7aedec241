/*
 * Supplies temporary session credentials to the cloud SDK's lifecycle provider.
 * fetchNewCredentials POSTs an empty form to the credential endpoint synchronously, parses the
 * JSON reply and turns its data block into a SessionQCloudCredentials.
 */
package app.support;

import org.json.JSONObject;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import rxhttp.RxHttp;

public class CredentialFetcher extends BasicLifecycleCredentialProvider {
    public CredentialFetcher() {
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        try {

            // Any failure here, including a missing JSON field, is rethrown as the same QCloudClientException
            // message.
            String resultJson = ApiUtils.executeSync(RxHttp.postForm("https://api.service.example/user/getCredential").buildRequest());
            JSONObject result = new JSONObject(resultJson);

            // A reply such as {"code":1,...} stops here, and only code 0 goes on to read the data
            // block.
            int code = result.getInt("code");
            if (code != 0) {
                throw new QCloudClientException("获取权限失败");
            }
            JSONObject data = result.getJSONObject("data");
            JSONObject credentials = data.getJSONObject("credentials");
            String tmpSecretId = credentials.getString("tmpSecretId");
            String tmpSecretKey = credentials.getString("tmpSecretKey");
            String sessionToken = credentials.getString("sessionToken");
            // The start and expiry times are read from data itself, next to credentials rather
            // than inside it, and are passed on unchanged.
            long startTime = data.getLong("startTime");
            long expiredTime = data.getLong("expiredTime");
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);

        } catch (Exception e) {
            // The stack trace is the only record of the cause, since the thrown exception carries
            // just the fixed message.
            e.printStackTrace();
            throw new QCloudClientException("获取权限失败");
        }

    }
}
