/*
 * Each test starts the network component with a settings model, parsed from JSON, that turns
 * network control on, names example.org as a one-party domain and sets the fuse upload sample rate
 * to 1.0. It then passes a client builder to HeliosApiHook.preInvoke before build(). The monitor
 * given to the component sends pns_network events into two blocking queues, which the tests poll
 * with a timeout. The MockWebServer holds one queued "ok" answer, and each test sends it at most
 * one request; the blocked host is answered by the component and never by a server.
 */
package com.bytedance.helios.network

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Streaming
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.ttnet.retrofit.SsRetrofitClient
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Pipe
import okio.blackholeSink
import okio.buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * With the network component started as the network service starts it, a client built
 * through the static hook gets Helios' interceptor: a request to a domain off the allow list is
 * dropped with 410 and reported to the host's monitor, one to the local server goes out tagged,
 * and a download reaches its caller before it has all come, with its body still to be read.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkControlTest {
    /**
     * Category objects of pns_network events, added by the monitor. A blocking queue lets
     * assertDropReported wait up to five seconds for one.
     */
    private val reports = LinkedBlockingQueue<JSONObject>()
    /**
     * Filled from the same events, but only when their logExtra is not null. The OkHttp test reads
     * cookie_fields from it.
     */
    private val reportExtras = LinkedBlockingQueue<JSONObject>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and its own
     * single queued response.
     */
    private val server = MockWebServer()

    interface PingApi {
        @GET("/ping")
        fun ping(): Call<String>

        @GET("/file")
        @Streaming
        fun file(): Call<TypedInput>
    }

    @Before
    fun startNetworkControl() {
        // Only monitorEvent records anything, and only for service pns_network with a non-null
        // category. The other callbacks ignore their input.
        val monitor = object : IEventMonitor {
            override fun monitorStatusAndEvent(serviceName: String, status: Int, category: JSONObject?, metric: JSONObject?, logExtra: JSONObject?) {}
            override fun monitorStatusRate(serviceName: String, status: Int, extraLog: JSONObject?) {}
            override fun monitorEvent(serviceName: String, category: JSONObject?, metric: JSONObject?, logExtra: JSONObject?) {
                if (serviceName == "pns_network" && category != null) {
                    reports.add(category)
                    logExtra?.let { reportExtras.add(it) }
                }
            }
            override fun monitorCommonLog(logType: String, logExtra: JSONObject?) {}
        }
        // Gson fills SettingsModel from this JSON. The sample rate of 1.0 asks for every dropped
        // request to be uploaded, which assertDropReported relies on.
        val settings = Gson().fromJson(
            """{"enabled":true,"network_config":{"enabled":true,
               "shutdown_config":{"native_allow_list_action":"fuse","one_party_domains":["example.org"],"fuse_upload_sample_rate":1.0}}}""",
            SettingsModel::class.java
        )
        // The trailing lambda returns the same settings whenever the component asks for them.
        // CommonProxy supplies fixed ids and routes events to the monitor above.
        NetworkComponent.init(
            AppInfo(RuntimeEnvironment.getApplication(), 1180, 100L, "1.0.0", "test", false, false),
            CommonProxy({ "iid" }, { "did" }, { "uid" }, { "US" }, { "US" }, { "test" }, eventMonitor = monitor)
        ) { settings }
        // Queued before start() so the first request the server receives gets it.
        server.enqueue(MockResponse().setBody("ok"))
        server.start()
    }

    @After
    fun stopServer() {
        // Runs after every test, pass or fail, so the server's port and threads are released.
        server.shutdown()
    }

    /**
     * Waits up to five seconds for the next report; if none came, the !! fails the test with a
     * NullPointerException. The report must name the fuse action and contain the blocked host
     * somewhere in its JSON.
     */
    private fun assertDropReported() {
        val report = reports.poll(5, TimeUnit.SECONDS)!!
        assertEquals("fuse", report.getString("action"))
        assertTrue(report.toString(), report.toString().contains("blocked.example.net"))
    }

    @Test
    fun okHttpRequestOffTheAllowListIsDroppedAndOthersAreTagged() {
        val builder = OkHttpClient.Builder()
        // Calls the hook by hand, with the builder as receiver, as the instrumented build() call
        // would. This must happen before build(), because OkHttpClient copies the builder's
        // interceptor lists when it is built.
        HeliosApiHook().preInvoke(400100, "okhttp3/OkHttpClient\$Builder", "build", builder, arrayOf(),
            "okhttp3.OkHttpClient", ExtraInfo(false, "()Lokhttp3/OkHttpClient;", "test-call-site"))
        val client = builder.build()

        // The blocked host is off the allow list, so a 410 is expected without any network. The
        // Cookie header gives the report two cookie names, sid and lang.
        client.newCall(Request.Builder().url("http://blocked.example.net/collect").header("Cookie", "sid=YWJj; lang=en").build()).execute().use {
            assertEquals(410, it.code)
        }
        client.newCall(Request.Builder().url(server.url("/ping")).build()).execute().use {
            assertEquals("ok", it.body!!.string())
        }
        // The local request is the only one the server saw, and the interceptor tagged it with
        // x-tt-pba-enable set to 1.
        assertEquals(1, server.requestCount)
        assertEquals("1", server.takeRequest().getHeader("x-tt-pba-enable"))
        assertDropReported()
        // each cookie of the dropped request is reported by its own name
        val cookies = JSONArray(reportExtras.poll(5, TimeUnit.SECONDS)!!.getString("cookie_fields"))
        // Only the set of field_name values is compared, so the order of cookies doesn't matter.
        assertEquals(setOf("sid", "lang"), (0 until cookies.length()).map { cookies.getJSONObject(it).getString("field_name") }.toSet())
    }

    /**
     * Builds a fresh Retrofit on an SsRetrofitClient for the given endpoint and sends its builder
     * through the same hook before build(). A new instance per call lets one test point at both
     * the blocked host and the local server.
     */
    private fun api(endpoint: String): PingApi {
        val builder = Retrofit.Builder().setEndpoint(endpoint).client { SsRetrofitClient() }
        HeliosApiHook().preInvoke(400200, "com/bytedance/retrofit2/Retrofit\$Builder", "build", builder, arrayOf(),
            "com.bytedance.retrofit2.Retrofit", ExtraInfo(false, "()Lcom/bytedance/retrofit2/Retrofit;", "test-call-site"))
        return builder.build().create(PingApi::class.java)
    }

    @Test
    fun ttNetRequestOffTheAllowListIsDroppedAndOthersAreTagged() {
        // The blocked endpoint answers 410; the second call reaches the local server and returns
        // its body, "ok".
        assertEquals(410, api("http://blocked.example.net/").ping().execute().code())
        assertEquals("ok", api(server.url("/").toString()).ping().execute().body())
        val sent = server.takeRequest()
        assertEquals("1", sent.getHeader("x-tt-pba-enable"))
        // Besides the tag, TTNet requests are expected to carry x-metasec-event-source set to
        // native.
        assertEquals("native", sent.getHeader("x-metasec-event-source"))
        assertDropReported()
    }

    @Test
    fun downloadsReachTheCallerUnreadAndBeforeTheyEnd() {
        // An OkHttp download of 2 MiB, the client's last interceptor standing for the network:
        // the second half comes once the caller has its response.
        val network = Pipe(4L shl 20)
        // The pipe's buffer of 4L shl 20 = 4,194,304 bytes holds the whole download, so neither
        // write of 1 shl 20 = 1,048,576 bytes blocks. The first half is written before the call
        // starts.
        network.sink.buffer().write(ByteArray(1 shl 20)).flush()
        val builder = OkHttpClient.Builder()
        HeliosApiHook().preInvoke(400100, "okhttp3/OkHttpClient\$Builder", "build", builder, arrayOf(),
            "okhttp3.OkHttpClient", ExtraInfo(false, "()Lokhttp3/OkHttpClient;", "test-call-site"))
        // Added after the hook ran. It returns a response built on the pipe's source without
        // calling chain.proceed, so the server is never asked for /file.
        val client = builder.addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(network.source.buffer().asResponseBody()).build()
        }.build()
        // The call runs on another thread because the second half is only written once get returns
        // or times out. A response that was held back until its whole body had arrived could
        // therefore never arrive within ten seconds.
        val call = Executors.newSingleThreadExecutor().submit(Callable { client.newCall(Request.Builder().url(server.url("/file")).build()).execute() })
        val response = try {
            call.get(10, TimeUnit.SECONDS)
        } finally {
            // finally writes the second half even if get fails. Closing the buffered sink closes
            // the pipe's sink, so the source reaches end of stream.
            network.sink.buffer().use { it.write(ByteArray(1 shl 20)) }
        }
        // readAll returns the number of bytes copied. 2L shl 20 = 2,097,152 shows that the caller
        // got the whole body and that nothing had been read from it before.
        assertEquals(2L shl 20, response.body!!.source().readAll(blackholeSink()))

        // A streamed TTNet download is left for the caller to read.
        assertEquals("ok", api(server.url("/").toString()).file().execute().body().`in`().use { String(it.readBytes()) })
    }
}
