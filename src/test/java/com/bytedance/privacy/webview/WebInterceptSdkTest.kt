package com.bytedance.privacy.webview

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.lynx.hybrid.webkit.WebViewClientExt
import com.bytedance.lynx.hybrid.webkit.WebViewProviderExt
import com.bytedance.lvpro.ttp.SettingsHelper
import com.bytedance.privacy.basics.DomainModel
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.network.WebAjaxHookRequest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * WebView intercept jobs as a WebView drives them: the hooked WebView hands its callbacks to
 * the registered extensions (WebViewClientExt/WebViewProviderExt dispatchers), requests are
 * answered on a WebView worker thread. A local server stands for the app's own web domain.
 */
@RunWith(RobolectricTestRunner::class)
class WebInterceptSdkTest {
    private val worker = Executors.newSingleThreadExecutor()

    private fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): MutableMap<String, String> = mutableMapOf()
    }

    /** What the hooked WebView's client does for a request, on the WebView's worker thread. */
    private fun intercept(view: WebView, url: String, mainFrame: Boolean): WebResourceResponse? =
        worker.submit(Callable { WebViewClientExt().shouldInterceptRequest(view, request(url, mainFrame)) }).get()

    @Test
    fun interceptsFirstPartyPagesOverTTNet() {
        MockWebServer().use { server ->
            // The start has run WebInterceptSdkInit (region/dispatch is US TTP); the app's domain
            // setting, read on demand, points the first-party domain at this machine.
            assertTrue(WebInterceptManager.isInitialized())
            val domains = SettingsHelper.domainModel
            SettingsHelper.domainModel = DomainModel(dynamicDomainConfig = DomainModel.DomainConfig(defaultDomains = listOf(server.hostName)))
            try {
                val page = server.url("/index.html").toString()
                server.enqueue(
                    MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setHeader("Content-Security-Policy", "script-src 'self'").setBody("<html><body>hi</body></html>")
                )
                // The page is on screen: the bridge reads the WebView's page on the main thread.
                val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
                val view = WebView(activity).also { activity.setContentView(it) }

                // Loading the page exposes the JS bridges and makes it the current page.
                WebViewProviderExt().apply { setWebView(view) }.loadUrl(page)
                view.loadUrl(page)
                val bridge = shadowOf(view).getJavascriptInterface("__WebViewRequest") as WebAjaxHookRequest
                assertTrue(shadowOf(view).getJavascriptInterface("__WebViewReport") != null)

                // The main frame comes over TTNet with the ajax hook in front, allowed by a CSP nonce.
                val main = intercept(view, page, true)!!
                val html = main.data.reader().readText()
                val nonce = Regex("<script nonce=\"([^\"]+)\">").find(html)!!.groupValues[1]
                assertTrue(html.contains("window.imy_realxhr_callback") && html.endsWith("<html><body>hi</body></html>"))
                assertTrue(main.responseHeaders["Content-Security-Policy"]!!.contains("'nonce-$nonce'"))
                val fetched = server.takeRequest(10, TimeUnit.SECONDS)!!
                assertEquals("TTNet", fetched.getHeader("x-tt-web-sdk-proxy"))

                // A first-party sub-resource is fetched again over TTNet and carries the current page.
                server.enqueue(MockResponse().setHeader("Content-Type", "application/javascript").setBody("var a = 1;"))
                val script = intercept(view, server.url("/app.js").toString(), false)!!
                assertEquals("var a = 1;", script.data.reader().readText())
                assertEquals("${server.hostName}/index.html", server.takeRequest(10, TimeUnit.SECONDS)!!.getHeader("x-tt-web-page-url"))
                // A third party's resource is left to the WebView.
                assertNull(intercept(view, "https://cdn.third-party.test/lib.js", false))

                // The page's XHR goes through the bridge and NetWorker, the answer back into the page.
                server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ok\":true}"))
                assertTrue(bridge.isNeedInterceptRequest(server.url("/api/data").toString()))
                bridge.postMessage(
                    JSONObject().put("id", "x1").put("method", "POST").put("url", server.url("/api/data").toString())
                        .put("headers", JSONObject().put("Content-Type", "application/json")).put("data", "{\"q\":1}").toString()
                )
                var js: String? = null
                val deadline = System.currentTimeMillis() + 10_000
                while (js == null && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle()
                    js = shadowOf(view).lastEvaluatedJavascript?.takeIf { it.contains("imy_realxhr_callback") }
                    Thread.sleep(20)
                }
                val posted = server.takeRequest(10, TimeUnit.SECONDS)!!
                assertEquals("{\"q\":1}", posted.body.readUtf8())
                val answer = JSONObject(Uri.decode(Regex("decodeURIComponent\\(\"(.*)\"\\)").find(js!!)!!.groupValues[1]))
                assertEquals(200, answer.getInt("status"))
                assertEquals("{\"ok\":true}", answer.getString("data"))

                // A first-party resource still answered 304 when fetched again (following
                // redirects) is handed back, not fetched over and over.
                repeat(2) { server.enqueue(MockResponse().setResponseCode(304)) }
                server.enqueue(MockResponse().setBody("var b = 2;"))
                val sent = server.requestCount
                val notModified = intercept(view, server.url("/cached.js").toString(), false)
                assertEquals(sent + 2, server.requestCount)
                assertTrue(notModified?.data?.reader()?.readText() != "var b = 2;")
            } finally {
                SettingsHelper.domainModel = domains
            }
        }
        worker.shutdown()
    }

    /** Sends a GET through the bridge as the page's hook script does; the script that answers the page, or "". */
    private fun ask(view: WebView, bridge: WebAjaxHookRequest, id: String, url: String): String {
        bridge.postMessage(JSONObject().put("id", id).put("method", "GET").put("url", url).toString())
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(view).lastEvaluatedJavascript?.takeIf { it.contains("\"$id\"") }?.let { return it }
            Thread.sleep(20)
        }
        return ""
    }

    @Test
    fun bridgeServesOnlyFirstPartyPagesAndUrlsAndAnswersFailures() {
        MockWebServer().use { server ->
            val domains = SettingsHelper.domainModel
            SettingsHelper.domainModel = DomainModel(dynamicDomainConfig = DomainModel.DomainConfig(defaultDomains = listOf(server.hostName)))
            try {
                val page = server.url("/index.html").toString()
                val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
                val view = WebView(activity).also { activity.setContentView(it) }
                WebViewProviderExt().apply { setWebView(view) }.loadUrl(page)
                view.loadUrl(page)
                val bridge = shadowOf(view).getJavascriptInterface("__WebViewRequest") as WebAjaxHookRequest
                val failed = { id: String -> "window.imy_realxhr_callback(\"$id\", null)" }

                // The app's server cannot be reached: the page is told at once, not left waiting.
                val down = MockWebServer().run { url("/api/data").also { close() } }
                assertTrue(ask(view, bridge, "r1", down.toString()).contains(failed("r1")))

                // The same server under a name that is not first-party, and a first-party url asked
                // by a third-party page shown later in this WebView, are refused without a request.
                repeat(2) { server.enqueue(MockResponse().setBody("secret")) }
                val other = server.url("/api/data").newBuilder().host(if (server.hostName == "127.0.0.1") "localhost" else "127.0.0.1").build()
                assertTrue(ask(view, bridge, "r2", other.toString()).contains(failed("r2")))
                view.loadUrl("https://third-party.test/")
                assertTrue(ask(view, bridge, "r3", server.url("/api/data").toString()).contains(failed("r3")))
                assertEquals(0, server.requestCount)
            } finally {
                SettingsHelper.domainModel = domains
            }
        }
    }
}
