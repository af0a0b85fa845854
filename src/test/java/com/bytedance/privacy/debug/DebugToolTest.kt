/*
 * Walks the debug tool from its floating window through DebugToolActivity under Robolectric. Setup
 * runs the pre-init calls and ComplianceDebugTool.init only when no debug config exists yet, so
 * the test works whether or not the app's start already did so. The float button launches the
 * activity, and a list item sends a request to a MockWebServer. The sandbox tab then shows,
 * filters and exports an injected DFID record, and a last view opens EntryActivity. The main
 * looper is idled after steps that post work.
 */
package com.bytedance.privacy.debug

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.privacy.debug.sandbox.DFIDRecordType
import com.bytedance.privacy.debug.sandbox.DfidCheckRecord
import com.bytedance.privacy.debug.sandbox.RecordChannel
import com.bytedance.privacy.debug.sandbox.RecordStatus
import com.bytedance.privacy.debug.sandbox.SandboxController
import com.bytedance.privacy.debug.tool.R
import com.bytedance.privacy.debug.ui.DebugToolActivity
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.jalnemex.debug.APPInfo
import com.jalnemex.debug.ui.EntryActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.util.concurrent.TimeUnit

/** The float window opens the debug tool, whose sandbox tab lists, filters and exports DFID records. */
@RunWith(RobolectricTestRunner::class)
class DebugToolTest {

    @Test
    fun floatWindowOpensDebugToolWithDfidRecords() {
        val app = RuntimeEnvironment.getApplication()
        if (ComplianceDebugTool.getDebugConfig() == null) { // the start's lines (debug builds), until the start runs them
            DispatchManager.preInitInAttachBaseContext(app)
            SandboxManager.preInitInAttachBaseContext(app)
            WebInterceptManager.preInitInAttachBaseContext(app)
            ComplianceDebugTool.init(app, ComplianceDebugConfig({ "device-1" }, { APPInfo("1.0", "LV", "1", "test", false) }))
        }
        // Idled first so work posted to the main looper during init has run before the window
        // manager's views are searched.
        shadowOf(Looper.getMainLooper()).idle()

        val wm = app.getSystemService(WindowManager::class.java)
        // single fails unless exactly one attached view contains btn_debug, which picks the float
        // window out of all views the shadow window manager holds.
        val float = Shadow.extract<ShadowWindowManagerImpl>(wm).views.single { it.findViewById<View>(R.id.btn_debug) != null }
        assertEquals("dispatch isUSTTP = false", float.findViewById<TextView>(R.id.cut_flow_status).text.toString())
        float.findViewById<Button>(R.id.btn_debug).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DebugToolActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(DebugToolActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.debug_tool_recycler_view)
        // Five items on the default tab; the item at position 2 is the one that opens the URL
        // dialog.
        assertEquals(5, list.adapter!!.itemCount)
        // dispatch tab: "send TTNet" asks for a URL and sends it through the app's TTNet stack
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("ok"))
            list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Depth-first search that returns the first EditText in the dialog's view tree.
            fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(dialog.window!!.decorView)!!.setText(server.url("/ttnet").toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // takeRequest waits up to ten seconds and returns null on timeout, which would fail at
            // !! rather than at the comparison.
            assertEquals("/ttnet", server.takeRequest(10, TimeUnit.SECONDS)!!.path)
        }

        // The request just sent read the carrier through its guard; those checks are cleared first.
        SandboxController.clearDFIDCheckRecord(DFIDRecordType.ALL)
        // Added after clearing, so the sandbox list holds exactly this record.
        SandboxController.addDFIDCheckRecord(
            DfidCheckRecord("671088641", RecordChannel.SYSTEM_API, RecordStatus.CHECK_FAILED, 1, linkedMapOf("className" to "ClipboardManager"))
        )
        activity.findViewById<Button>(R.id.sandbox_button).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sandbox_header_view).visibility)
        assertEquals(1, list.adapter!!.itemCount)
        // Spinner entry 1 leaves no items for this CHECK_FAILED record. Entry 0 is restored below
        // so the export covers the full list.
        activity.findViewById<Spinner>(R.id.sandbox_record_spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list.adapter!!.itemCount)

        activity.findViewById<Spinner>(R.id.sandbox_record_spinner).setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<TextView>(R.id.sandbox_record_export).performClick()
        // The export file's path is the toast text after its first colon and space.
        val exported = File(ShadowToast.getTextOfLatestToast().substringAfter(": "))
        assertTrue(exported.readText().contains("\"dfid\":\"671088641\""))

        activity.findViewById<TextView>(R.id.pns_debug_tools).performClick()
        // The click starts EntryActivity from the debug activity, so the start is read from that
        // activity's shadow.
        assertEquals(EntryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
