package com.bytedance.privacy.sandbox

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.bytedance.lynx.hybrid.webkit.WebViewClientExt
import com.bytedance.helios.api.consumer.BaseEvent
import com.bytedance.helios.api.consumer.OriginalInvokeContext
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.service.INetworkClientService
import com.bytedance.helios.network.pipeline.EventHandlerManager
import com.bytedance.helios.network.ttnet.TTNetService
import com.bytedance.lvpro.ttp.config.SandboxHardBlockConfig
import com.bytedance.lvpro.ttp.settings.SettingsManager
import com.bytedance.privacy.basics.DispatchModel
import com.bytedance.privacy.basics.DomainModel
import com.bytedance.privacy.basics.IReportInject
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.sandbox.api.active.IHardBlockObserver
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.Retrofit
import com.bytedance.ttnet.retrofit.SsRetrofitClient
import com.jalnemex.core.init.TTKNativeNetworkManager
import okhttp3.mockwebserver.MockWebServer
import java.io.IOException
import com.bytedance.privacy.sandbox.api.active.INetworkBlockObserver
import com.bytedance.privacy.sandbox.api.config.SandboxBlockConfig
import com.bytedance.privacy.sandbox.channel.network.NetworkManager
import com.bytedance.privacy.sandbox.api.channel.network.NetworkModel
import com.bytedance.privacy.sandbox.api.channel.webrouter.WebRouterModel
import com.bytedance.privacy.sandbox.api.config.SandboxModel
import com.bytedance.privacy.sandbox.api.report.EventSampleRateModel
import com.bytedance.privacy.sandbox.api.report.EventSceneEnum
import com.bytedance.privacy.sandbox.utils.SandboxExecutorService
import com.bytedance.tpsw.core.SDKCallManager
import com.bytedance.tpsw.core.SDKCallRequest
import com.bytedance.ttnet.tnc.TNCManager
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.config.AgConfig
import com.jalnemex.core.config.BootConfig
import com.jalnemex.core.config.NetConfig
import com.jalnemex.core.init.HardBlockConfig
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ttp.orbu.sdk.Channel
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * Sandbox SDK jobs (and the native network guard over TTNet) on the state the start leaves: the sandbox activated the request
 * sandbox SDK (US region); the app's settings and TNC then make dispatch US TTP, and the sandbox
 * weighs the hard-block config for the network channel that the network monitor feeds.
 */
@RunWith(RobolectricTestRunner::class)
class SandboxSdkTest {
    private val events: MutableList<Pair<String, HashMap<String, Any?>?>> = Collections.synchronizedList(mutableListOf())

    /** A request the network monitor saw (id 400101: OkHttp) before the call. */
    private fun request(url: String, dfid: String?, drops: MutableList<Int>) = NetworkApiEvent(
        BaseEvent().apply {
            invokeContext = OriginalInvokeContext(
                400101, "before", "okhttp3/RealCall", "execute", null, null, "okhttp3.Response", null,
                false, null, "", "", mutableSetOf()
            )
        },
        object : INetworkClientService by TTNetService {
            override fun dropRequest(event: NetworkApiEvent, code: Int, msg: String) { drops += code }
        }
    ).apply {
        this.url = url
        method = "GET"
        headers = dfid?.let { mapOf("x-tt-dataflow-id" to listOf(it)) } ?: emptyMap()
    }

    interface PingApi {
        @GET("/ping")
        fun ping(): Call<String>
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return condition()
    }

    @Test
    fun activatesAndGuardsTheNetworkChannel() {
        // The start's SandboxSdkInit activated the request sandbox SDK for the US store region.
        assertTrue(SandboxManager.isInitialized())
        assertTrue(waitFor { SandboxManager.isActivated() })
        assertEquals("ENABLE", TTKOrbu.getCurOrbuState())
        val appReport = SandboxManager.config!!.report
        SandboxManager.config!!.report = IReportInject { name, map -> events += name to map; appReport.onEvent(name, map) }
        try {
            guardsTheChannels()
        } finally {
            SandboxManager.config!!.report = appReport
        }
    }

    private fun guardsTheChannels() {
        val blockedUrls = Collections.synchronizedList(mutableListOf<String>())
        val hardBlockUpdates = AtomicInteger()
        SandboxManager.addHardBlockObserver(object : IHardBlockObserver {
            override fun onConfigUpdate(config: SandboxBlockConfig?) { hardBlockUpdates.incrementAndGet() }
        })
        SandboxManager.addNetworkBlockObserver(object : INetworkBlockObserver {
            override fun onNetworkRequestBlock(urlNoQuery: String, networkType: String) { blockedUrls += urlNoQuery }
        })
        // The app's settings arrive: dispatch domains that TNC moves to a "-ttp." host, this machine
        // as the app's domain, a boot AG config and the web-router monitor, and NETWORK and SDK
        // hard-blocked for every rule group, where only verdict 0 or dataflow id 4096 pass.
        val gson = Gson()
        val dispatchModel = DispatchModel(
            domainSymbols = listOf("-ttp."),
            dispatchDomains = listOf("https://dispatch.example.com/"),
            interceptEnableConfig = DispatchModel.InterceptEnableConfig(dynamicEnable = DispatchModel.EnableConfig(true, true))
        )
        val domainModel = DomainModel(dynamicDomainConfig = DomainModel.DomainConfig(defaultDomains = listOf("localhost")))
        val model = SandboxModel(
            sampleRate = EventSampleRateModel(default = 100, pnsInterceptSampleRate = 100),
            webRouterModel = WebRouterModel(enableWebRouterMonitor = true),
            networkModel = NetworkModel(
                enableCheckAgEscape = true,
                bootConfig = BootConfig(AgConfig(NetConfig(listOf("localhost"), emptyList(), "671088895")))
            )
        )
        val hardBlock = SandboxHardBlockConfig(
            hardBlockConfig = HardBlockConfig(listOf(Channel.NETWORK.name, Channel.SDK.name), listOf(0), listOf("4096"), listOf("*"), null)
        )
        SettingsManager.setSettingsFromCpp(
            JSONObject()
                .put("cc_app_dispatch_config", JSONObject(gson.toJson(dispatchModel)))
                .put("cc_app_domain_config", JSONObject(gson.toJson(domainModel)))
                .put("cc_sandbox_sdk_config", JSONObject(gson.toJson(model)))
                .put("common_settings", JSONObject().put("sandbox_block_config", gson.toJson(hardBlock)))
                .toString()
        )
        TNCManager.getInstance().onConfigReceived(
            """{"data":{"ttnet_dispatch_actions":[{"param":{"strategy_info":{"dispatch.example.com":"dispatch-ttp.example.com"}}}]}}""",
            "etag-1"
        )
        DispatchManager.onServerConfigUpdated()
        assertTrue(waitFor { DispatchManager.isUSTTP() })
        // US TTP region and dispatch and activated, but the boot config was taken at the start's
        // activation (the app's default, no AG hosts), so the hard-block config stays off.
        assertTrue(waitFor { hardBlockUpdates.get() >= 1 })
        assertFalse(NetworkManager.hasBootAgConfig())
        assertFalse(SandboxManager.isChannelNeedHardBlock(Channel.NETWORK))

        // With the hard-block config off, the network channel and the SDK channel let an
        // untagged request and an untagged third-party SDK call through.
        val drops = mutableListOf<Int>()
        EventHandlerManager.handleEventStage(1, request("https://localhost/api/upload?id=2", null, drops))
        assertEquals(emptyList<Int>(), drops)
        assertEquals(0, SDKCallManager.newCall(SDKCallRequest("com.example.ads", "loadAd", mapOf("slot" to "a1"))).execute()!!.code)
        assertEquals(emptyList<String>(), blockedUrls.toList())
        // With the native network guard loaded, TTNet requests are left to it: one the sandbox blocks
        // (untagged, with the network channel hard-blocked) is dropped unsent, and the guard's
        // verdict reaches the network monitor.
        assertTrue(TTKNativeNetworkManager.isSoLoaded())
        TTKOrbu.setHardBlockConfig(HardBlockConfig(listOf(Channel.NETWORK.name), listOf(0), listOf("4096"), listOf("*"), null))
        MockWebServer().use { server ->
            // A TTNet client that no Helios hook sees (as the host's native-side requests).
            val ping = Retrofit.Builder().setEndpoint(server.url("/").toString()).client { SsRetrofitClient() }.build()
                .create(PingApi::class.java).ping()
            assertThrows(IOException::class.java) { ping.execute() }
            assertEquals(0, server.requestCount)
            assertTrue(waitFor { blockedUrls.contains(server.url("/ping").toString()) })
        }
        TTKOrbu.setHardBlockConfig(null)
        // The SDK's decisions are reported through the combined reporter.
        assertTrue(events.any { it.first == "pns_sandbox_intercept" })

        // With WebView interception started, a WebView's first jump to a third party's page is
        // recorded with the native pages that led there; the event itself is sampled at the rate the
        // sandbox read at the start (the app's default, 0), so only the monitor's record shows it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewClientExt().onPageStarted(WebView(activity), "https://www.third-party.test/landing?x=1", null)
        val jump = ShadowLog.getLogsForTag("Sandbox_LOG-WebRouterMonitor").map { it.msg }.single { it.startsWith("reportWebRouterRecord") }
        assertTrue(jump.contains("current_url=https://www.third-party.test/landing,"))
        assertTrue(jump.contains("current_native_page=${activity.javaClass.name},"))
        assertFalse(events.any { it.second?.get("ttp_sandbox_event_scene") == EventSceneEnum.WEB_ROUTER_MONITOR })

        // A background action that fails does not stop the sandbox's later ones.
        SandboxExecutorService.execute { throw IllegalStateException("failed action") }
        val ran = AtomicInteger()
        SandboxExecutorService.execute { ran.incrementAndGet() }
        assertTrue(waitFor { ran.get() == 1 })
    }
}
