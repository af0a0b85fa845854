package com.jalnemex.debug

import android.app.Application
import android.content.ClipboardManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.bytedance.bpea.basics.findCert
import com.bytedance.bpea.entry.api.clipboard.ClipboardEntry.Companion.getPrimaryClip
import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.privacy.sandbox.SandboxManager
import com.jalnemex.debug.ui.AlertManager
import com.jalnemex.debug.ui.RecordReplayActivity
import com.jalnemex.debug.ui.SandboxAlertDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.TTPOrbuResponse
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** Recording (network and system API, with the app's info), pull and replay against a local test-case server, and the blocked-request alert. */
@RunWith(RobolectricTestRunner::class)
class RecordReplayTest {

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50); ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    private fun networkRequest(dfid: String, url: String) = object : ITTPOrbuRequest<ITTPOrbuNetworkRequestPayload> {
        override fun channel() = Channel.NETWORK
        override fun metadata() = mutableMapOf("x-tt-dataflow-id" to dfid)
        override fun description(): String? = null
        override fun payload() = object : ITTPOrbuNetworkRequestPayload {
            override fun url() = url
            override fun method() = "GET"
            override fun headers(): Map<String, List<String>>? = null
            override fun data(): ByteArray? = null
        }
    }

    @Test
    fun recordsPullsReplaysAndAlerts() {
        val server = MockWebServer()
        // The server answers every upload; the app's own guarded calls are uploaded too (the first
        // request reads the carrier), so each step takes the upload it made.
        var caseList = ""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path == "/sandbox_wrapper_pull_case") """{"code":0,"msg":"ok","data":{"info_list":[$caseList]}}"""
                else """{"code":0,"msg":"ok","data":null}"""
            )
        }
        fun takeUpload(path: String, text: String): String =
            generateSequence { server.takeRequest(10, TimeUnit.SECONDS) }.map { it.path to it.body.readUtf8() }
                .first { it.first == path && it.second.contains(text) }.second
        System.setProperty("sandbox.qa.server.url", server.url("/").toString().trimEnd('/'))
        val app = RuntimeEnvironment.getApplication()

        // A third-party network request in range is uploaded as a test case; one out of range is not
        val ok = TTPOrbuResponse.Builder().statusCode(0).build()
        SandboxTestManager.onCall(networkRequest("671088000", "https://example.org/a"), ok)
        SandboxTestManager.onCall(networkRequest("671088700", "https://example.org/b"), ok)
        val body = takeUpload("/sandbox_wrapper_record", "\"channel\":\"NETWORK\"")
        assertTrue(body.contains("\"dataflow_id\":\"${671088700.toString(16)}\""))
        assertTrue(body.contains("https://example.org/b"))
        // The start hands the debug config over before the debug layer reads it: the app's own id and name
        val info = JSONObject(body).getJSONObject("info")
        assertEquals(listOf(AppContext.aid.toString(), AppContext.appName), listOf(info.getString("app_id"), info.getString("app_name")))

        // A guarded system API call (clipboard read, dataflow id 4096) is recorded too
        while (!SandboxManager.isActivated()) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        app.getSystemService(ClipboardManager::class.java).getPrimaryClip(findCert("cert_paste", 4096))
        assertTrue(takeUpload("/sandbox_wrapper_record", "ClipboardManager").contains("\"channel\":\"SYSTEM_API\""))

        // Pull the case just recorded back, replay it, report the results
        val case = JSONObject().put("id", 7).put("channel", "NETWORK").put("dataflow_id", 671088700.toString(16))
            .put("request_payload", JSONObject(body).getString("request_payload"))
            .put("response_payload", JSONObject().put("status_code", 0).put("reason", ""))
        caseList = case.toString()
        val screen = Robolectric.buildActivity(RecordReplayActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btn_pull_case).performClick()
        shadowOf(ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listview)).performItemClick(0)
        takeUpload("/sandbox_wrapper_pull_case", "")
        waitFor { screen.testCaseData.size == 1 }
        screen.findViewById<Button>(R.id.btn_batch_test).performClick()
        assertTrue(screen.testCaseData[0].testResult != null)
        assertTrue(screen.findViewById<TextView>(R.id.tv_replay_info).text.startsWith("case total count:1"))

        // With the activity known through the app's lifecycle callbacks, a blocked request raises the alert dialog
        (app as Application).registerActivityLifecycleCallbacks(ResumedActivityTracker())
        val resumed = Robolectric.buildActivity(RecordReplayActivity::class.java).setup().get()
        assertEquals(resumed, AlertManager.getCurrentActivity())
        AlertManager.setAlertConfig(mapOf("NETWORK" to "owner@example.org"))
        AlertManager.onNativeNetworkEvent("GET", "https://example.org/c", "671088700", 403, true, true)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as SandboxAlertDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_on_call).text.contains("owner@example.org"))
        dialog.findViewById<Button>(R.id.btn_ignore).performClick()
        assertFalse(AlertManager.getCanShowDialog())
        server.shutdown()
    }
}
