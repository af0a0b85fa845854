/*
 * Tracks page loads in each WebView and sends a sampled sandbox event when a WebView opens on, or
 * moves into, a page whose domain DispatchUtils reports as third-party, coming from a page it
 * reports as not third-party. init registers a WebViewClientExt hook whose onPageStarted passes
 * each non-empty URL to handleWebRouterRecord, but only while the WebRouterManager model enables
 * monitoring. That method finds or creates the WebView's WebRouterRecord in a shared list and
 * moves the old current URL into lastJumpUrl. It then hands the record to reportWebRouterRecord,
 * which applies the rules and builds the event parameters. Records hold their WebView weakly and
 * are dropped once it is collected.
 */
package com.bytedance.privacy.sandbox.channel.webrouter.monitor

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.bytedance.lynx.hybrid.webkit.WebViewClientExt
import com.bytedance.lynx.hybrid.webkit.WebViewHooker
import com.bytedance.privacy.basics.takeIfNotNullOrEmpty
import com.bytedance.privacy.dispatch.utils.DispatchUtils
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.report.EventSceneEnum
import com.bytedance.privacy.sandbox.channel.webrouter.WebRouterManager
import com.bytedance.privacy.sandbox.report.SandboxReportUtils
import com.bytedance.privacy.sandbox.utils.ActivityRecorder
import java.lang.ref.WeakReference

object WebRouterMonitor {

    const val TAG = "Sandbox_LOG-WebRouterMonitor"

    data class WebRouterRecord(
        val webViewRef: WeakReference<WebView>,
        var currentUrl: String,//当前的url（该AWebView最近一次索引的H5的Uri）
        val firstJumpUrl: String,//第一次跳转的url(该AWebView整个生命周期都不会被改变)
        var lastJumpUrl: String //上一次跳转的url(上一次跳转的url，即上一个H5，可能没有，直接为空串)
    )

    /**
     * Shared by every hook callback; stale entries are removed only during the scan in
     * handleWebRouterRecord.
     */
    private val webRouterRecordList: MutableList<WebRouterRecord> = mutableListOf()

    fun init() {
        WebViewHooker.register(object : WebViewClientExt(WebViewHooker.REGION_LOGIC_HIGH_BREAK) {
            override fun onPageStarted(webview: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webview, url, favicon)
                try {
                    val webRouterModel = WebRouterManager.getWebRouterModel()
                    // The model is read on every page start, so turning monitoring on or off takes
                    // effect without registering the hook again.
                    if (webRouterModel == null || !webRouterModel.enableWebRouterMonitor) {
                        return
                    }
                    if (webview == null) {
                        return
                    }
                    url.takeIfNotNullOrEmpty()?.let { pageUrl ->
                        handleWebRouterRecord(webview, pageUrl)
                    }
                } catch (e: Throwable) {
                    // Any throwable from the handling is logged and not rethrown out of the
                    // callback.
                    SandboxManager.getConfig()?.log?.e(TAG, "handleWebRouterRecord error: $e")
                    e.printStackTrace()
                }
            }
        })
    }

    internal fun handleWebRouterRecord(webView: WebView, url: String) {
        // The scan runs to the end without breaking, so it also removes every record whose WebView
        // was collected; if two records matched, the later one would win.
        val iterator = webRouterRecordList.iterator()
        var targetRecord: WebRouterRecord? = null
        while (iterator.hasNext()) {
            val record = iterator.next()
            val webViewFromRecord = record.webViewRef.get()
            if (webViewFromRecord == null) {
                iterator.remove()
                continue
            }
            if (webViewFromRecord != webView) {
                continue
            }
            targetRecord = record
        }
        // For a new WebView loading A, the record becomes current=A, first=A, last="".
        if (targetRecord == null) {
            targetRecord = WebRouterRecord(
                webViewRef = WeakReference(webView),
                currentUrl = url,
                firstJumpUrl = url,
                lastJumpUrl = ""
            )
            webRouterRecordList.add(targetRecord)
        } else {
            // This must run before currentUrl is overwritten; otherwise lastJumpUrl would equal
            // the new url. Loading B after A gives current=B, last=A.
            targetRecord.lastJumpUrl = targetRecord.currentUrl
            targetRecord.currentUrl = url
        }

        reportWebRouterRecord(targetRecord)
    }

    private fun reportWebRouterRecord(webRouterRecord: WebRouterRecord) {
        //规则1：当前url是第三方域名
        val isThirdPartyDomain = DispatchUtils.isThirdPartyDomain(webRouterRecord.currentUrl) ?: return
        if (!isThirdPartyDomain) {
            return
        }

        //规则2：上一个url不是第三方域名；没有上一个url时，当前url须为首次跳转的url
        if (webRouterRecord.lastJumpUrl.isEmpty()) {
            //上一次跳转url没有，如果当前url不等于首次跳转的url，那么也不上报
            if (webRouterRecord.currentUrl != webRouterRecord.firstJumpUrl) {
                return
            }
        } else {
            //上一次跳转url有，只要上一次跳转url不确定是非第三方域名，那么也不上报
            val isThirdPartyDomain2 = DispatchUtils.isThirdPartyDomain(webRouterRecord.lastJumpUrl) ?: return
            if (isThirdPartyDomain2) {
                return
            }
        }

        //埋点上报
        val params = hashMapOf<String, Any>(
            "ttp_sandbox_event_scene" to EventSceneEnum.WEB_ROUTER_MONITOR,
            "current_url" to Uri.parse(webRouterRecord.currentUrl).getUriWithoutQuery(),
            "current_domain" to Uri.parse(webRouterRecord.currentUrl).host.toString(),
            "current_path" to Uri.parse(webRouterRecord.currentUrl).path.toString(),
            "is_first_jump" to (webRouterRecord.currentUrl == webRouterRecord.firstJumpUrl).toString(),
            "first_jump_url" to Uri.parse(webRouterRecord.firstJumpUrl).getUriWithoutQuery(),
            "last_jump_url" to (if (webRouterRecord.lastJumpUrl.isEmpty()) webRouterRecord.lastJumpUrl else Uri.parse(webRouterRecord.lastJumpUrl).getUriWithoutQuery()),
            "current_native_page" to (ActivityRecorder.getTopActivity()?.javaClass?.name ?: "current native page empty"),
            "last_native_page" to (ActivityRecorder.getSecondLastActivity()?.javaClass?.name ?: "last native page empty"),
            "last_two_native_page" to (ActivityRecorder.getThirdLastActivity()?.javaClass?.name ?: "last two native page empty")
        )

        SandboxReportUtils.onDefaultSampledEvent(params)
        SandboxManager.getConfig()?.log?.i(TAG, "reportWebRouterRecord = $params")
    }
}
