/*
 * Runs third-party SDK calls through a sandbox check before they proceed. When TTKOrbu reports the
 * interceptor disabled, the request passes through; otherwise it is wrapped as a TTKSDKRequest,
 * judged by TTKOrbu and reported through SandboxReportUtils. It is then either answered with a
 * blocking response or handed on.
 */
package com.bytedance.privacy.sandbox.channel.thirdparty

import com.bytedance.tpsw.core.Interceptor
import com.bytedance.tpsw.core.SDKCallResponse
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKSDKRequest
import com.jalnemex.core.adapter.isBlock
import com.bytedance.privacy.sandbox.report.SandboxReportUtils

internal class SandboxCheckerInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): SDKCallResponse {
        val request = chain.request()
        if(!TTKOrbu.enableInterceptor()) {
            return chain.proceed(request)
        }
        // The dataflow id travels in extraParams. A missing or non-string value yields null, so
        // the header map stays empty and the report gets an empty string.
        val dataflowId = request.extraParams?.get("x-tt-dataflow-id") as? String
        val extHeader = if(dataflowId != null) mutableMapOf("x-tt-dataflow-id" to dataflowId) else mutableMapOf<String, String>()
        val ttRequest = TTKSDKRequest(request.sdkDescriptor, request.methodName, request.methodParams, extHeader)
        val result = TTKOrbu.shouldInterceptTTKRequest(ttRequest)
        SandboxReportUtils.reportThirdPartySdkApiBlockEvent(
            dataflowId ?: "",
            result.isBlock(),
            request.sdkDescriptor,
            request.methodName,
            TTKOrbu.getRuleHash().toString(),
            TTKOrbu.getOrbuSDKVersion(),
            (result?.statusCode ?: null).toString()
        )
        // A block short-circuits the chain: the built response carries the verdict's status code
        // and description, and chain.proceed is never called.
        if (result?.isBlock() == true) {
            ThirdPartySdkApiManager.config?.log?.e(ThirdPartySdkApiManager.TAG, "sandbox block with request: ${ttRequest.payload()} dfid: $dataflowId")
            return SDKCallResponse.Builder().apply {
                this.request(request)
                this.code(result.statusCode)
                this.message(result.description)
            }.build()
        }
        if (ThirdPartySdkApiManager.config != null && ThirdPartySdkApiManager.config?.isOutBuild == false)
            ThirdPartySdkApiManager.config?.log?.d(ThirdPartySdkApiManager.TAG, "sandbox passed with request: ${ttRequest.payload()} dfid: $dataflowId")
        return chain.proceed(request)
    }
}
