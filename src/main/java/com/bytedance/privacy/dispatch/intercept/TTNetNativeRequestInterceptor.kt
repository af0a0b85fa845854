/*
 * Decides for each native TTNet request whether to drop it, based on the domain state that
 * DomainStateMachine builds from the final URL. A request is intercepted when the state allows
 * interception and the domain is neither a TTP nor a boot domain. An intercepted request gets a
 * both-modified result carrying a drop header. Outside out builds it also triggers a reminder
 * dialog. The decision is reported when the state asks for it, and the domain state is returned
 * with the native result, which may be null.
 */
package com.bytedance.privacy.dispatch.intercept

import android.text.TextUtils
import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.privacy.basics.DomainUtils
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.intercept.IRequestInterceptor
import com.bytedance.privacy.dispatch.api.intercept.InterceptResult
import com.bytedance.privacy.dispatch.api.intercept.NetWorkTypeEnum
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import java.net.MalformedURLException
import java.net.URL

internal class TTNetNativeRequestInterceptor : IRequestInterceptor {
    val TAG = "Dispatch_LOG-"
    
    /**
     * TTNet native 请求拦截
     */
    override fun onRequestIntercept(
        result: InterceptResult?,
        sourceUrl: String,
        finalUrl: String,
        requestHeaders: Map<String, String>?,
        domainList: List<String>?,
        networkType: NetWorkTypeEnum,
        event: NetworkApiEvent?
    ): InterceptResult? {
        // An empty final URL yields null instead of an InterceptResult, so the caller gets no
        // domain state in that case.
        if (TextUtils.isEmpty(finalUrl)) return null

        val domainState = DomainStateMachine.decideDomainState(finalUrl)

        // native 请求使用 finalUrl
        val isIntercepted = domainState.isInterceptEnable && !domainState.isTTPDomain && !domainState.isBootDomain
        // requestResult stays null when the request is not intercepted, and the returned
        // InterceptResult then carries only the domain state. Example: isInterceptEnable true with
        // isBootDomain true gives a null requestResult.
        var requestResult = if (isIntercepted) {
            DispatchManager.config?.log?.e(TAG, "TTNetNativeRequestInterceptor_result onRequestIntercept, isIntercepted = $isIntercepted, domainState = $domainState")
            NativeRequestInterceptor.RequestResult(NativeRequestInterceptor.RequestModified.BOTH_MODIFIED).apply {
                // The drop is signalled only through this added header with value 1. The call
                // itself is not cancelled here.
                newHeaders = hashMapOf("x-metasec-ttnet-native-drop" to "1")
            }
        } else null

        if (isIntercepted){
            // The reminder dialog shows the query-stripped URL and appears only when the config is
            // not an out build. It is independent of whether a report is sent.
            if (!DispatchManager.config?.isOutBuild!!){
                DispatchManager.config?.dialog?.showRemindDialog(true, domainState.urlNoQuery)
            }
        }

        try {
            if (domainState.isReport){
                // sourceUrl (TTNet hands the request's host before TNC) is parsed only when
                // reporting. A malformed one skips the report and is logged, and the returned
                // result is unaffected.
                val sourceUrlObj = URL(DomainUtils.addHttpsPrefix(sourceUrl))
                // 埋点
                DispatchReportUtils.reportTTNetNativeRequestIntercept(
                    isIntercepted,
                    sourceUrlObj.host,
                    domainState.urlObj?.host ?: "",
                    domainState.urlObj?.path ?: "",
                    domainState.urlNoQuery,
                    domainState.isDynamic)
            }
        }catch (e: MalformedURLException){
            DispatchManager.config?.log?.e(TAG, "TTNetNativeRequestInterceptor Report URL format exception：${e.message}")
        }

        return InterceptResult(requestResult, domainState)
    }
}
