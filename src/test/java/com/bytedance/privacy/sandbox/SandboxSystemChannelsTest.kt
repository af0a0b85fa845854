/*
 * Tests the Android sandbox on a started app. It waits for SandboxManager to activate, then
 * installs a two-flow rule program and a hard-block config, and wraps the app's reporter so that
 * sandbox events also land in events. Four checks then run in turn on that shared state:
 * app-to-app, system API, the wrapper route and network. The order of setup matters: activation
 * comes first, setConfig comes before onConfigLoaded, and the capturing reporter goes in before
 * any check runs. The reporter is put back in the finally block.
 */
package com.bytedance.privacy.sandbox

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.findCert
import com.bytedance.bpea.entry.api.clipboard.ClipboardEntry.Companion.getPrimaryClip
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.basics.IReportInject
import com.bytedance.privacy.sandbox.api.report.EventSceneEnum
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.init.HardBlockConfig
import cyvidor.ComparisonResult
import cyvidor.ControlFlow
import cyvidor.OpCode
import cyvidor.OrbuCodeHolder
import cyvidor.OrbuCodeProgram
import cyvidor.SandboxManager2
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWifiInfo
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.UnhandledReturnStrategy
import ttp.orbu.sdk.requestvalidator.OrbuResult
import java.util.Collections
import com.bytedance.privacy.sandbox.channel.system.wrapper.WifiManager as WifiWrapper

/**
 * Sandbox SDK jobs on the state the start leaves: the app-to-app, system-API and network
 * channels are switched on, and the call-site wrappers take the Helios route.
 */
@RunWith(RobolectricTestRunner::class)
class SandboxSystemChannelsTest {
    /**
     * The wrapped reporter appends to this list and intercepted filters it. The synchronized
     * wrapper keeps an append and a filter from racing if a report is delivered off the test
     * thread.
     */
    private val events: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The match is on the string "TRUE", not a boolean. Callers use single() on the result, so
     * each channel must log exactly one intercepted event of its scene.
     */
    private fun intercepted(scene: EventSceneEnum) =
        events.filter { it["ttp_sandbox_event_scene"] == scene && it["is_intercepted"] == "TRUE" }

    @Test
    fun guardsAppToAppAndSystemApiCalls() {
        // Polls for up to 10 seconds. Each 50 ms round idles the main looper, so that start tasks
        // posted there can run. The assert after the loop fails if activation never happened.
        val deadline = System.currentTimeMillis() + 10_000
        while (!SandboxManager.isActivated() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(SandboxManager.isActivated())
        // Rule program: flow 4097 returns 1 (rejected), flow 4096 ends unhandled (allowed); a
        // verdict other than 0 is hard-blocked on both channels.
        val program = OrbuCodeProgram.build(
            table = listOf("dataFlowId"),
            flows = mapOf(4097 to 1, 4096 to 2),
            instructions = listOf(
                OrbuCodeProgram.instruction(OpCode.HasProperty, ControlFlow.ReturnCodeIf, ComparisonResult.True, operandB = 1, operands = listOf(0)),
                OrbuCodeProgram.instruction(OpCode.BlockEnd),
            ),
        )
        // With UnhandledReturnStrategy set to Allow, a flow that ends without a return code is let
        // through. This is why 4096 passes while 4097, which returns 1, is rejected.
        OrbuCodeHolder().setConfig(OrbuCodeConfig(2, content = program, orbuHash = "test", strategy = UnhandledReturnStrategy(OrbuResult.Allow, false)))
        // Called only after setConfig, so the program it announces is already in the holder.
        SandboxManager2.instance.onConfigLoaded(ConfigType.OrbuCode)
        // NETWORK is listed along with the other two channels, so networkDrop also sees its
        // rejected request hard-blocked.
        TTKOrbu.setHardBlockConfig(HardBlockConfig(listOf(Channel.APP_TO_APP.name, Channel.SYSTEM_API.name, Channel.NETWORK.name), listOf(0), null, listOf("*"), null))
        // The app's own reporter is kept so it can be chained to and restored.
        val appReport = SandboxManager.config!!.report
        // Only "ttp_sandbox_related" events are copied, but every event still goes on to the app's
        // reporter, so the app's reporting is unchanged.
        SandboxManager.config!!.report = IReportInject { name, map -> if (name == "ttp_sandbox_related") events += map; appReport.onEvent(name, map) }
        try {
            appToApp()
            systemApi()
            wrapperHeliosRoute()
            networkDrop()
        } finally {
            // Restored even when a check fails, so the shared config does not keep the capturing
            // reporter.
            SandboxManager.config!!.report = appReport
        }
    }

    /** An activity start to another app, seen by the app's hook, is checked by its dataflow id. */
    private fun appToApp() {
        // The two ids give one allowed and one rejected start, so exactly one intercept event is
        // expected.
        for (dfid in listOf(4096, 4097)) {
            val args = arrayOf<Any?>(Intent(Intent.ACTION_SEND).setPackage("com.example.share").putExtra("pns.sandbox.dataflow_id", dfid))
            val extra = ExtraInfo(false, "(Landroid/content/Intent;)V", "caller")
            val hook = HeliosApiHook()
            // preInvoke and postInvoke stand in for a hooked startActivity call site; no activity
            // is actually started.
            hook.preInvoke(11090, "android/content/Context", "startActivity", app, args, "void", extra)
            hook.postInvoke(null, 11090, "android/content/Context", "startActivity", app, args, extra, true)
        }
        val blocked = intercepted(EventSceneEnum.SANDBOX_APP2APP_INTERCEPT).single()
        // The dfid is reported in hex here, since 4097 = 0x1001. block_code "1" is the return code
        // of flow 4097.
        assertEquals(listOf("0x1001", "com.example.share", Intent.ACTION_SEND, "1"),
            listOf(blocked["request_dfid"], blocked["pkg_name"], blocked["action"], blocked["block_code"]))
    }

    /** A guarded clipboard read passes with an allowed dataflow id and is refused with a rejected one. */
    private fun systemApi() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "draft"))
        // The cert for 4096 lets the read through, so the draft text set above comes back.
        assertEquals("draft", clipboard.getPrimaryClip(findCert("cert_paste", 4096))!!.getItemAt(0).text.toString())
        val refusal = assertThrows(BPEAException::class.java) { clipboard.getPrimaryClip(findCert("cert_paste", 4097)) }
        // The rejected read is refused with error code -4003 rather than returning a clip.
        assertEquals(-4003, refusal.errorCode)
        val blocked = intercepted(EventSceneEnum.SANDBOX_SYSTEM_API_INTERCEPT).single()
        // Unlike the app-to-app event, this dfid is in decimal. The method name carries the JVM
        // descriptor.
        assertEquals(listOf("4097", "android/content/ClipboardManager", "getPrimaryClip()Landroid/content/ClipData;", "1"),
            listOf(blocked["request_dfid"], blocked["class_name"], blocked["method_name"], blocked["block_code"]))
    }

    /** The start leaves the second system-API switch off, so a wrapper calls the platform through Helios. */
    private fun wrapperHeliosRoute() {
        val wifi = app.getSystemService(WifiManager::class.java)
        // Robolectric's shadow sets the connection info the wrapper will read, 5180 and -52.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setFrequency(5180)
            shadowOf(it).setRssi(-52)
        })
        // WifiManager has no members named getFrequency or getRssi, so these calls resolve to the
        // wrapper's extension functions, which with(WifiWrapper) brings into scope.
        with(WifiWrapper) {
            assertEquals(listOf(5180, -52), listOf(wifi.getFrequency(), wifi.getRssi()))
        }
        // The wrapper's log line is the evidence that the call went the systemNative route.
        assertTrue(ShadowLog.getLogsForTag("Sandbox_LOG-WifiManagerWrapper").any { it.msg == "route=systemNative, method=getFrequency" })
    }

    /** A rejected request of an app's OkHttp client stays dropped though later handlers edit it. */
    private fun networkDrop() {
        val builder = OkHttpClient.Builder()
        // The hook is handed the builder before build() runs, as an instrumented call site would
        // do, so the built client carries the sandbox's handling.
        HeliosApiHook().preInvoke(400100, "okhttp3/OkHttpClient\$Builder", "build", builder, arrayOf(),
            "okhttp3.OkHttpClient", ExtraInfo(false, "()Lokhttp3/OkHttpClient;", "caller"))
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            val request = Request.Builder().url(server.url("/collect")).header("x-tt-dataflow-id", "4097").build()
            // Code 1 is the rejected flow's return code, handed back in place of the server's
            // reply.
            builder.build().newCall(request).execute().use { assertEquals(1, it.code) }
            // No request reached the server, so the drop happened before any network I/O.
            assertEquals(0, server.requestCount)
        }
    }
}
