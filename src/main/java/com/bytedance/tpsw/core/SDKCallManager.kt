package com.bytedance.tpsw.core

import com.bytedance.tpsw.core.internal.Call
import com.bytedance.tpsw.core.internal.SDKCallClient
import com.bytedance.tpsw.core.internal.TraceInterceptor

/**
 * Holds the client that wrapped third-party SDK calls go through. The default client only traces;
 * a host replaces it with [newClient] to add its checkers.
 */
object SDKCallManager {

    @Volatile
    private var client: SDKCallClient = getDefaultClientBuilder().build()

    @JvmStatic
    fun getDefaultClientBuilder(): SDKCallClient.Builder {
        return SDKCallClient.Builder().addInterceptor(TraceInterceptor())
    }

    @JvmStatic
    fun newClient(client: SDKCallClient) {
        this.client = client
    }

    @JvmStatic
    fun newCall(request: SDKCallRequest): Call {
        return client.newCall(request)
    }
}
