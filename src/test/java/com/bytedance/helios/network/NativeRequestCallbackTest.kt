package com.bytedance.helios.network

import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.lvpro.ttp.settings.SettingsManager
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * TTNet's native request callback: a hybrid request tagged with its channel query is sent
 * on without that query once the network component has hooked the callback; the architecture
 * experiment the app receives turns the old architecture's control off, the new one runs.
 */
@RunWith(RobolectricTestRunner::class)
class NativeRequestCallbackTest {

    @Test
    fun hybridChannelQueryIsRemovedFromTheRequest() {
        SettingsManager.setSettingsFromCpp("""{"pns_network_arch_experiment": {"val": {"old_arch_control": false}}}""")
        val settings = Gson().fromJson(
            """{"enabled":true,"network_config":{"enabled":true,"native_interceptor_config":{"enabled":true}}}""",
            SettingsModel::class.java
        )
        NetworkComponent.init(
            AppInfo(RuntimeEnvironment.getApplication(), 1180, 100L, "1.0.0", "test", false, false),
            CommonProxy({ "iid" }, { "did" }, { "uid" }, { "US" }, { "US" }, { "test" },
                getSparkEvent = { mapOf("hybrid_channel" to "spark", "origin_url" to "https://m.example.org/page") })
        ) { settings }

        val result = NativeRequestInterceptor.getRequestInterceptorCallbacks().last().onRequestInterceptorCallback(
            "https://api.example.org/feed?a=1&sss-network-channel=c1",
            mutableMapOf("user-agent" to "test"),
            listOf("api.example.org", "api.example.org")
        )

        assertEquals(NativeRequestInterceptor.RequestModified.BOTH_MODIFIED, result.requestModified)
        assertEquals("https://api.example.org/feed?a=1", result.newUrl)
        // the rest of the query goes on as sent, encoded characters and all
        val encoded = NativeRequestInterceptor.getRequestInterceptorCallbacks().last().onRequestInterceptorCallback(
            "https://api.example.org/feed?q=a%2Bb%26c%3Dd&sss-network-channel=c1",
            mutableMapOf("user-agent" to "test"),
            listOf("api.example.org", "api.example.org")
        )
        assertEquals("https://api.example.org/feed?q=a%2Bb%26c%3Dd", encoded.newUrl)
        val arch = ShadowLog.getLogsForTag("Helios:Network-TTNet").map { it.msg }
        assertTrue(arch.toString(), arch.any { it.startsWith("NativeNetworkEvent") } && "run old control" !in arch)
    }
}
