/*
 * A debug screen that pulls recorded server test cases for a chosen channel and app version,
 * replays them through SandboxTestManager.mockVerify, and shows each expected result next to the
 * real one. testCaseData is the shared state. Pulling replaces it, the clear buttons empty it or
 * reset its results, and row taps or the batch button fill results in. Every change then goes
 * through notifyDataChanged, which re-sorts the list, refreshes the ListView adapter and
 * recomputes the totals line. The channel picker opens through a wrapper that lets HeliosApiHook
 * stop the dialog from being shown.
 */
package com.jalnemex.debug.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.jalnemex.core.TTKOrbu
import com.jalnemex.debug.R
import com.jalnemex.debug.SandboxTestManager
import com.jalnemex.debug.net.NetCallback
import com.jalnemex.debug.net.SandboxResponse
import com.jalnemex.debug.net.ServerTestCase
import com.jalnemex.debug.showToast
import ttp.orbu.sdk.Channel

class RecordReplayActivity : AppCompatActivity() {

    companion object {
        const val _pnsPageId = "KyohZyAhKjBiLSoxPSJiPCZ9GiHELIOSAvJj03GiA8JS4qCSY4IDk6PDw="

        // Shows the dialog unless the Helios API hook intercepts the call
        private fun com_jalnemex_debug_ui_RecordReplayActivity_com_jalnemex_debug_ui_BottomListDialog_show(
            dialog: BottomListDialog,
            s: String
        ) {
            if (HeliosApiHook()
                    .preInvoke(
                        300000, "com/jalnemex/debug/ui/BottomListDialog", "show", dialog, arrayOf<Any?>(), "void",
                        ExtraInfo(false, "()V", s)
                    ).isIntercept()
            ) {
                return
            }
            dialog.show()
        }
    }

    /**
     * Pairs a server case with its latest replay result. A null testResult means the case has not
     * been run, and executeTestCase overwrites any earlier result.
     */
    data class TestCaseData(
        val serverTestCase: ServerTestCase,
        var testResult: SandboxTestManager.MockResult?
    ) {
        fun executeTestCase() {
            testResult = SandboxTestManager.mockVerify(serverTestCase)
        }
    }

    /**
     * The adapter reads rows by position from this list, and notifyDataChanged sorts it in place,
     * so positions change after each refresh.
     */
    val testCaseData = mutableListOf<TestCaseData>()

    /**
     * A null name stands for all channels: the dialog shows "ALL", but channelName passes the null
     * on to SandboxTestManager.pullTestCase.
     */
    data class ChannelDialogItemData(val name: String?) : BottomListDialog.ItemData {
        override fun name(): String {
            return name ?: "ALL"
        }

        val channelName get() = name
    }

    inner class TestCaseListAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return testCaseData.size
        }

        override fun getItem(position: Int): TestCaseData {
            return testCaseData[position]
        }

        override fun getItemId(position: Int): Long {
            return 1
        }

        /**
         * Chooses text and colour from four cases. No result is gray. Code 0 is green. A nonzero
         * code with no realResponse is magenta, meaning the mock step failed before the sandbox
         * ran. A nonzero code with a response is red.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val inflater: LayoutInflater = LayoutInflater.from(this@RecordReplayActivity)
            val v: View = inflater.inflate(R.layout.sandbox_item_test_case, null)

            val dfId = v.findViewById<TextView>(R.id.tv_dfid)
            val channel = v.findViewById<TextView>(R.id.tv_channel)
            val expectResult = v.findViewById<TextView>(R.id.tv_expect_result)
            val realResult = v.findViewById<TextView>(R.id.tv_real_result)

            val data = getItem(position)
            dfId.text = "dfid: ${data.serverTestCase.dataflowId}"
            channel.text = "channel: ${data.serverTestCase.channel}"
            expectResult.text = "expect result: ${data.serverTestCase.responsePayload.toFormatText()}"

            if (data.testResult == null) {
                realResult.text = "real result: not executed"
                realResult.setTextColor(Color.GRAY)
            } else if (data.testResult?.code == 0) {
                realResult.text = "real result: ${data.testResult?.realResponse?.toFormatText()}"
                realResult.setTextColor(Color.GREEN)
            } else if (data.testResult?.realResponse == null) {
                realResult.text = "mock failed , sandbox not executed: errorCode=${data.testResult?.code} msg=${data.testResult?.message}"
                realResult.setTextColor(Color.MAGENTA)
            } else {
                realResult.text = "real result: ${data.testResult?.realResponse?.toFormatText()}"
                realResult.setTextColor(Color.RED)
            }

            // Tapping a row replays only that case, synchronously on the UI thread, then re-sorts,
            // so the row may move to a new position.
            v.setOnClickListener {
                data.executeTestCase()
                notifyDataChanged()
            }
            return v
        }
    }

    private val adapter = TestCaseListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sandbox_activity_test_case)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_base_info).text =
            "appVersion:${SandboxTestManager.getAPPInfo().appVersion} orbuVersion:${TTKOrbu.getOrbuSDKVersion()}\n" +
                    " enableCollect:${SandboxTestManager.enableCollect()} enableLog:${SandboxTestManager.enableLog()}"

        findViewById<Button>(R.id.btn_pull_case).setOnClickListener {
            pullTestCase()
        }

        findViewById<Button>(R.id.btn_clear_case).setOnClickListener {
            testCaseData.clear()
            notifyDataChanged()
        }

        // Keeps the cases but resets their results to null, so every row shows as not executed.
        findViewById<Button>(R.id.btn_clear_test_result).setOnClickListener {
            testCaseData.forEach {
                it.testResult = null
            }
            notifyDataChanged()
        }

        findViewById<Button>(R.id.btn_batch_test).setOnClickListener {
            batchTest()
        }

        findViewById<ListView>(R.id.list_test_case).adapter = adapter
    }

    private fun pullTestCase() {
        val data = mutableListOf<BottomListDialog.ItemData>()
        // The null entry comes first, followed by one entry per Channel constant in declaration
        // order.
        data.add(ChannelDialogItemData(null))
        for (ch in Channel.values()) {
            data.add(ChannelDialogItemData(ch.name))
        }

        val dialog = BottomListDialog(this, data, "Select channel") {
            val channelName = (it as ChannelDialogItemData).channelName

            // The version is read when a channel is picked, not when the dialog opens, so text
            // typed while the dialog is up is used.
            val targetAppVersion = findViewById<EditText>(R.id.et_target_app_version).text.toString()

            SandboxTestManager.pullTestCase(
                object : NetCallback<List<ServerTestCase>> {
                    override fun onSuccess(data: List<ServerTestCase>?) {
                        // List and view updates are posted to the UI thread, the same thread on
                        // which the button handlers touch testCaseData.
                        this@RecordReplayActivity.runOnUiThread {
                            this@RecordReplayActivity.showToast("pull test case success")
                            // Success replaces the list instead of appending to it; a null payload
                            // leaves the list empty.
                            testCaseData.clear()
                            if (data != null) {
                                for (stc in data) {
                                    testCaseData.add(TestCaseData(stc, null))
                                }
                            }
                            notifyDataChanged()
                        }
                    }

                    override fun onFail(code: Int, message: String?, throwable: Throwable?) {
                        this@RecordReplayActivity.runOnUiThread {
                            this@RecordReplayActivity.showToast("pull test case fail:$code $message")
                        }
                    }
                }, channelName, appVersion = targetAppVersion
            )
            // This toast appears as soon as the request is issued, before the success or failure
            // toast.
            this@RecordReplayActivity.showToast("pull [$channelName] test case , wait ~")
        }

        com_jalnemex_debug_ui_RecordReplayActivity_com_jalnemex_debug_ui_BottomListDialog_show(
            dialog,
            "dzBzEg0oXd+SUVIjUBXKc3tI/iC230eX2HnPeXPx+pLFSLtOFEM="
        )
    }

    private fun batchTest() {
        testCaseData.forEach {
            it.executeTestCase()
        }
        notifyDataChanged()
        // The upload happens after notifyDataChanged, so the server receives the results in sorted
        // order.
        SandboxTestManager.uploadTestResult(testCaseData)
    }

    private fun refreshReplayInfo() {
        val totalCaseCount = testCaseData.size
        // Only executed cases with a nonzero code count as failures. For example, results null, 0,
        // 3 and -1 give a total of 4 and a fail count of 2.
        val failCaseCount = testCaseData.count {
            it.testResult != null && it.testResult?.code != 0
        }
        findViewById<TextView>(R.id.tv_replay_info).text = "case total count:$totalCaseCount  fail count:${failCaseCount}"
    }

    internal fun notifyDataChanged() {
        if (testCaseData.size > 1) {
            // sortBy is stable and places null codes first, so unexecuted cases lead and the rest
            // follow by ascending code. For example, codes null, 2, 0, -1 become null, -1, 0, 2.
            testCaseData.sortBy {
                it.testResult?.code
            }
        }
        adapter.notifyDataSetChanged()
        refreshReplayInfo()
    }

    /**
     * Used for both the expected and the real response, so the two lines share the same format.
     */
    private fun SandboxResponse.toFormatText(): String {
        return "code:${statusCode} msg:${reason}"
    }
}
