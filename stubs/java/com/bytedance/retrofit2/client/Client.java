/*
 * Stand-in for TTNet's Retrofit fork (not served by any registry): the transport that executes
 * one Request and returns the raw Response (TTNet's is com.bytedance.ttnet.retrofit.SsRetrofitClient).
 */
package com.bytedance.retrofit2.client;

import java.io.IOException;

public interface Client {
    Response execute(Request request) throws IOException;

    interface Provider {
        Client get();
    }
}
