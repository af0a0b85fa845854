/*
 * Sends one navigation-start report when a page opens in a Chrome Custom Tab, using the same log
 * type as the other navigation reports. setEventMonitor and setConfig store shared state that
 * every call reads. reportCCT does nothing until a config with chromeCustomTabEnable set to true
 * is stored. Without an event monitor it still builds the JSON and only writes it to the log. Most
 * fields are fixed values describing the tab. The caller comes from the process's current top
 * activity, and the dataflow id comes from the argument.
 */
package com.bytedance.pumbaa.hybrid.monitor.webview.navigation

import android.util.Log

import com.bytedance.pumbaa.common.business.AppStatusMonitor
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.hybrid.monitor.api.WebViewType
import com.bytedance.pumbaa.hybrid.monitor.config.WebViewMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_CALLEE
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_CONTAINER_NAME
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_CONTAINER_TYPE
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_CONTAINER_TYPE_ACTIVITY
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_JUMP_TIMES
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_RELATIVE_TYPE
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_RELATIVE_TYPE_H5
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.MONITOR_LOG_TYPE_NAVIGATION

import org.json.JSONObject

/**
 * 用于CCT落地页监控
 */
internal object ChromeCustomTabReporter {
    private var eventMonitor: IEventMonitor? = null

    private var config: WebViewMonitorConfig? = null

    fun setEventMonitor(eventMonitor: IEventMonitor?) {
        this.eventMonitor = eventMonitor
    }

    fun setConfig(config: WebViewMonitorConfig?) {
        this.config = config
    }

    fun reportCCT(
        url: String,
        dataflowId: Int
    ) {
        if (config == null || config?.chromeCustomTabEnable != true) return
        kotlin.runCatching {
            val json = JSONObject()
            // RelativeView: H5
            json.put(KEY_RELATIVE_TYPE, KEY_RELATIVE_TYPE_H5)
            // ContainerType: Activity
            json.put(KEY_CONTAINER_TYPE, KEY_CONTAINER_TYPE_ACTIVITY)
            // ContainerName: CCT的Activity名
            val cctPackage = "org.chromium.chrome.browser.customtabs.CustomTabActivity"
            // The same activity class name fills both containerName and callee, because the tab
            // itself is the page being navigated to.
            json.put(KEY_CONTAINER_NAME, cctPackage)
            // caller: lifecycle.topActivity
            json.put(Constants.KEY_CALLER, AppStatusMonitor.getProcessLifecycle().topActivity)
            // callee: CCT的Activity名
            json.put(KEY_CALLEE, cctPackage)
            // dataflowId
            json.put(Constants.KEY_DATAFLOW_ID, dataflowId)
            // is_interior: THIRD
            json.put("is_interior", WebViewType.THIRD.name)
            // is_iab: 0
            json.put("is_iab", 0)
            // Each report sets jumpTimes to 0.
            json.put(KEY_JUMP_TIMES, 0)
            eventMonitor?.monitorCommonLog(
                MONITOR_LOG_TYPE_NAVIGATION,
                json
            )
            Log.d("BDSec.Navigate.Monitor", "CCT monitor: $json")
        }.onFailure {
            // Any exception while building or sending the report is logged and swallowed, so it
            // never reaches the caller.
            Log.d("BDSec.Navigate.Monitor", "CCT monitor error: $it")
        }
    }
}
