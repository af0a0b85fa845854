/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): one prepared request of a
 * service method; run it with execute() or enqueue().
 */
package com.bytedance.retrofit2;

public interface Call<T> {
    SsResponse<T> execute() throws Exception;

    void enqueue(Callback<T> callback);

    void cancel();
}
