/*
 * Builds sandbox analytics events and sends them all under one event name, each tagged with a
 * scene and common attributes. Sampling uses rates read once from the sandbox config. Intercepted
 * system-API, third-party SDK and App2App calls are always sent, while non-intercepted ones must
 * pass a sampling check. Activation events use the default rate and network errors use their own
 * rate. The AG intercept network scene goes to DispatchReportUtils instead. The public system-API
 * and SDK entry points call extension hooks that report the event and then add a DFID check record
 * to SandboxController. onEventTTP is the shared sink that adds common attributes, sends the event
 * and logs it.
 */
package com.bytedance.privacy.sandbox.report

import com.bytedance.privacy.basics.SwitchEnum
import com.bytedance.privacy.debug.sandbox.DfidCheckRecord
import com.bytedance.privacy.debug.sandbox.RecordChannel
import com.bytedance.privacy.debug.sandbox.RecordStatus
import com.bytedance.privacy.debug.sandbox.SandboxController
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.report.EventSampleRateModel
import com.bytedance.privacy.sandbox.api.report.EventSceneEnum
import com.bytedance.privacy.sandbox.channel.network.NetworkErrorEvent

import java.util.HashMap

import kotlin.random.Random

import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

object SandboxReportUtils {

    private const val EVENT_NAME = "ttp_sandbox_related"
    private const val TAG = "Sandbox_LOG-SandboxReportUtils"
    /**
     * Set only once, when the object is initialised. If the config is absent at that moment, this
     * stays null: the default and network paths then send nothing, and the block paths fall back
     * to rate 0, so only intercepted calls are reported.
     */
    private var sampleRate: EventSampleRateModel? = null

    init {
        sampleRate = SandboxManager.config?.sandboxSettingsModel?.sandboxModelConfig?.invoke()?.sampleRate
    }

    /**
     * Library 沙盒全局状态激活上报事件
     */
    fun reportSandboxActiveEvent(enableState: String,
                                 internalEnableState: String,
                                 initCost: Long,
                                 internalCost: Long,
                                 sandboxVersion: String) {
        // There is no intercept bypass here, so the event goes out only if the default rate passes
        // in onDefaultSampledEvent.
        val eventArgs = hashMapOf<String, Any>()
        eventArgs["ttp_sandbox_event_scene"] = EventSceneEnum.SANDBOX_ACTIVE
        eventArgs["orbu_sdk_enable_state"] = enableState
        eventArgs["orbu_sdk_internal_enable_state"] = internalEnableState
        eventArgs["orbu_sdk_init_time"] = initCost
        eventArgs["orbu_sdk_internal_init_time"] = internalCost
        eventArgs["orbu_sdk_version"] = sandboxVersion
        onDefaultSampledEvent(eventArgs)
    }

    /**
     * 系统 API 拦截链路上报事件
     */
    @JvmStatic
    @Insert("reportSystemApiBlockEvent")
    @TargetClass(scope = Scope.ALL_SELF, value = "com.bytedance.privacy.sandbox.report.SandboxReportUtils")
    fun SandboxReportUtils.hookReportSystemApiBlockEvent(
        dfid: String, isIntercept: Boolean, className: String, methodName: String, schemaVersion: String, sandboxVersion: String, code: String
    ) {
        //原有逻辑
        _reportSystemApiBlockEvent(dfid, isIntercept, className, methodName, schemaVersion, sandboxVersion, code)

        //记录信息
        SandboxController.addDFIDCheckRecord(
            DfidCheckRecord(
                dfid,
                RecordChannel.SYSTEM_API,
                if (isIntercept) RecordStatus.CHECK_FAILED else RecordStatus.CHECK_SUCCESS,
                code.toInt(),
                linkedMapOf("className" to className,
                    "methodName" to methodName,
                    "schemaVersion" to schemaVersion,
                    "sandboxVersion" to sandboxVersion,
                    "code" to code)
            )
        )
    }

    /**
     * 系统 API 拦截链路上报事件
     */
    fun _reportSystemApiBlockEvent(
        dfid: String, isIntercept: Boolean, className: String, methodName: String, schemaVersion: String, sandboxVersion: String, code: String
    ) {
        // Intercepted calls skip sampling. A non-intercepted call passes with chance sr out of
        // 100, so sr 5 sends about 5 in 100, and a missing model gives 0, which sends none.
        val sr = sampleRate?.systemApiBlockSampleRate ?: 0
        if (isIntercept || shouldReport(sr)) {
            val eventArgs = hashMapOf<String, Any>()
            eventArgs["ttp_sandbox_event_scene"] = EventSceneEnum.SANDBOX_SYSTEM_API_INTERCEPT
            // Reported as the string TRUE or FALSE rather than a boolean.
            eventArgs["is_intercepted"] = isIntercept.toString().uppercase()
            eventArgs["class_name"] = className
            eventArgs["method_name"] = methodName
            eventArgs["schema_version"] = schemaVersion
            eventArgs["request_dfid"] = dfid
            eventArgs["sandbox_version"] = sandboxVersion
            eventArgs["block_code"] = code
            onEventTTP(eventArgs)
        }
    }

    /**
     * 三方库 API 拦截链路上报事件
     */
    @JvmStatic
    @Insert("reportThirdPartySdkApiBlockEvent")
    @TargetClass(scope = Scope.ALL_SELF, value = "com.bytedance.privacy.sandbox.report.SandboxReportUtils")
    fun SandboxReportUtils.hookReportThirdPartySdkApiBlockEvent(
        dfid: String, isIntercept: Boolean, sdkName: String, methodName: String, schemaVersion: String, sandboxVersion: String, code: String
    ) {
        // The event is sent first, subject to sampling, and the check record below is added
        // afterwards either way.
        _reportThirdPartySdkApiBlockEvent(dfid, isIntercept, sdkName, methodName, schemaVersion, sandboxVersion, code)

        // Each call adds a record, whether or not the event was sampled. Intercepted calls are
        // recorded as CHECK_FAILED and the rest as CHECK_SUCCESS. A non-numeric code makes toInt
        // throw NumberFormatException after the event has already been handled.
        SandboxController.addDFIDCheckRecord(
            DfidCheckRecord(
                dfid,
                RecordChannel.THIRD_PARTY_SDK_API,
                if (isIntercept) RecordStatus.CHECK_FAILED else RecordStatus.CHECK_SUCCESS,
                code.toInt(),
                linkedMapOf("sdkName" to sdkName,
                    "methodName" to methodName,
                    "schemaVersion" to schemaVersion,
                    "sandboxVersion" to sandboxVersion,
                    "code" to code)
            )
        )
    }

    /**
     * 三方库 API 拦截链路上报事件
     */
    fun _reportThirdPartySdkApiBlockEvent(
        dfid: String, isIntercept: Boolean, sdkName: String, methodName: String, schemaVersion: String, sandboxVersion: String, code: String
    ) {
        // This reads the same systemApiBlockSampleRate as the system-API path.
        val sr = sampleRate?.systemApiBlockSampleRate ?: 0
        if (isIntercept || shouldReport(sr)) {
            val eventArgs = hashMapOf<String, Any>()
            eventArgs["ttp_sandbox_event_scene"] = EventSceneEnum.SANDBOX_THIRD_PARTY_SDK_API_INTERCEPT
            eventArgs["is_intercepted"] = isIntercept.toString().uppercase()
            eventArgs["sdk_name"] = sdkName
            eventArgs["method_name"] = methodName
            eventArgs["schema_version"] = schemaVersion
            eventArgs["request_dfid"] = dfid
            eventArgs["sandbox_version"] = sandboxVersion
            eventArgs["block_code"] = code
            onEventTTP(eventArgs)
        }
    }

    /**
     * App2App API 拦截链路上报事件
     */
    fun reportApp2AppBlockEvent(
        dfid: String,
        isIntercept: Boolean,
        pkgName: String,
        action: String,
        schemaVersion: String,
        sandboxVersion: String,
        code: String
    ) {
        // App2App also reads systemApiBlockSampleRate, and intercepted calls bypass sampling here
        // too.
        val sr = sampleRate?.systemApiBlockSampleRate ?: 0
        if (isIntercept || shouldReport(sr)) {
            val eventArgs = hashMapOf<String, Any>()
            eventArgs["ttp_sandbox_event_scene"] = EventSceneEnum.SANDBOX_APP2APP_INTERCEPT
            eventArgs["is_intercepted"] = isIntercept.toString().uppercase()
            eventArgs["pkg_name"] = pkgName
            eventArgs["action"] = action
            eventArgs["schema_version"] = schemaVersion
            eventArgs["request_dfid"] = dfid
            eventArgs["sandbox_version"] = sandboxVersion
            eventArgs["block_code"] = code
            onEventTTP(eventArgs)
        }
    }

    /**
     * 网络拦截链路上报事件
     */
    fun reportNetworkErrorEvent(event: NetworkErrorEvent) {
        // The AG intercept scene is handed to DispatchReportUtils and never reaches the sandbox
        // event, its sampling or the common attributes added here.
        if (event.scene == EventSceneEnum.AG_NETWORK_INTERCEPT) {
            DispatchReportUtils.reportPumbaaNonTTPRequestIntercept(false,
                event.sourceHost,
                event.host,
                event.path,
                event.urlNoQuery,
                event.networkType,
                event.isDynamic,
                event.webviewPage,
                event.dfid,
                "sandbox-impl"
            )
        } else {
            val eventArgs = hashMapOf<String, Any>()
            eventArgs["ttp_sandbox_event_scene"] = event.scene
            eventArgs["request_host"] = event.host
            eventArgs["request_path"] = event.path
            eventArgs["request_url_no_query"] = event.urlNoQuery
            eventArgs["network_library_type"] = event.networkType
            eventArgs["webview_page"] = event.webviewPage
            eventArgs["request_dfid"] = event.dfid
            eventArgs["block_code"] = event.statusCode
            // Only the block scene adds the source host and the is_dynamic flag. Every other scene
            // is sent without those two keys.
            if (event.scene == EventSceneEnum.AG_NETWORK_BLOCK) {
                //分源域名、动态库上报
                eventArgs["request_source_host"] = event.sourceHost
                eventArgs["is_dynamic"] = if (event.isDynamic) SwitchEnum.TRUE else SwitchEnum.FALSE
            }
            // Network errors are sampled with networkErrorSampleRate, with no bypass for any
            // scene.
            onNetworkErrorSampledEvent(eventArgs)
        }
    }

    /**
     * Treats the rate as a percentage. Zero or a negative rate never reports, and 100 or more
     * always reports. Otherwise Random.nextInt(100) yields 0 to 99, so a rate of 30 passes for 30
     * of those 100 values.
     */
    fun shouldReport(sampleRate: Int): Boolean {
        return sampleRate > 0 && (sampleRate >= 100 || Random.nextInt(100) < sampleRate)
    }

    /**
     * Sends nothing if the sample-rate model was null at initialisation.
     */
    fun onDefaultSampledEvent(eventArgs: HashMap<String, Any>) {
        sampleRate?.let {
            if (shouldReport(it.default)) {
                onEventTTP(eventArgs)
            }
        }
    }

    /**
     * Adds the common attributes into the caller's map before sending it, so the map is changed in
     * place and the log line shows its final contents.
     */
    private fun onEventTTP(eventArgs: HashMap<String, Any>) {
        commonAttribute(eventArgs)
        SandboxManager.config?.report?.onEvent(EVENT_NAME, eventArgs)
        SandboxManager.config?.log?.d(TAG, "SandboxReportUtils ttp_sandbox_event_scene = ${eventArgs["ttp_sandbox_event_scene"]}, reportMap = $eventArgs")
    }

    private fun commonAttribute(reportMap: HashMap<String, Any>) {
        // DispatchReportUtils attributes go in first, so the three sandbox keys written after them
        // replace any entries of the same name. A missing rule group or hash is stored as an empty
        // string.
        DispatchReportUtils.addCommonAttribute(reportMap)
        reportMap["sandbox_active"] = if (SandboxManager.isActivated()) SwitchEnum.TRUE else SwitchEnum.FALSE
        reportMap["cur_rule_group"] = SandboxManager.getExperimentRuleGroup() ?: ""
        reportMap["cur_rule_hash"] = SandboxManager.getExperimentRuleHash() ?: ""
    }

    /**
     * Sends nothing if the sample-rate model was null at initialisation.
     */
    private fun onNetworkErrorSampledEvent(eventArgs: HashMap<String, Any>) {
        sampleRate?.let {
            if (shouldReport(it.networkErrorSampleRate)) {
                onEventTTP(eventArgs)
            }
        }
    }

    /**
     * Public entry point that goes through the hook extension, so one call both handles the event
     * and adds the DFID check record.
     */
    fun reportSystemApiBlockEvent(
        dfid: String, isIntercept: Boolean, className: String, methodName: String, schemaVersion: String, sandboxVersion: String, code: String
    ) {
        hookReportSystemApiBlockEvent(dfid, isIntercept, className, methodName, schemaVersion, sandboxVersion, code)
    }

    /**
     * Same routing as the system-API entry, through the third-party SDK hook.
     */
    fun reportThirdPartySdkApiBlockEvent(
        dfid: String, isIntercept: Boolean, sdkName: String, methodName: String, schemaVersion: String, sandboxVersion: String, code: String
    ) {
        hookReportThirdPartySdkApiBlockEvent(dfid, isIntercept, sdkName, methodName, schemaVersion, sandboxVersion, code)
    }
}
