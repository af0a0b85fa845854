/*
 * A debug screen that runs guarded system API calls in two ways. Mock tasks wrap clipboard and
 * sensor calls that pass a certificate built from the dfid field. Picking one in a bottom list
 * dialog stores it in selectedMockTask, the execute button runs it, and a shared callback writes
 * the result to tv_result. The direct-call button parses a JSON payload from et_payload, builds a
 * system API channel request from it, and shows the status code, description and block flag that
 * TTKOrbu.shouldInterceptTTKRequest returns. init looks up views by id, so it must run after
 * setContentView.
 */
package com.jalnemex.debug.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.hardware.SensorListener
import android.hardware.SensorManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.setDataflowID
import com.bytedance.bpea.cert.token.TokenCert
import com.bytedance.bpea.entry.api.clipboard.ClipboardEntry
import com.bytedance.bpea.entry.api.sensor.SensorEntry
import com.google.gson.Gson
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKResponse
import com.jalnemex.core.adapter.getDescription
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.api.ITTKOrbuSystemAPIRequestPayload
import com.jalnemex.debug.R
import com.jalnemex.debug.logD
import com.jalnemex.debug.showToast
import ttp.orbu.sdk.Channel

class SystemAPIMockActivity : AppCompatActivity() {
    /**
     * Holds the tasks shown in the selection dialog; init fills it once and passes it to
     * BottomListDialog as is.
     */
    private val systemAPIList = mutableListOf<MockTask>()
    /**
     * Null until the user picks an entry, and doMockTask refuses to run while it is null.
     */
    private var selectedMockTask: MockTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sandbox_activity_mock_system_api)
        init()
    }

    private fun init() {
        // Every task shares this one callback, so each result overwrites tv_result with a success
        // or fail prefix.
        val mockCallback = object : MockCallback {
            override fun onSuccess(result: String) {
                findViewById<TextView>(R.id.tv_result).text = "success:${result}"
            }

            override fun onError(throwable: Throwable) {
                findViewById<TextView>(R.id.tv_result).text = "fail:${throwable.message}"
            }
        }
        systemAPIList.add(MockTask("Clipboard#write", task = {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", "SandboxDebug")
            with(ClipboardEntry) { clipboard.setPrimaryClip(clip, getCert()) }
            "setText->SandboxDebug"
        }, mockCallback))
        // If the guarded read returns null, the safe-call chain makes the result read
        // readText->null.
        systemAPIList.add(MockTask("Clipboard#read", task = {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            "readText->${with(ClipboardEntry) { clipboard.getPrimaryClip(getCert()) }?.getItemAt(0)?.text?.toString()}"
        }, mockCallback))

        // Registers a no-op listener through the entry with rate value 1, then unregisters it
        // directly on the manager. Only the registration passes a certificate, and the reported
        // result is the registration's return value.
        systemAPIList.add(MockTask("SensorManager.unregisterListener", task = {
            val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val listener = object : SensorListener {
                override fun onSensorChanged(sensor: Int, values: FloatArray?) {}

                override fun onAccuracyChanged(sensor: Int, accuracy: Int) {}
            }
            val result = SensorEntry.registerListener(sensorManager, listener, 1, getCert())
            sensorManager.unregisterListener(listener)
            "registerListener->$result"
        }, mockCallback))

        val dialog = BottomListDialog(this, systemAPIList, "Select API") {
            // The dialog hands back an untyped item, and this cast assumes it came from
            // systemAPIList.
            selectedMockTask = it as MockTask
            findViewById<TextView>(R.id.tv_system_api).apply {
                text = selectedMockTask?.name ?: ""
            }
        }

        val tvSystemAPI = findViewById<TextView>(R.id.tv_system_api)
        tvSystemAPI.setOnClickListener {
            dialog.show()
        }
        findViewById<Button>(R.id.btn_execute).setOnClickListener {
            doMockTask()
        }
        findViewById<Button>(R.id.btn_execute_direct_call).setOnClickListener {
            callSandbox()
        }

        // Preloads a sample in the shape callSandbox expects; its keys must match
        // SystemAPIPayload's fields for Gson to fill them.
        findViewById<EditText>(R.id.et_payload).setText(
            """
            {
                "dfid": "1476399136",
                "className": "android/content/ClipboardManager",
                "methodName": "setPrimaryClip(Landroid/content/ClipData;)V"
            }
        """
        )
    }

    private fun getCert(): Cert {
        // Empty or non-integer input is caught and becomes null. For example, "12a" gives null and
        // "42" gives 42, and either value goes into setDataflowID as is.
        val dataflowID = try {
            Integer.parseInt(findViewById<EditText>(R.id.et_dfid).text.toString())
        } catch (t: Throwable) {
            null
        }
        logD("getDfid", "parsed input dfid:${dataflowID}")
        return setDataflowID(TokenCert.with("sandbox_debug_test"), dataflowID)
    }

    private fun doMockTask() {
        if (selectedMockTask == null) {
            showToast("api is empty")
            return
        }
        selectedMockTask?.doTask()
        showToast("Execution completed")
    }

    private fun callSandbox() {
        var dfid: String? = null
        var className: String? = null
        var methodName: String? = null
        // If parsing fails, the three values stay null and the request is still sent with empty
        // strings. Gson returns null for empty text, so reading payload.dfid then throws and is
        // caught the same way.
        try {
            val payload = Gson().fromJson(
                findViewById<EditText>(R.id.et_payload).text.toString(),
                SystemAPIPayload::class.java
            )
            dfid = payload.dfid
            className = payload.className
            methodName = payload.methodName
        } catch (t: Throwable) {
            t.printStackTrace()
            showToast("parse payload error:${t.message}")
        }
        val requestPayload = object : ITTKOrbuSystemAPIRequestPayload {
            override fun className(): String {
                return className ?: ""
            }

            override fun methodName(): String {
                return methodName ?: ""
            }

            override fun params(): Map<String, Any?> {
                return emptyMap()
            }

        }
        val request = object : ITTKOrbuRequest<ITTKOrbuSystemAPIRequestPayload> {
            override fun metadata(): Map<String, String> {
                // The dfid reaches the request only through this metadata header, never through
                // the payload.
                return mapOf(
                    "x-tt-dataflow-id" to (dfid ?: "")
                )
            }

            override fun channel(): Channel {
                return Channel.SYSTEM_API
            }

            override fun payload(): ITTKOrbuSystemAPIRequestPayload {
                return requestPayload
            }

            override fun description(): String {
                return "systemapi"
            }
        }

        // The response may be null; the first two fields then print as null, while isBlock is
        // called on the nullable value itself.
        val response: TTKResponse? = TTKOrbu.shouldInterceptTTKRequest(request)
        findViewById<TextView>(R.id.tv_direct_call_result).text =
            "code:${response?.getStatusCode()} des:${response?.getDescription()}  isBlocked:${response.isBlock()}"
    }

    /**
     * Gson fills these fields by reflection from matching JSON keys, and any absent key leaves its
     * field null.
     */
    data class SystemAPIPayload(
        val dfid: String?,
        val className: String?,
        val methodName: String?
    )

    companion object {
        const val _pnsPageId = "KyohZyAhKjBiLSoxPSJiPCZ9GzHELIOSw/PSo+CRUFBCAwIwQvPSYlITE1"
    }

}
