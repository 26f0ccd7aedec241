package net;

import api.ApiRequest;

/**
 * Pairs the API request with the Call inherited from CallSource.
 */
public interface ApiRequestSource extends CallSource {

    /**
     * 获取对应的请求
     * @return ApiRequest
     */
    ApiRequest<?> getRequest();
}
