/*
 * Extends CallSource with a method that also returns the matching RxHttp request.
 */
package net;

import rxhttp.RxHttp;

public interface ApiRequestSource extends CallSource {

    /**
     * 获取对应的请求
     * @return RxHttp
     */
    RxHttp getRequest();
}
