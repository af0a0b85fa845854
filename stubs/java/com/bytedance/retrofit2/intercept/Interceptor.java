/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): an application interceptor.
 * Interceptors run in a chain; the last link sends the request through the Client.
 */
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;

public interface Interceptor {
    SsResponse<?> intercept(Chain chain) throws Exception;

    interface Chain {
        Request request();

        SsResponse<?> proceed(Request request) throws Exception;
    }
}
