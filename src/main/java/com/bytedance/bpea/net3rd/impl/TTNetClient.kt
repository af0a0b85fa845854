/*
 * Client provider chosen when isUseOkHttp is false; each get call returns a new SsRetrofitClient.
 */
package com.bytedance.bpea.net3rd.impl

import com.bytedance.retrofit2.client.Client
import com.bytedance.ttnet.retrofit.SsRetrofitClient

/**
 * 替换TTNet的[SsRetrofitClient]的代理类
 */
internal class TTNetClient : Client.Provider {
    override fun get(): Client {
        return SsRetrofitClient()
    }
}
