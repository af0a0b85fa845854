/*
 * Handles one network request seen through a Helios NetworkApiEvent. It classifies the final URL
 * with DomainStateMachine, drops the request through the event's service when interception
 * applies, and reports the decision for domains flagged for reporting. If the event has no URL, it
 * returns null and classifies nothing. Otherwise it returns the computed DomainState wrapped in an
 * InterceptResult.
 */
package com.bytedance.privacy.dispatch.intercept

import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.privacy.basics.DomainUtils
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.intercept.IRequestInterceptor
import com.bytedance.privacy.dispatch.api.intercept.InterceptResult
import com.bytedance.privacy.dispatch.api.intercept.NetWorkTypeEnum
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import java.net.MalformedURLException
import java.net.URL

/**
 * 基于 Pumbaa 网络事件的请求劫持
 */
class PumbaaRequestInterceptor : IRequestInterceptor {
    private val TAG = "Dispatch_LOG-"

    override fun onRequestIntercept(
        result: InterceptResult?,
        sourceUrl: String,
        finalUrl: String,
        requestHeaders : Map<String, String>?,
        domainList: List<String>?,
        networkType: NetWorkTypeEnum,
        event: NetworkApiEvent?
    ): InterceptResult? {
        // A null event or an event with an empty URL ends here, so a caller that passes a null
        // event always gets null.
        if (event?.url.isNullOrEmpty()) {
            return null
        }
        DispatchManager.getConfig()?.log?.d(TAG, "PumbaaRequestInterceptor onRequestIntercept, networkType = ${networkType}, event.getUrl = ${event?.url}")
        val domainState = DomainStateMachine.decideDomainState(finalUrl)
        // A request is blocked only when its switch is on and the domain is neither TTP nor boot.
        // Allowed and unclassified domains carry all-false flags, so they are never blocked.
        var isIntercepted: Boolean = (domainState.isInterceptEnable &&
                !domainState.isTTPDomain &&
                !domainState.isBootDomain)
        if (isIntercepted) {
            var errorMsg = "PumbaaRequestInterceptor_result onRequestIntercept, isIntercepted = true, domainState = $domainState"
             DispatchManager.getConfig()?.log?.d(TAG, errorMsg)
            // The request is dropped with status code 546, and the same message serves as the
            // reason.
            event?.service?.dropRequest(event, 546, errorMsg)

            // A fuse on the handle result is only logged and does not change the returned result.
            var isFuse = event?.baseEvent?.handleResult?.isFuse?:false
            if (isFuse) {
                 DispatchManager.getConfig()?.log?.e(TAG, "PumbaaRequestInterceptor_result onRequestIntercept, isFuse = true")
            }

            if (!DispatchManager.getConfig()!!.isOutBuild!!) {
                // The reminder dialog receives the URL without its query.
                DispatchManager.getConfig()?.dialog?.showRemindDialog(true, domainState.urlNoQuery)
            }
        }
        // The report is sent whether or not the request was blocked, and isIntercepted records
        // which outcome happened.
        if (domainState.isReport) {
            try {
                // The source URL is parsed separately. If it is malformed, only the report is
                // skipped and the result is still returned.
                val url = URL(sourceUrl)
                // The host comes from the source URL, while the host and path come from the
                // classified final URL. The page URL is taken from the x-tt-web-page-url header
                // and passed through DomainUtils.addHttpsPrefix, and a missing header passes an
                // empty string.
                DispatchReportUtils.reportPumbaaNonTTPRequestIntercept(isIntercepted,
                    url.host,
                    domainState.urlObj?.host?:"",
                    domainState.urlObj?.path?:"",
                    domainState.urlNoQuery,
                    networkType.name,
                    domainState.isDynamic,
                    DomainUtils.addHttpsPrefix(requestHeaders?.get("x-tt-web-page-url")?:""),
                    "",
                    "dispatch")
            } catch (e : MalformedURLException) {
                var errorMsg = "PumbaaRequestInterceptor Report URL format exception：${e.message}"
                DispatchManager.getConfig()?.log?.e(TAG, errorMsg)
            }
        }
        return InterceptResult(null, domainState)
    }
}
