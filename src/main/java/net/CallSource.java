package net;

import okhttp3.Call;

/**
 * Implemented by anything that can hand out its OkHttp Call.
 */
public interface CallSource {

    /**
     * 获取对应的Call
     * @return okhttp3.call
     */
    Call getCall();
}
