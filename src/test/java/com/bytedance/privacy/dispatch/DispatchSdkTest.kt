/*
 * Drives the dispatch SDK inside a Robolectric app. A shared start step sets up the region manager
 * and the dispatch manager with a provider that reports "US", then points the dispatch config's
 * reporter and dialog at this test instance's lists. The tests send real requests through TTNet
 * Retrofit services to a local MockWebServer and check the headers, query parameters, drops,
 * dialogs and reported events that come out. The managers keep process-wide state, so later tests
 * depend on earlier ones. The boot checks need the USTTP decision not yet made, and the drop and
 * escape tests need it made.
 */
package com.bytedance.privacy.dispatch

import android.util.Log
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException
import com.bytedance.helios.api.consumer.BaseEvent
import com.bytedance.helios.api.consumer.OriginalInvokeContext
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.service.INetworkClientService
import com.bytedance.helios.network.pipeline.EventHandlerManager
import com.bytedance.helios.network.ttnet.TTNetService
import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.privacy.basics.DispatchModel
import com.bytedance.privacy.basics.DomainModel
import com.bytedance.privacy.basics.ILogInject
import com.bytedance.privacy.basics.IReportInject
import com.bytedance.privacy.basics.ISlardarInject
import com.bytedance.privacy.dispatch.api.config.DispatchConfig
import com.bytedance.privacy.dispatch.api.config.IDialog
import com.bytedance.privacy.dispatch.api.report.EventSceneEnum
import com.bytedance.privacy.dispatch.api.settings.DispatchSettingsModel
import com.bytedance.privacy.dispatch.api.settings.EscapeTrafficItem
import com.bytedance.privacy.dispatch.api.settings.EscapeTrafficUpstreamModel
import com.bytedance.privacy.dispatch.api.state.DispatchStateEnum
import com.bytedance.privacy.dispatch.api.state.IDispatchStateObserver
import com.bytedance.privacy.region.RegionManager
import com.bytedance.privacy.region.api.IRegionProvider
import com.bytedance.privacy.region.api.RegionConfig
import com.bytedance.privacy.sandbox.channel.network.NetworkManager
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.http.GET
import com.bytedance.ttnet.TTNetInit
import com.bytedance.ttnet.retrofit.SsRetrofitClient
import com.bytedance.ttnet.tnc.TNCManager
import com.bytedance.ttnet.utils.RetrofitUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Dispatch SDK jobs on the state the app's start leaves. The SDK is a process-wide object, so the
 * jobs run in order: boot tagging before the dispatch decision ends the boot phase.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DispatchSdkTest {
    /**
     * Synchronized because report callbacks can come from the decision's background thread and
     * from network threads while the test thread reads the list.
     */
    private val events: MutableList<HashMap<String, Any?>> = Collections.synchronizedList(mutableListOf())
    /**
     * Collects the query-less URLs that the SDK asked to show a reminder dialog for; each test
     * instance starts with an empty list.
     */
    private val dialogs = mutableListOf<String>()

    /**
     * feed is the plain path used for the tagging, drop and escape checks; accountInfo is the path
     * whose requests get the subdivision query parameter.
     */
    interface Api {
        @GET("/api/feed")
        fun feed(): Call<String>

        @GET("/passport/account/info/")
        fun accountInfo(): Call<String>
    }

    private val log = object : ILogInject {
        override fun d(tag: String, msg: String) { Log.d(tag, msg) }
        override fun i(tag: String, msg: String) { Log.i(tag, msg) }
        override fun e(tag: String, msg: String) { Log.e(tag, msg) }
        override fun e(tag: String, msg: String, throwable: Throwable) { Log.e(tag, msg, throwable) }
    }

    /** Dispatch domains end on a "-ttp." host once TNC moves them there; the local server's host is the app's dynamic domain. */
    private val dispatchModel = DispatchModel(
        domainSymbols = listOf("-ttp."),
        dispatchDomains = listOf("https://dispatch.example.com/"),
        interceptEnableConfig = DispatchModel.InterceptEnableConfig(
            dynamicEnable = DispatchModel.EnableConfig(nonOutBuildEnable = true, outBuildEnable = true)
        )
    )
    private val domainModel = DomainModel(dynamicDomainConfig = DomainModel.DomainConfig(defaultDomains = listOf("localhost")))

    @Before
    fun start() {
        // What the start does (attachBaseContext, then DispatchSdkInit.init); a no-op once it ran.
        val app = RuntimeEnvironment.getApplication()
        RegionManager.preInitInAttachBaseContext(app)
        DispatchManager.preInitInAttachBaseContext(app)
        // The provider gives empty carrier and MCC/MNC values and "US" for both the system and app
        // region, so the local region resolves to the US.
        RegionManager.initRegion(
            RegionConfig.Builder().setAppId(1).setChannel("test").setOutBuild(false)
                .setReportInject(IReportInject { _, _ -> }).setLogInject(log)
                .setRegionProvider(object : IRegionProvider {
                    override fun getCarrierRegion() = ""
                    override fun getMccMnc() = ""
                    override fun getSysRegion() = "US"
                    override fun getAppRegion() = "US"
                })
                .build()
        )
        val slardar = object : ISlardarInject {
            override fun reportException(t: Throwable?, message: String?, isCore: Boolean) {}
            override fun reportException(t: Throwable?, message: String?, isCore: Boolean, data: MutableMap<String, String>?, logType: String?) {}
        }
        // escape.example.org is the host that f_ expects the SDK to name when a TTP response
        // points at it.
        val escapeModel = EscapeTrafficUpstreamModel(true, 100, listOf(EscapeTrafficItem(host = "escape.example.org")))
        // Each supplier returns the same model object on every call, so the settings stay fixed
        // for the whole run.
        val settings = DispatchSettingsModel({ dispatchModel }, { domainModel }, { escapeModel })
        DispatchManager.initDispatch(
            DispatchConfig.Builder().setAppId(1).setChannel("test").setOutBuild(false)
                .setROWOriginalFinalHostEquals(false).setReportInject(IReportInject { _, map -> events += map!! })
                .setLogInject(log).setSlardarInject(slardar).setDispatchSettingsModel(settings).build()
        )
        // initDispatch only acts once per process, so its config still holds the first instance's
        // lambdas; JUnit makes a new instance per test, and reassigning here sends reports and
        // dialogs to this instance's fresh lists.
        DispatchManager.config!!.apply {
            report = IReportInject { _, map -> events += map!! }
            dialog = object : IDialog {
                override fun showRemindDialog(isTTPReq: Boolean, urlNoQuery: String) { dialogs += urlNoQuery }
            }
            dispatchSettingsModel = settings
        }
    }

    /**
     * Builds a TTNet service rooted at the server's URL and runs the call synchronously; the
     * enqueued body "\"ok\"" is a JSON string.
     */
    private fun feed(server: MockWebServer) =
        RetrofitUtils.createSsService(server.url("/").toString(), Api::class.java).feed().execute()

    @Test
    fun a_initialises() {
        assertTrue(DispatchManager.isInitialized())
        // No dispatch decision has run yet, so the app is not US TTP and the boot phase is still
        // open.
        assertFalse(DispatchManager.isUSTTP())
        assertTrue(DispatchManager.isBootState())
    }

    @Test
    fun b_addsTheStoredSubdivisionToAccountInfoRequests() {
        // The host stores the user's subdivision before the app's requests go out.
        AppContext.subdivisionId = "US-CA"
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("\"ok\""))
            RetrofitUtils.createSsService(server.url("/").toString(), Api::class.java).accountInfo().execute()
            // takeRequest blocks until the server has recorded the call; the SDK must have added
            // the stored id as cc_subdivision_id.
            assertEquals("US-CA", server.takeRequest().requestUrl!!.queryParameter("cc_subdivision_id"))
        }
    }

    @Test
    fun b_tagsBootRequests() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("\"ok\""))
            feed(server)
            val sent = server.takeRequest()
            // The init-region header must equal whatever region config the dispatch manager
            // reports, whatever its value.
            assertEquals(DispatchManager.getRegionConfig(), sent.getHeader("x-tt-app-init-region"))
            assertEquals("1", sent.getHeader("get-svc"))
            // The service's requests pass Helios, whose handlers add the common params.
            assertEquals("0", sent.getHeader("is-dispatch-us-ttp"))
        }
    }

    @Test
    fun c_decidesUsttpFromTheDispatchDomains() {
        // Counted down once, by the DISPATCH_STATE report, which comes only after the observers
        // have been told.
        val reported = CountDownLatch(1)
        // Holds pairs of (current, last) state as the observer receives them.
        val states = mutableListOf<Pair<DispatchStateEnum, DispatchStateEnum>>()
        DispatchManager.addDispatchStateObserver(object : IDispatchStateObserver {
            override fun onStateChanged(currentDispatchState: DispatchStateEnum, lastDispatchState: DispatchStateEnum) {
                states += currentDispatchState to lastDispatchState
            }
        })
        // The decision runs off the main thread and reports after it has told the observers.
        DispatchManager.config!!.report = IReportInject { _, map ->
            if (map!!["ttp_dispatch_event_scene"] == EventSceneEnum.DISPATCH_STATE) reported.countDown()
        }
        // The TNC config moves the dispatch domain to a TTP host; TTNet's start and the config
        // update are the two triggers of the decision.
        TNCManager.getInstance().onConfigReceived(
            """{"data":{"ttnet_dispatch_actions":[{"param":{"strategy_info":{"dispatch.example.com":"dispatch-ttp.example.com"}}}]}}""",
            "etag-1"
        )
        val app = RuntimeEnvironment.getApplication()
        TTNetInit.tryInitTTNet(app, app, null, null, null, false, true)
        // This is the second trigger; the decision may run once per trigger.
        DispatchManager.onServerConfigUpdated()

        assertTrue(reported.await(10, TimeUnit.SECONDS))
        // Both triggers fire, but the list must hold exactly one transition, ROW to USTTP.
        assertEquals(listOf(DispatchStateEnum.USTTP to DispatchStateEnum.ROW), states)
        assertTrue(DispatchManager.isUSTTP())
        assertFalse(DispatchManager.isBootState())
        // The etag passed to onConfigReceived is kept as the current TNC etag.
        assertEquals("etag-1", DispatchManager.getCurrentTncEtag())
    }

    @Test
    fun d_dropsNonTtpTTNetRequests() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("\"ok\""))
            // A TTNet client that no Helios hook sees: only TTNet's native callbacks guard it.
            val api = Retrofit.Builder().setEndpoint(server.url("/").toString()).client { SsRetrofitClient() }.build().create(Api::class.java)
            // runCatching captures the failure so its type can be checked instead of failing the
            // test.
            val dropped = runCatching { api.feed().execute() }.exceptionOrNull()
            assertTrue(dropped is CronetIOException)
            // A request count of 0 shows the request was stopped before it was sent.
            assertEquals(0, server.requestCount)
            // The dialog gets the URL without its query, and only this request has added one.
            assertEquals(listOf("http://localhost/api/feed"), dialogs)
            assertTrue(events.any { it["ttp_dispatch_event_scene"] == EventSceneEnum.TTNET_NATIVE_REQUEST_INTERCEPT })
        }
    }

    /** A request the network monitor saw (id 400101: OkHttp), as its pipeline hands it to the handlers. */
    private fun monitoredRequest(url: String, drops: MutableList<Int>) = NetworkApiEvent(
        BaseEvent().apply {
            invokeContext = OriginalInvokeContext(
                400101, "before", "okhttp3/RealCall", "execute", null, null, "okhttp3.Response", null,
                false, null, "", "", mutableSetOf()
            )
        },
        object : INetworkClientService by TTNetService {
            // Records the drop code instead of dropping; all other client calls go to
            // TTNetService.
            override fun dropRequest(event: NetworkApiEvent, code: Int, msg: String) { drops += code }
        }
    ).apply { this.url = url }

    @Test
    fun e_dropsNonTtpTrafficTheMonitorSees() {
        val drops = mutableListOf<Int>()
        // Stage 2 runs after the monitor's allow list and data rules, before the call.
        EventHandlerManager.handleEventStage(2, monitoredRequest("http://localhost/api/list?page=1", drops))
        // Exactly one drop, with code 546, for the non-TTP localhost URL.
        assertEquals(listOf(546), drops)
        assertTrue(dialogs.contains("http://localhost/api/list"))
        // The start turned the sandbox's network channel on, which reports these drops itself.
        assertTrue(NetworkManager.sandboxNetworkEnable())
        // With the sandbox channel on, the dispatch SDK does not report its own PUMBAA intercept
        // event.
        assertFalse(events.any { it["ttp_dispatch_event_scene"] == EventSceneEnum.PUMBAA_REQUEST_INTERCEPT })

        // A TTP host passes.
        EventHandlerManager.handleEventStage(2, monitoredRequest("http://api-ttp.localhost/api/list", drops))
        // The host contains the "-ttp." symbol, so no second code is added.
        assertEquals(listOf(546), drops)
    }

    @Test
    fun f_reportsTtpResponsesNamingAnEscapeHost() {
        MockWebServer().use { server ->
            // The TTP host that TNC dispatches the request to is this machine's server, as the proxy.
            server.enqueue(MockResponse().setBody("{\"next\":\"https://escape.example.org/upload\"}"))
            // Routes the plain-HTTP request to the mock server as a proxy, so the TTP host that
            // TNC picks resolves to this machine.
            System.setProperty("http.proxyHost", server.hostName)
            System.setProperty("http.proxyPort", server.port.toString())
            try {
                RetrofitUtils.createSsService("http://dispatch.example.com/", Api::class.java).feed().execute()
            } finally {
                // Cleared in finally so later requests in the process are not sent through the
                // proxy.
                System.clearProperty("http.proxyHost")
                System.clearProperty("http.proxyPort")
            }
            val deadline = System.currentTimeMillis() + 10_000
            // The escape report comes asynchronously, so this polls every 50 ms for up to 10 s for
            // an event carrying escape_host.
            while (System.currentTimeMillis() < deadline && events.none { it["escape_host"] != null }) Thread.sleep(50)
            // single fails if there is no escape event or more than one.
            val report = events.single { it["ttp_dispatch_event_scene"] == EventSceneEnum.ESCAPE_TRAFFIC_UPSTREAM_IDENTIFY }
            assertEquals("escape.example.org", report["escape_host"])
            // The reported upstream URL is the TNC-dispatched TTP host over HTTP, without a query.
            assertEquals("http://dispatch-ttp.example.com/api/feed", report["upstream_url_no_query"])
        }
    }
}
