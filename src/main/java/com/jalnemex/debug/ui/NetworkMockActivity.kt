/*
 * Offers a debug screen that tests network interception in two ways, both parsing their JSON
 * payload with getPayload. The first button builds a Retrofit instance through the Helios hook. A
 * checkbox chooses OkClient or TTNetClient, and the request is sent asynchronously with the
 * outcome shown in tv_result. The second button sends nothing. It asks the interception logic
 * directly, through TTKOrbu.shouldInterceptTTKRequest or, when the C++ checkbox is ticked, through
 * the native validator. It then shows whether the request would be blocked.
 */
package com.jalnemex.debug.ui

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.bpea.net3rd.annotations.ThirdPartyNetworkAPI
import com.bytedance.bpea.net3rd.impl.BPEADebugInterceptor
import com.bytedance.bpea.net3rd.impl.OkClient
import com.bytedance.bpea.net3rd.impl.TTNetClient
import com.bytedance.frameworks.baselib.network.http.retrofit.SsHttpExecutor
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.http.HTTP
import com.bytedance.retrofit2.http.Header
import com.bytedance.retrofit2.http.HeaderMap
import com.bytedance.retrofit2.http.Method
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Url
import com.google.gson.Gson
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.getDescription
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.init.TTKNativeNetworkManager
import com.jalnemex.debug.R
import com.jalnemex.debug.logE
import com.jalnemex.debug.showToast

class NetworkMockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sandbox_activity_mock_network)
        init()
    }

    private fun init() {
        findViewById<Button>(R.id.btn_execute).setOnClickListener {
            request()
        }
        findViewById<Button>(R.id.btn_execute_direct_call).setOnClickListener {
            callSandbox()
        }
        // Both fields get the same default, so either path can run at once; query and header are
        // absent, so they parse to null maps.
        val payload = """{
    "dfid": "671088641",
    "method": "GET",
    "url": "https://adjust.com"
}"""
        findViewById<EditText>(R.id.et_payload).setText(
            payload
        )
        findViewById<EditText>(R.id.et_direct_payload).setText(
            payload
        )
    }

    private fun createRetrofit(): Retrofit {
        val builder = Retrofit.Builder()
            .httpExecutor(SsHttpExecutor())
            .setEndpoint("https://localhost")
            .addInterceptor(BPEADebugInterceptor)

        // A fresh Retrofit is built on each click, so the checkbox state at that moment picks the
        // client.
        if (findViewById<CheckBox>(R.id.cb_okhttp).isChecked) {
            builder.client(OkClient())
        } else builder.client(TTNetClient())

        // buildWithHook is used instead of builder.build(), so the hook may hand back its own
        // Retrofit instance.
        return buildWithHook(builder, "dzBzEg0oXd+SUVIjUBXKc3tI4iChx1qB4VHQdnnJ2IXpu2cGsA==")
    }

    private fun request() {
        // A null payload (empty text or bad JSON) sends nothing and leaves the result text
        // unchanged.
        getPayload(findViewById<EditText>(R.id.et_payload).text.toString())?.let { payload ->
            val retrofit = createRetrofit()
            retrofit.create(TestNetApi::class.java).test(
                payload.method,
                payload.url,
                payload.queryMap ?: emptyMap(),
                payload.headerMap ?: emptyMap(),
                payload.dfid
            ).enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: SsResponse<String>) {
                    // View updates are posted to the UI thread and dropped once the activity is
                    // destroyed.
                    runOnUiThread {
                        if (isDestroyed) return@runOnUiThread
                        if (response.isSuccessful) {
                            findViewById<TextView>(R.id.tv_result).text =
                                "request success:" + response.body()
                        } else {
                            findViewById<TextView>(R.id.tv_result).text =
                                "request fail:" + response.code() + " " + response.message()
                        }
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    runOnUiThread {
                        if (isDestroyed) return@runOnUiThread
                        logE(null, "send network request fail", t)
                        findViewById<TextView>(R.id.tv_result).text = "request error:" + t.message
                    }
                }
            })

            // Shown while the enqueued call is pending; onResponse or onFailure replaces it.
            findViewById<TextView>(R.id.tv_result).text = "executing..."
        }
    }

    /**
     * Returns null for empty input or for any Gson parse failure, showing a toast with the reason
     * in both cases.
     */
    private fun getPayload(payload: String): NetworkTestPayload? {
        if (payload.isEmpty()) {
            showToast("payload is empty")
            return null
        }

        val p = try {
            Gson().fromJson(payload, NetworkTestPayload::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
            showToast("parse payload error:${e.message}")
            null
        }

        Log.d("Sandbox_Test", "get network payload:$p")

        return p
    }

    private fun callSandbox() {
        // Unlike request(), this continues when the payload is null. The Java path then uses empty
        // strings for url, method and dfid, and the native path passes nulls.
        val payload = getPayload(findViewById<EditText>(R.id.et_direct_payload).text.toString())
        val isCppCall = findViewById<CheckBox>(R.id.cb_call_in_cpp).isChecked
        if (!isCppCall) {
            val response = TTKOrbu.shouldInterceptTTKRequest(
                TTKNetworkRequest(
                    payload?.url ?: "",
                    payload?.method ?: "",
                    null,
                    null,
                    mutableMapOf("x-tt-dataflow-id" to (payload?.dfid ?: ""))
                )
            )
            // response may be null; code and description then print as "null", and isBlock
            // receives null.
            val isInterceptedLegacyCode = response?.let { getStatusCode(it) }
            val isInterceptedLegacyDes = response?.let { getDescription(it) }
            findViewById<TextView>(R.id.tv_direct_result).text =
                "code:$isInterceptedLegacyCode des:$isInterceptedLegacyDes  isBlocked:${isBlock(response)}"

        } else {
            // The native check needs the shared library, so without it nothing is validated and
            // only a toast appears.
            if (!TTKNativeNetworkManager.isSoLoaded()) {
                showToast("so is not loaded")
                return
            }
            // A native result of 0 means the request is blocked.
            val isInterceptedV2 = TTKNativeNetworkManager.doNativeNetworkValidate(
                payload?.method, payload?.url, payload?.headerMap, null,
                0, payload?.dfid, 1
            ) == 0
            findViewById<TextView>(R.id.tv_direct_result).text =
                "isBlocked:${isInterceptedV2}"
        }
    }

    @ThirdPartyNetworkAPI
    interface TestNetApi {
        @HTTP(method = "{CUSTOM}")
        fun test(
            @Method("CUSTOM") method: String,
            @Url baseUrl: String,
            @QueryMap queryMap: Map<String, String>,
            @HeaderMap headerMap: Map<String, String>,
            @Header("x-tt-dataflow-id") dfid: String
        ): Call<String>
    }

    /**
     * Gson target for the payload JSON. query and header hold raw "k=v;k=v" strings, which the
     * computed properties below re-parse into maps on every access.
     */
    data class NetworkTestPayload(
        val dfid: String,
        val method: String,
        val url: String,
        val query: String?,
        val header: String?
    ) {
        val queryMap: Map<String, String>?
            get() = parseString2Map(query)
        val headerMap: Map<String, String>?
            get() = parseString2Map(header)

        // Parses "key1=value1;key2=value2" into a map, skipping malformed entries.
        private fun parseString2Map(string: String?): Map<String, String>? {
            // A null string yields null, not an empty map; "" yields an empty map, because its
            // single piece has no "=".
            val h = string ?: return null
            val h1 = h.split(";")
            val h2 = mutableMapOf<String, String>()
            h1.forEach {
                val arr = it.split("=")
                // Example: "a=1;b=2=3;c" gives {a=1}. "b=2=3" splits into three parts and "c" into
                // one, so both are dropped. A repeated key keeps its last value.
                if (arr.size == 2) h2[arr[0]] = arr[1]
            }
            return h2
        }
    }

    companion object {
        const val _pnsPageId = "KyohZyAhKjBiLSoxPSJiPCZ9BiHELIOSA4PiAhIwgjKiQSKzElPyYnMQ=="

        // Builds the Retrofit instance through the Helios hook, which may supply its own result.
        @JvmStatic
        private fun buildWithHook(builder: Retrofit.Builder, _pnsPageId: String): Retrofit {
            val heliosApiHook = HeliosApiHook()
            // build() takes no arguments, hence the empty array and the
            // "()Lcom/bytedance/retrofit2/Retrofit;" descriptor.
            val objects = arrayOf<Any>()
            val result = heliosApiHook.preInvoke(
                400200,
                "com/bytedance/retrofit2/Retrofit\$Builder",
                "build",
                builder,
                objects,
                "com.bytedance.retrofit2.Retrofit",
                ExtraInfo(false, "()Lcom/bytedance/retrofit2/Retrofit;", _pnsPageId)
            )
            // When intercepted, the hook's returnValue is cast to Retrofit in place of a real
            // build.
            return if (result.isIntercept) result.returnValue as Retrofit
            else builder.build()
        }
    }
}
