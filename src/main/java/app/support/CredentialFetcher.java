package app.support;

import org.json.JSONObject;

import p9.g_2;

public class CredentialFetcher extends p9.a_2 {
    public CredentialFetcher() {
    }

    @Override
    public g_2 c() throws q9.b_2 {
        try {

            // Any failure here, including a missing JSON field, is rethrown as the same q9.b_2
            // message.
            String resultJson = ApiUtils.executeSync(fe.h_2.u("https://api.service.example/user/getCredential").n());
            JSONObject result = new JSONObject(resultJson);

            int code = result.getInt("code");
            // A nonzero code means refusal; the data object is not read.
            if (code != 0) {
                throw new q9.b_2("获取权限失败");
            }
            JSONObject data = result.getJSONObject("data");
            JSONObject credentials = data.getJSONObject("credentials");
            String tmpSecretId = credentials.getString("tmpSecretId");
            String tmpSecretKey = credentials.getString("tmpSecretKey");
            String sessionToken = credentials.getString("sessionToken");
            // The times are read from data, beside credentials, not from inside it.
            long startTime = data.getLong("startTime");
            long expiredTime = data.getLong("expiredTime");
            return new p9.m_2(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);

        } catch (Exception e) {
            e.printStackTrace();
            throw new q9.b_2("获取权限失败");
        }

    }
}
