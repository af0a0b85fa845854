/*
 * Debug screen that runs two app-to-app tests from JSON typed into edit fields. The first button
 * parses dfid and target, converts the dfid to an Int and starts an Activity for the target action
 * with the dfid as an Intent extra, routing the launch through the API hook. The second button
 * builds a TTKAppToAppRequest with the dfid as a header and shows the status code, description and
 * block flag of the response from TTKOrbu.shouldInterceptTTKRequest.
 */
package com.jalnemex.debug.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKAppToAppRequest
import com.jalnemex.core.adapter.getDescription
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.debug.R
import com.jalnemex.debug.showToast
import org.json.JSONObject
import java.io.Serializable

/**
 *  demo
 * */
class App2AppMockActivity : AppCompatActivity() {
    companion object {
        const val _pnsPageId = "KyohZyAhKjBiLSoxPSJiPCZ9CTHELIOSU8ew4jOAgjKiQSKzElPyYnMQ=="
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sandbox_activity_mock_app2app)
        init()
    }

    private fun init() {
        // Prefilled samples let each button work without typing; the fields are read again on
        // every click, so edits take effect.
        findViewById<EditText>(R.id.et_payload).setText("""
            {
              "dfid":"1207965953",
              "target":"android.intent.action.VIEW"
            }""".trimIndent()
        )

        findViewById<EditText>(R.id.et_direct_payload).setText("""
            {
              "dfid":"1207960321",
              "target":"com.whatsapp"
            }""".trimIndent()
        )

        findViewById<Button>(R.id.btn_execute).setOnClickListener {
            try {
                val info = findViewById<EditText>(R.id.et_payload).text.toString()
                val obj = JSONObject(info)
                val dfid = obj.optString("dfid")
                val target = obj.optString("target")
                // An empty, non-numeric or out-of-Int-range dfid becomes null, and that null is
                // still put into the Intent as the extra.
                val dataFlowId: Int? = dfid.toIntOrNull()
                callStartActivity(dataFlowId, target)
            } catch (e: Throwable) {
                e.printStackTrace()
                showToast("error:" + e.message)
            }
        }

        findViewById<Button>(R.id.btn_execute_direct_call).setOnClickListener {
            try {
                val info = findViewById<EditText>(R.id.et_direct_payload).text.toString()
                val obj = JSONObject(info)
                val dfid = obj.optString("dfid")
                val target = obj.optString("target")
                // Here the dfid stays a string and goes straight into the request header, unlike
                // the Int used on the Intent path.
                callSandbox(dfid, target)
            } catch (e: Throwable) {
                e.printStackTrace()
                showToast("parse error:" + e.message)
            }
        }
    }

    private fun callStartActivity(dfid: Int?, target: String) {
        try {
            val intent = Intent()
            intent.action = target
            // The cast to Serializable? selects the putExtra overload that accepts a nullable Int.
            intent.putExtra("pns.sandbox.dataflow_id", dfid as Serializable?)

            Log.d("Sandbox_Test", "startActivity  dfid:$dfid target:$target intent:$intent")
            startActivityWithHook(intent, "dzBzEg0oXd+SUVIjUBXKc3tI7TWlgnSD+lHQdnnJ2IWByCBKTw==")
        } catch (e: Throwable) {
            e.printStackTrace()
            showToast("error:" + e.message)
        }
    }

    // Starts the activity unless the Helios API hook intercepts the call
    private fun startActivityWithHook(intent: Intent, token: String) {
        val hook = HeliosApiHook()
        val args = arrayOf<Any?>(intent)
        val info = ExtraInfo(false, "(Landroid/content/Intent;)V", token)
        // preInvoke decides first; postInvoke runs on both paths, with false when the launch was
        // intercepted and true after startActivity returns. If startActivity throws, postInvoke is
        // skipped and the caller's catch shows a toast.
        if (hook.preInvoke(11098, "com/orbu/debug/ui/App2AppMockActivity", "startActivity", this, args, "void", info)
                .isIntercept
        ) {
            hook.postInvoke(null, 11098, "com/orbu/debug/ui/App2AppMockActivity", "startActivity", this, args, info, false)
            return
        }
        startActivity(intent)
        hook.postInvoke(null, 11098, "com/orbu/debug/ui/App2AppMockActivity", "startActivity", this, args, info, true)
    }

    private fun callSandbox(dfid: String, target: String) {
        val payload = JSONObject()
        payload.put("target", target)
        val headers = mutableMapOf<String, String>()
        headers["x-tt-dataflow-id"] = dfid
        val request = TTKAppToAppRequest(
            payload = payload,
            appId = target,
            metadata = headers
        )
        val response = TTKOrbu.shouldInterceptTTKRequest(request)
        // A null response prints "null" for the code and description through the safe calls.
        findViewById<TextView>(R.id.tv_direct_result).text =
            "code:" + response?.getStatusCode() + " des:" + response?.getDescription() + "  isBlocked:" + response.isBlock()
    }
}
