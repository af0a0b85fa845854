/*
 * Rewrites each outgoing request's host using the strategy_info mapping from the TNC config, then
 * forwards the request down the chain.
 */
package com.bytedance.privacy.debug

import android.net.Uri
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.intercept.Interceptor
import org.json.JSONObject

/**
 * 根据 TNC 配置中的 strategy_info 替换请求的 host
 */
class ForceUseBootInterceptor : Interceptor {
    companion object {
        const val TAG = "AppLaunch-NetInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        val originalRequest = chain.request()

        val builder = originalRequest.newBuilder()

        // Any failure is swallowed, such as a null config making JSONObject("") throw, and the
        // request then proceeds unchanged.
        runCatching {

            // get tnc config
            val tncConfig = JSONObject(ComplianceDebugTool.getTncConfig() ?: "")
            val strategyInfo = tncConfig.optJSONObject("data")
                ?.optJSONArray("ttnet_dispatch_actions")
                ?.optJSONObject(0)
                ?.optJSONObject("param")
                ?.optJSONObject("strategy_info")

            val originalUrl = originalRequest.url

            val host = Uri.parse(originalUrl).host
            if (host != null) {
                val target = strategyInfo?.optString(host)
                if (!target.isNullOrEmpty()) {
                    // do replace
                    val hostStart = originalUrl.indexOf(host, originalUrl.indexOf("://") + 3)
                    val newUrl = originalUrl.replaceRange(hostStart, hostStart + host.length, target)

                    println("${TAG}${TAG} replace host $host to $target")

                    builder.url(newUrl)
                }
            }
        }
        // The builder starts as a copy of the original request, so hosts with no mapping are sent
        // as before.
        return chain.proceed(builder.build())
    }
}
