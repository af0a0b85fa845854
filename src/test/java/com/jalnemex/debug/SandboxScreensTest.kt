/*
 * Drives the debug sandbox app's screens under Robolectric. Each screen is built and resumed, its
 * buttons are clicked, and the test reads back either the activity the click started or the text
 * the screen shows. The entry and mock menus are checked by the class name of each started
 * activity. The network screen sends a real request to a local MockWebServer and then asks the
 * sandbox directly, and the other screens each run one task and check its visible result.
 */
package com.jalnemex.debug

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.jalnemex.debug.ui.App2AppMockActivity
import com.jalnemex.debug.ui.EntryActivity
import com.jalnemex.debug.ui.MockActivity
import com.jalnemex.debug.ui.NetworkMockActivity
import com.jalnemex.debug.ui.RecordReplayActivity
import com.jalnemex.debug.ui.SystemAPIMockActivity
import com.jalnemex.debug.ui.TestCostActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The entry menu reaches every screen, and each mock screen shows its result. */
@RunWith(RobolectricTestRunner::class)
class SandboxScreensTest {

    /**
     * Builds the activity and runs it through setup, so its views exist and it is resumed before
     * any click.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Removes the next started intent from the shadow's queue and returns its component's class
     * name, so each call sees the start caused by the click just before it; the !! fails the test
     * when that intent names no component.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity.component!!.className

    @Test
    fun entryMenuAndMockScreens() {
        val entry = open(EntryActivity::class.java)
        // Only the fixed prefix is compared, so any version text after it passes.
        assertTrue(entry.text(R.id.tv_sdkInfo).startsWith("orbu sdk version: "))
        entry.click(R.id.btn_mock); assertEquals(MockActivity::class.java.name, entry.next())
        entry.click(R.id.btn_record_replay); assertEquals(RecordReplayActivity::class.java.name, entry.next())
        entry.click(R.id.btn_test_cost); assertEquals(TestCostActivity::class.java.name, entry.next())

        val mock = open(MockActivity::class.java)
        mock.click(R.id.btn_mock_system_api); assertEquals(SystemAPIMockActivity::class.java.name, mock.next())
        mock.click(R.id.btn_mock_network); assertEquals(NetworkMockActivity::class.java.name, mock.next())
        mock.click(R.id.btn_mock_app2app); assertEquals(App2AppMockActivity::class.java.name, mock.next())

        // network: a real request through the app's Retrofit (OkHttp client) to a local server, and a direct sandbox call
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("pong"))
            val network = open(NetworkMockActivity::class.java)
            // The payload names the dataflow id, the method and the server's own URL; the same id
            // must come back in the x-tt-dataflow-id header the server records.
            network.findViewById<EditText>(R.id.et_payload)
                .setText("""{"dfid": "671088641", "method": "GET", "url": "${server.url("/ping")}"}""")
            network.findViewById<CheckBox>(R.id.cb_okhttp).isChecked = true
            network.click(R.id.btn_execute)
            // The result arrives later, so the loop sleeps 50 ms and drains the main looper until
            // the text leaves "executing..." or 10 s pass; on timeout the check below fails on
            // whatever text is shown.
            val deadline = System.currentTimeMillis() + 10_000
            while (network.text(R.id.tv_result) == "executing..." && System.currentTimeMillis() < deadline) {
                Thread.sleep(50); ShadowLooper.idleMainLooper()
            }
            assertEquals("request success:pong", network.text(R.id.tv_result))
            assertEquals("671088641", server.takeRequest().getHeader("x-tt-dataflow-id"))
            network.click(R.id.btn_execute_direct_call)
            assertTrue(network.text(R.id.tv_direct_result).contains("isBlocked:"))
            // "call in cpp": the native network guard gives the sandbox's verdict
            val verdict = network.text(R.id.tv_direct_result).substringAfter("isBlocked:")
            network.findViewById<CheckBox>(R.id.cb_call_in_cpp).isChecked = true
            network.click(R.id.btn_execute_direct_call)
            assertEquals("isBlocked:$verdict", network.text(R.id.tv_direct_result))
        }

        // system API: pick the clipboard write task from the bottom list, run it, then call the sandbox directly
        val system = open(SystemAPIMockActivity::class.java)
        // Clicking the label opens a dialog; item 0 of the latest dialog's list is the clipboard
        // write task, which the label then shows.
        system.findViewById<TextView>(R.id.tv_system_api).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listview)
        shadowOf(list).performItemClick(0)
        assertEquals("Clipboard#write", system.text(R.id.tv_system_api))
        system.click(R.id.btn_execute)
        assertEquals("success:setText->SandboxDebug", system.text(R.id.tv_result))
        system.click(R.id.btn_execute_direct_call)
        assertTrue(system.text(R.id.tv_direct_call_result).contains("isBlocked:"))

        val app2app = open(App2AppMockActivity::class.java)
        app2app.click(R.id.btn_execute)
        assertEquals(Intent.ACTION_VIEW, shadowOf(app2app).nextStartedActivity.action)
        app2app.click(R.id.btn_execute_direct_call)
        assertTrue(app2app.text(R.id.tv_direct_result).contains("isBlocked:"))

        val cost = open(TestCostActivity::class.java)
        // With a count of 3 the result list holds three rows, and the summary starts with
        // "count:3" followed by two spaces and the average.
        cost.findViewById<EditText>(R.id.et_execute_count).setText("3")
        cost.click(R.id.btn_execute)
        assertEquals(3, cost.findViewById<ListView>(R.id.list_test_result).adapter.count)
        assertTrue(cost.text(R.id.tv_test_result).startsWith("count:3  avg:"))
    }
}
