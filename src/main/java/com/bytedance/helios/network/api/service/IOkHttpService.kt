package com.bytedance.helios.network.api.service

import com.bytedance.helios.api.consumer.OriginalInvokeContext

/**
 * The OkHttp client: also names the call an intercepted request belongs to.
 */
interface IOkHttpService : INetworkClientService {
    fun getOkHttpCall(invokeContext: OriginalInvokeContext): Any?
}
