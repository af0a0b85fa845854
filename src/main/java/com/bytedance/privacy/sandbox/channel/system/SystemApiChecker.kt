/*
 * Puts a sandbox into the BPEA check chain. lazyInit registers a filter that picks which system
 * API calls are sandboxed, and a checker that asks TTKOrbu whether to block them. The filter drops
 * pre-checks and direct-authentication entries, then matches the call's data types and entry token
 * against targetAPIFilters. The checker skips all control when the interceptor or
 * SystemApiManager's switch is off. Otherwise it sends class, method, params and dataflow id,
 * reports the decision, and throws BPEAException to block. SystemApiManager.config supplies
 * logging and the build flag; while it is null those steps are skipped.
 */
package com.bytedance.privacy.sandbox.channel.system

import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.EntryCategory
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.CheckResult
import com.bytedance.bpea.basics.isPreCheck
import com.bytedance.bpea.core.BPEAManager
import com.bytedance.bpea.core.IBPEALazyInit
import com.bytedance.bpea.core.checker.sandbox.ISandboxCheck
import com.bytedance.bpea.core.checker.sandbox.SandboxAPIFilter
import com.bytedance.bpea.core.checker.sandbox.SandboxCheckInfo
import com.bytedance.privacy.sandbox.report.SandboxReportUtils
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKSystemApiRequest
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.api.ITTKOrbuRequest
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import java.util.LinkedHashMap

@ServiceImpl(service = [IBPEALazyInit::class])
class SystemApiChecker : IBPEALazyInit {
    companion object {
        private const val EFFECTSDK_NAME = "effectSDK"
        private const val LIVECORE_NAME = "LiveCore"
        private const val SPEECHSDK_NAME = "SpeechSDK"

        private const val TAG = "Sandbox_LOG-SystemApiChecker"
    }

    // entry token in system api need to control
    private val targetAPIFilters = listOf(
        TargetAPIFilter(
            dataType = "clipboard",
            entryToken = listOf(
                "clipboard_setText",
                "clipboard_setClip",
                "clipboard_getText",
                "clipboard_getClip",
            )
        ),
        TargetAPIFilter(dataType = "gaid"),
        TargetAPIFilter(dataType = "country/carrier"),
    )

    private val innerSDKList = listOf(LIVECORE_NAME, SPEECHSDK_NAME, EFFECTSDK_NAME)

    /**
     * One controlled data type, optionally narrowed to listed entry tokens. The gaid and
     * country/carrier filters leave entryToken null, so any token carrying those data types
     * matches.
     */
    data class TargetAPIFilter(
        val dataType: String,
        val entryToken: List<String>? = null
    ) {
        // A null entryDataTypes fails the first check. For example, data type clipboard with token
        // clipboard_getText matches the clipboard filter, while clipboard with any other token
        // does not.
        fun isTargetAPI(certContext: CertContext): Boolean {
            // Filter data type
            if (certContext.entryDataTypes?.contains(dataType) != true) {
                return false
            }

            // one dataType may call multi entryToken, if entryToken is null or empty, means do not need to filter entryToken.
            entryToken?.let {
                if (it.isNotEmpty()) {
                    return it.contains(certContext.entryToken)
                }
            }
            return true
        }
    }

    /**
     * Decides which calls go on to sandboxChecker. The first matching filter wins, and no match
     * means the call gets no sandbox control.
     */
    private val sandboxApiFilter = object : SandboxAPIFilter {
        override fun isSandboxAPI(context: CertContext): Boolean {
            // Pre-checks are never sandboxed, so only actual API calls reach TTKOrbu.
            if (context.isPreCheck()) {
                return false
            }

            // if check chain enter from authentication, disable sandbox control
            if (context.entryCategory != null &&
                context.entryCategory == EntryCategory.DIRECT_AUTH.type) {
                SystemApiManager.config?.log?.d(TAG, "disable sandbox control, because sdk calls authentication API directly")
                return false
            }

            // check target data types
            targetAPIFilters.forEach {
                if (it.isTargetAPI(context)) {
                    return true
                }
            }

            return false
        }

    }

    /**
     * Returns an empty CheckResult to let the call run and signals a block only by throwing.
     */
    private val sandboxChecker = object : ISandboxCheck {
        override fun check(sandboxCheckInfo: SandboxCheckInfo): CheckResult {
            if (!TTKOrbu.enableInterceptor() || !SystemApiManager.isInitEnable()) {
                SystemApiManager.config?.log?.d(TAG, "disable sandbox control")
                return CheckResult()
            }

            // 沙盒控制
            val dfid = sandboxCheckInfo.dataflowID.toString()
            val headers: MutableMap<String, String> = LinkedHashMap()
            headers["x-tt-dataflow-id"] = dfid
            // A missing class identifier or method signature is sent as an empty string.
            val response = TTKOrbu.shouldInterceptTTKRequest(
                TTKSystemApiRequest(
                    className = sandboxCheckInfo.classIdentifier ?: "",
                    methodName = sandboxCheckInfo.methodSignature ?: "",
                    params = sandboxCheckInfo.params,
                    traceContext = headers
                ) as ITTKOrbuRequest<*>
            )

            // Every call that reaches TTKOrbu is reported, blocked or not, along with the current
            // rule hash and SDK version. A null response reports its status code as the string
            // null.
            SandboxReportUtils.reportSystemApiBlockEvent(
                dfid = dfid,
                isIntercept = response.isBlock(),
                className = sandboxCheckInfo.classIdentifier ?: "", // ttk存放类名的位置
                methodName = sandboxCheckInfo.methodSignature ?: "", // ttk存放方法名的位置
                schemaVersion = TTKOrbu.getRuleHash().toString(),
                sandboxVersion = TTKOrbu.getOrbuSDKVersion(),
                code = response?.statusCode.toString()
            )

            if (response.isBlock()) {
                SystemApiManager.config?.log?.e(
                    TAG,
                    "sandbox blocked with dfid:$dfid className:${sandboxCheckInfo.classIdentifier ?: ""}, method:${sandboxCheckInfo.methodSignature ?: ""}"
                )
                // The exception, not the return value, carries the block back through the BPEA
                // chain to the caller of the checked API.
                throw BPEAException(-4003, "sandbox blocked")
            } else if (SystemApiManager.config?.isOutBuild == false) {
                SystemApiManager.config?.log?.d(
                    TAG,
                    "sandbox passed with dfid:$dfid className:${sandboxCheckInfo.classIdentifier ?: ""}, method:${sandboxCheckInfo.methodSignature ?: ""}"
                )
            }
            return CheckResult()
        }
    }

    /**
     * Until this runs, BPEAManager has neither the filter nor the checker from this class, so no
     * system API call is sandboxed by it.
     */
    override fun lazyInit() {
        BPEAManager.setSandboxAPIFilter(sandboxApiFilter)
        BPEAManager.setSandboxCheck(sandboxChecker)
        SystemApiManager.config?.log?.d(TAG, "BPEAManager has been initialized")
    }
}
