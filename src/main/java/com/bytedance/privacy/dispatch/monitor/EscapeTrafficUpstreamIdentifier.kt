/*
 * Scans response bodies of sampled requests for configured escape-traffic hosts and paths, and
 * reports the ones it finds. Each event passes a chain of gates: it must be a NetworkApiEvent, the
 * app must be in USTTP mode and a USTTP region, the upstream model must not be disabled, its host
 * list must be non-empty, and the request must pass sampling. The final URL then comes from
 * getTncFinalUrlResult and must be a TTP domain. The body is matched against each config item, and
 * DispatchReportUtils reports every hit. Any exception along the way is logged and does not
 * propagate.
 */
package com.bytedance.privacy.dispatch.monitor

import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler
import com.bytedance.privacy.basics.takeIfNotNullOrEmpty
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.settings.EscapeTrafficItem
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import com.bytedance.privacy.dispatch.utils.DispatchUtils
import com.bytedance.privacy.region.RegionManager
import java.net.URL

internal object EscapeTrafficUpstreamIdentifier : NetworkEventHandler {

    private const val TAG = "Dispatch_LOG-"

    override fun handleEvent(event: INetworkEvent) {
        if (event !is NetworkApiEvent) {
            return
        }

        kotlin.runCatching {
            if(!DispatchManager.isUSTTP() || !RegionManager.isUSTTPRegion()) {
                return@runCatching
            }

            val escapeTrafficUpstreamModel = DispatchManager.config?.dispatchSettingsModel
                ?.escapeTrafficUpstreamModelGetter?.invoke()
            // Only an explicit false stops here; a null model passes this check but then stops at
            // the empty-list check below.
            if(escapeTrafficUpstreamModel?.enable == false) {
                return@runCatching
            }

            val escapeTrafficHostList = escapeTrafficUpstreamModel?.escapeTrafficConfig
            if(escapeTrafficHostList.isNullOrEmpty()) {
                return@runCatching
            }

            // A missing samplingRate is treated as 0.
            if(!DispatchUtils.isRandomInMaxThreshold(escapeTrafficUpstreamModel?.samplingRate ?: 0)) {
                return
            }

            // 获取到最终请求 URL
            val tncDispatchResult = event.getTncFinalUrlResult(event.url!!)
            // A null event.url throws on the line above and ends in onFailure. Non-TTNet requests
            // always come back successful, so only a failed TTNet dispatch stops here.
            if(!tncDispatchResult.isSuccess) {
                return@runCatching
            }

            DispatchManager.config?.log?.d(
                TAG,
                "EscapeTrafficUpstreamIdentifier handleEvent yes, tncDispatchResult = $tncDispatchResult"
            )

            // URL throws MalformedURLException on an unparsable string, which onFailure logs.
            val tncFinalUrl = URL(tncDispatchResult.tncFinalUrl)
            val tncUrlNoQuery = DispatchUtils.getUrlNoQuery(tncFinalUrl)

            if(!DispatchUtils.isTTPDomain(tncUrlNoQuery)) {
                return@runCatching
            }

            // 检测请求返回
            val responseBody: String = event.resBody.takeIfNotNullOrEmpty() ?: return@runCatching
            // The list was checked non-empty above, and each item is evaluated independently, so
            // one body can produce several reports.
            for (escapeTrafficHostConfig: EscapeTrafficItem in escapeTrafficUpstreamModel!!.escapeTrafficConfig!!) {

                var hasHostEscape: Boolean? = null
                var hasPathEscape: Boolean? = null
                // A null or empty host leaves hasHostEscape null, meaning "not configured".
                // Otherwise it becomes the result of a case-sensitive substring search of the
                // body.
                val responseHost: String? = escapeTrafficHostConfig.host.takeIfNotNullOrEmpty()?.apply {
                    hasHostEscape = responseBody.contains(this)
                } ?: kotlin.run {
                    hasHostEscape = null
                    null
                }

                val responsePath: String? = escapeTrafficHostConfig.path.takeIfNotNullOrEmpty()?.apply {
                    hasPathEscape = responseBody.contains(this)
                } ?: kotlin.run {
                    hasPathEscape = null
                    null
                }

                // An item with neither host nor path configured cannot match anything.
                if((hasHostEscape == null) && (hasPathEscape == null)) {
                    continue
                }

                // Every configured part must appear in the body. For example, host "a.com" with no
                // path reports when the body contains "a.com", passing responsePath as null; host
                // "a.com" with path "/x" needs both strings in the body.
                if((hasHostEscape == false) || (hasPathEscape == false)) {
                    continue
                }

                // 对于上报的内容的取值规则：
                // 有域名配置且请求命中, 上报本次请求域名;
                // 无域名配置但pathname请求命中, 上报本次请求路径名;
                DispatchReportUtils.reportEscapeTrafficUpstream(
                    responseHost,
                    responsePath,
                    tncFinalUrl,
                    tncUrlNoQuery,
                    event
                )
            }
        }.onFailure {
            DispatchManager.config?.log?.e(
                TAG,
                "EscapeTrafficUpstreamIdentifier run error: $it"
            )
            it.printStackTrace()
        }
    }

    override fun stage(): Int {
        return 4
    }

    override fun priority(): Int {
        return 0
    }
}
