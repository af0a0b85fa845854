package com.bytedance.helios.network.api.event

import com.bytedance.helios.network.api.constant.Constant
import com.bytedance.helios.statichook.config.ApiHookDef

/**
 * Dictionary entries, in the shape of the static-hook dictionary, of the network points that no
 * static hook names: the clients' intercept points (called by their interceptors and connection
 * wrappers) and the content points. The resource name is the client type reported as event_type.
 */
object NetworkVirtualApiConfig {
    private const val NETWORK_INVOKER = "6399108190750172076"

    private val configs: Map<Int, ApiHookDef> = listOf(
        def(Constant.ID_URLCONNECTION_ON_CONNECT, "java.net.HttpURLConnection.connect", Constant.URLCONNECTION, Constant.INVOKE_TYPE_AROUND),
        def(Constant.ID_OKHTTP_INTERCEPT, "okhttp3.Interceptor.intercept", Constant.OKHTTP, Constant.INVOKE_TYPE_AROUND),
        def(Constant.ID_TTNET_INTERCEPT, "com.bytedance.retrofit2.intercept.Interceptor.intercept", Constant.TTNET, Constant.INVOKE_TYPE_AROUND),
        def(Constant.ID_APPLOG_PUT_COMMON_PARAMS, "applog.putCommonParams", Constant.NETWORK, Constant.INVOKE_TYPE_AFTER),
        def(Constant.ID_APPLOG_ON_BEFORE_SEND_LOG, "applog.onBeforeSendLog", Constant.NETWORK, Constant.INVOKE_TYPE_AFTER),
        def(Constant.ID_APM_LOG_SEND, "apm.logSend", Constant.NETWORK, Constant.INVOKE_TYPE_AFTER),
        def(Constant.ID_APM_SERIALIZE, "apm.serialize", Constant.NETWORK, Constant.INVOKE_TYPE_AFTER),
    ).associateBy { it.id }

    private fun def(id: Int, api: String, resourceName: String, invokeType: String) =
        ApiHookDef(id, api, Constant.NETWORK, resourceName, arrayOf(), 0, arrayOf(Constant.NETWORK), arrayOf(NETWORK_INVOKER), invokeType)

    @JvmStatic
    fun getVirtualApiConfig(id: Int): ApiHookDef? = configs[id]
}
