/*
 * Reports the call stack of network requests whose URLs match the configured web image patterns.
 * After a sampling check, matching URLs are collected. A Throwable and the thread name are
 * captured on the calling thread before work is posted to the monitor thread. There, each URL is
 * split into scheme, host, path and query-free url, packed with the invoke id, page and settings
 * version into a category map, and sent with the stack to the exception monitor and to logcat.
 */
package com.bytedance.helios.network.stack

import android.net.Uri
import com.bytedance.helios.common.utils.LogUtil
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkStackEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler
import com.bytedance.helios.network.sampletrate.SampleRateManager

internal object LegacyStackEventHandler : NetworkEventHandler {
    override fun handleEvent(event: INetworkEvent) {
        if (event !is NetworkStackEvent) {
            return
        }
        val invokeContext = event.baseEvent.invokeContext

        val networkConfig = NetworkComponent.settings?.networkConfig ?: return
        if (!SampleRateManager.generateSampleRateResult(networkConfig.networkBacktraceSampleRate)) {
            return
        }
        // Keeps first-seen order and drops duplicates, so each distinct URL is reported once per
        // event.
        val matchedUris = LinkedHashSet<String>()
        event.uris.forEach {
            val url = it.toString()
            if (NetworkComponent.settings?.networkConfig?.uploadBacktraceUrl?.webImage?.any { url.contains(it) } == true) {
                matchedUris.add(url)
            }
        }
        if (matchedUris.isEmpty()) {
            return
        }

        // Created here, not inside the posted block, so its stack trace belongs to the requesting
        // thread; the thread name is captured for the same reason.
        val throwable = Throwable()
        val threadName = Thread.currentThread().name
        MonitorThread.handler.post {
            matchedUris.forEach { urlWithParam ->
                val uri = Uri.parse(urlWithParam)
                val url = urlWithParam.split("?")[0]
                val scheme = uri.scheme ?: "null"
                val domain = uri.host ?: "null"
                val path = uri.path ?: "null"
                val category = mutableMapOf<String, String>()
                category["scheme"] = scheme
                category["domain"] = domain
                category["path"] = path
                category["url"] = url
                category["apiId"] = invokeContext.id.toString()
                category["threadName"] = threadName
                category["sdkVersion"] = "5.10.0-rc.4-capcut"
                category["currentPage"] = event.baseEvent.currentPage.toString()
                category["EventType"] = "NetworkStack"

                // settingsVersion is added only when the settings version is non-blank.
                if (NetworkComponent.settings?.version.isNullOrBlank().not()) {
                    category["settingsVersion"] = NetworkComponent.settings!!.version
                }
                val finalThrowable = StackTraceUtils.getStack(throwable, url, null)
                NetworkComponent.exceptionMonitor?.monitorThrowable(
                    finalThrowable,
                    url,
                    "helios_log_type",
                    "EnsureNotReachHere",
                    threadName,
                    true,
                    category,
                    category
                )

                // Logcat
                LogUtil.logcat(
                    tag = "Helios:Network-Stack",
                    msg = { " \nLegacyStackEventHandler.handleRequestStack\nid: ${invokeContext.id} threadName: $threadName\nurl: $url\n${category}\n " },
                    tr = throwable
                )
            }
        }
    }

    override fun priority() = -200

    override fun stage() = 8
}
