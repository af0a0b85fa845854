/*
 * Decides whether a failed network call was rejected by AG and, if it was, reports it as an
 * analytics event. The constructor parses the exception once and fixes the blocked flag, the AG
 * code and the JSON body. It then derives the URL and a display message from them, and reporting
 * and the notice dialog only read those fields. The dialog path moves to the main thread, finds
 * the top activity and lets the user copy the details through a clipboard write wrapped in Helios
 * pre- and post-invoke checks.
 */
package com.bytedance.lvpro.ttp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.bytedance.bpea.entry.api.clipboard.ClipboardEntry
import com.bytedance.bpea.transmit.delegate.BPEAHandler
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.config.TTPSdkConfig
import com.bytedance.privacy.dispatch.DispatchManager
import org.json.JSONObject

/**
 * One instance is built per failure, and its results never change afterwards; method is used only
 * in the report and dialog text.
 */
class AGBlockingMonitor(ex: Throwable, private val method: String?) {
    /**
     * Set only when the failure is blocked and is a CronetIOException; otherwise it is null.
     */
    private val url: String?

    /**
     * 是否被 AG 拦截限制请求
     */
    val isBlocked: Boolean

    /**
     * 被 AG 限制某个请求时，会返回“403 {agCode}”
     */
    private val agCode: Int

    /**
     * 被 AG 限制某个请求时，body 解析出来的 json 数据
     * 如果被 AG 限制了某个请求，可以通过这里获取到错误信息
     * ```json
     * {
     *   "code": 0, // agCode
     *   "message": "", // 错误信息
     * }
     * ```
     */
    private val metaData: JSONObject?
    private val msg: String

    /**
     * Order matters here: isBlocked must be assigned before url, which depends on it, and metaData
     * must be assigned before msg.
     */
    init {
        val parseAGBlockingFromEx = parseAGBlockingFromEx(ex)
        isBlocked = parseAGBlockingFromEx.first
        agCode = parseAGBlockingFromEx.second
        metaData = parseAGBlockingFromEx.third
        url = if (isBlocked) (ex as? CronetIOException)?.url else null
        val message = ex.message ?: ex.toString()
        // The body's message wins when present; otherwise msg falls back to the exception message,
        // or to toString when that is null. For example, the body
        // {"code":40005,"message":"denied"} gives msg "denied".
        msg = metaData?.optString("message", message) ?: message
    }

    /**
     * 根据异常 ex 解析出是否被 AG 拦截
     * 如何解析：
     * 1. 首先根据 http code = 403 判断
     * 2. 再根据错误响应 body 中的 code 是否落在 AG 错误码区间内判断
     */
    private fun parseAGBlockingFromEx(ex: Throwable): Triple<Boolean, Int, JSONObject?> {
        // Only an HTTP 403 carried by a CronetIOException qualifies; every rejection returns
        // (false, -1, null), so all three fields stay consistent.
        if (ex !is CronetIOException || ex.statusCode != 403) return Triple(false, -1, null)
        // The body is taken from a HttpResponseException cause; without one there is nothing to
        // parse.
        val errorResponse = (ex.cause as? HttpResponseException)?.errorResponse ?: return Triple(false, -1, null)

        // A body that is not a JSON object counts as not blocked instead of letting the exception
        // escape.
        val metaData = try {
            JSONObject(errorResponse)
        } catch (e: Exception) {
            return Triple(false, -1, null)
        }

        // optInt yields 0 when code is missing or not numeric, and 0 matches no rule. For example,
        // 40005 falls in 40001..40009 and returns (true, 40005, body), while 50004 matches no
        // range.
        val code = metaData.optInt("code")
        AG_ERROR_CODE_RULES.forEach { rule ->
            if (code in rule.first..rule.second) return Triple(true, code, metaData)
        }

        return Triple(false, -1, null)
    }

    /**
     * 上报 AG 拦截事件
     */
    fun reportAGBlocking() {
        // runCatching swallows any failure while parsing or sending, so reporting never replaces
        // the throwable the interceptor rethrows.
        runCatching {
            val uri = Uri.parse(url)
            ReportManagerWrapper.onEvent(
                "ag_blocking_monitor",
                hashMapOf(
                    "ag_code" to agCode,
                    "req_host" to (uri?.host ?: ""),
                    "req_path" to (uri?.path ?: ""),
                    "req_method" to (method ?: ""),
                    "error_msg" to msg
                )
            )
        }
    }

    /**
     * Shows nothing when there is no top activity; the text repeats the report fields plus the
     * fixed 403 status.
     */
    private fun showAGBlockingNoticeDialog() = runOnUiThread {
        val activity = AppActivityRecorder.getTopAliveActivity() ?: return@runOnUiThread

        val uri = Uri.parse(url)
        val title = "AG Blocking"
        val message = "state_code: 403\n" +
                "ag_code: $agCode\n" +
                "req_host: ${uri?.host ?: ""}\n" +
                "req_path: ${uri?.path ?: ""}\n" +
                "req_method: ${method ?: ""}\n" +
                "error_msg: $msg"

        // The confirm action copies title and message together through setPrimaryClipWithHook and
        // then logs that the copy happened.
        CommonPrivacyDialog(
            context = activity,
            config = CommonPrivacyDialog.PrivacyDialogConfig(
                title = title,
                content = message,
                confirmText = "Copy The Log",
                cancelable = true
            ),
            onConfirm = {
                val clipboardManager =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClipWithHook(
                    ClipData.newPlainText(
                        "log",
                        title + "\n" + message
                    ),
                    "dzBzEgAjS8/YVFkiQFyIcDwCzIBcTryqQEdXBl9lwc/Pxr1SPLWXekM="
                )
                ByteInfoLogger.d(
                    "AGBlockingMonitor",
                    "The log has been copied to the clipboard!"
                )
            }).tryShow()
    }

    private fun runOnUiThread(action: () -> Unit) {
        // Runs inline when already on the main looper; otherwise it posts to that looper, so the
        // action runs on the main thread in both cases.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            action()
            return
        }
        BPEAHandler(Looper.getMainLooper()).post {
            action()
        }
    }

    // 经 Helios 隐私检测后再写入剪贴板
    private fun ClipboardManager.setPrimaryClipWithHook(data: ClipData, key: String) {
        // These values describe the wrapped platform call to Helios: owner class, method name,
        // arguments and JVM descriptor.
        val modelName = "android/content/ClipboardManager"
        val methodName = "setPrimaryClip"
        val objects = arrayOf<Any>(data)
        val extraInfo = ExtraInfo(
            false,
            "(Landroid/content/ClipData;)V",
            key
        )
        val helios = HeliosApiHook()
        var result = helios.preInvoke(
            ClipboardEntry.SET_PRIMARY_CLIP_API,
            modelName,
            methodName,
            this,
            objects,
            "void",
            extraInfo
        )
        // When Helios intercepts, the real setPrimaryClip is skipped and postInvoke receives
        // false; otherwise the clip is set and postInvoke receives true, so each preInvoke is
        // paired with one postInvoke.
        if (result.isIntercept) {
            helios.postInvoke(null, ClipboardEntry.SET_PRIMARY_CLIP_API, modelName, methodName, this, objects, extraInfo, false)
            return
        } else {
            this.setPrimaryClip(data)
            helios.postInvoke(null, ClipboardEntry.SET_PRIMARY_CLIP_API, modelName, methodName, this, objects, extraInfo, true)
        }
    }

    companion object {

        // 各种被 AG 拦截的错误码规则（闭区间）
        private val AG_ERROR_CODE_RULES = arrayOf(
            40001 to 40009,
            50000 to 50003,
            60000 to 60000
        )

        /**
         * Needs both US TTP dispatching and the SDK config flag; the interceptor checks this
         * before building a monitor.
         */
        @JvmStatic
        val isAGBlockingEnable: Boolean
            get() = isUSTTPDispatching && TTPSdkConfig.agBlockEnable()

        /**
         * Reads DispatchManager on every access, so the value is never cached.
         */
        @JvmStatic
        val isUSTTPDispatching: Boolean
            get() = DispatchManager.isUSTTP()
    }
}
