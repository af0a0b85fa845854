/*
 * Each send* call passes a lambda that returns an HTTP status code to send. send runs it on a
 * fresh named thread, turns the code or the thrown error into one line of text, logs that line and
 * posts it as a toast. copyToClipboard and dp2px stand apart from that path.
 */
package com.bytedance.privacy.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.bytedance.ttnet.utils.RetrofitUtils
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Url
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Helpers of the debug tool: clipboard, toasts, dp conversion and test requests through the three
 * network stacks (OkHttp, HttpURLConnection, TTNet); each request runs off the main thread and its
 * outcome is toasted.
 */
object Utils {
    private const val TAG = "ComplianceDebugTool"

    /**
     * Created on first use and bound to the main looper, so showToast can be called from the
     * request threads that send starts.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun copyToClipboard(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("debug_tool", text))
    }

    fun showToast(context: Context, text: String) {
        mainHandler.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, which truncates
     * to 28.
     */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun sendOkHttp(url: String, context: Context) = send("OkHttp", context) {
        // use closes the response once its code is read; a 404 or 500 comes back as a code, not as
        // an exception.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.code }
    }

    fun sendUrlConnection(url: String, context: Context) = send("UrlConnection", context) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.responseCode
        } finally {
            // Runs even when reading the code throws, so the connection is released before send
            // reports the failure.
            connection.disconnect()
        }
    }

    fun sendTTNet(url: String, context: Context) = send("TTNet", context) {
        // The same URL serves both as the service's base and as the @Url of the GET.
        RetrofitUtils.createSsService(url, TestApi::class.java).get(url).execute().code()
    }

    private fun send(api: String, context: Context, request: () -> Int) {
        thread(name = "debug-tool-$api") {
            val result = try {
                "$api response code: ${request()}"
            } catch (t: Throwable) {
                Log.e(TAG, "send $api request failed", t)
                "$api request failed: ${t.message}"
            }
            Log.d(TAG, result)
            showToast(context, result)
        }
    }

    interface TestApi {
        @GET
        fun get(@Url url: String): Call<String>
    }
}
