/*
 * Wraps an external orbu SDK behind the ITTKOrbu interface. activeOrbu maps the caller's state
 * string to an SDK state, then either activates the SDK or, for "DISABLE_SDK", completes at once;
 * when the SDK's activation result arrives, timing, counts and report events are recorded. Request
 * checks enter through shouldInterceptTTKRequest, pass through two companion hooks and reach the
 * twin method. That method blocks non-network requests while pre-active, otherwise asks the SDK
 * interceptors for the request's channel, and reports the outcome. Fields written during
 * activation are read by the request path, so requests arriving before activeOrbu see the
 * defaults: "DISABLE_SDK" and interception off.
 */
package com.jalnemex.core.impl

import android.os.SystemClock
import android.util.Log

import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.channel.network.GlobalNetworkMonitor
import com.bytedance.privacy.sandbox.channel.network.NetworkManager
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.TTKOrbuConstants
import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.TTKOrbuContext
import com.jalnemex.core.adapter.TTKResponse
import com.jalnemex.core.adapter.getDescription
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.api.ITTKOrbu
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.api.ITTKOrbuRequestPayload
import com.jalnemex.core.api.ITTKOrbusActiveCallback
import com.jalnemex.core.config.BootConfig
import com.jalnemex.core.init.HardBlockConfigManager
import com.jalnemex.core.logger.SandboxActivationJournal
import com.jalnemex.core.logger.SandboxBootLogger
import com.jalnemex.core.mob.MobUtils
import com.jalnemex.core.utils.dataFlowId2Hex
import com.jalnemex.core.utils.isHexDataFlowIdEmpty
import com.jalnemex.debug.ui.AlertManager

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

import org.json.JSONObject

import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayloadBase
import ttp.orbu.sdk.TTPOrbuSdk
import ttp.orbu.sdk.init.TTPOrbuActiveResult
import ttp.orbu.sdk.init.TTPOrbuContext
import ttp.orbu.sdk.init.TTPOrbusActiveCallback

internal class TTPOrbuDelegate : ITTKOrbu {
    private val TAG = "orbu.TTPOrbuDelegate"

    // 设置接口拦截开关
    @Volatile
    private var enableIntercept = false
    // 设置是否需要复杂表达式
    @Volatile
    private var enableInterceptExpr = false
    // 设置当前orbu状态
    private var curState =
        AtomicReference<String>("DISABLE_SDK")
    // 设置当前orbu内部状态
    private var sdkInternalEnableState = AtomicReference<String>(
        "unknown"
    )
    // 设置orbu激活次数
    private var sandboxActiveCounter = AtomicInteger(0)
    // 设置orbu实验分桶标识
    private var sandboxRulesExperimentGroup = ""
    // 设置端上上报策略
    private var nativeReportStrategy: Int = 0

    // 获取当前orbu状态
    override fun getCurOrbuState(): String {
        // Holds the raw state string from the last activeOrbu call, or "DISABLE_SDK" if activeOrbu
        // has not run yet.
        return curState.get()
    }

    // 获取当前orbu内部状态
    override fun getCurOrbuInternalState(): String {
        // Stays "unknown" until an SDK activation result arrives, which sets "enable" or
        // "disable"; it becomes "disable" if activateOrbu throws, and the disabled path leaves it
        // unchanged.
        return sdkInternalEnableState.get()
    }

    // 获取端上上报策略
    override fun nativeReportStrategy(): Int {
        // Stays 0 until activeOrbu copies the value from the context.
        return nativeReportStrategy
    }

    // 是否需要采样丢弃
    override fun hitSampleDrop(): Boolean {
        // Returns false when no event reporter is registered, so the absence of a reporter never
        // counts as a drop.
        return TTKOrbu.eventReport() ?.hitSampleDrop("pns_sandbox_intercept") == true
    }

    // 获取启动配置
    override fun getBootConfig(): BootConfig {
        // Builds a new default BootConfig on each call; nothing recorded during activation goes
        // into it.
        return BootConfig()
    }

    // 激活orbu
    override fun activeOrbu(
        context: TTKOrbuContext,
        ttkOrbuState: String,
        activeCallback: ITTKOrbusActiveCallback
    ) {
        // 设置orbu状态
        curState.set(ttkOrbuState)
        // With org.json's optString, a missing key yields an empty string rather than null, so the
        // group is "" in that case and is still passed to HardBlockConfigManager.
        sandboxRulesExperimentGroup = context.extraInfo.optString("sandbox_rules_experiment_group")
        nativeReportStrategy = context.nativeReportStrategy
        // Written before the state branch, so getStoreRegion has a value even when the SDK is
        // never activated.
        storeRegion = context.getRegion()

        // 设置TTPOrbuSdk对应的启动状态
        val ttpOrbuState = when (ttkOrbuState) {
            "ENABLE" -> TTPOrbuSdk.OrbuState.ENABLE
            "PRE_ACTIVE" -> TTPOrbuSdk.OrbuState.PRE_ACTIVE
            else -> TTPOrbuSdk.OrbuState.DISABLE
        }
        // 设置接口拦截开关
        enableIntercept = ttpOrbuState != TTPOrbuSdk.OrbuState.DISABLE && ttkOrbuState != "DISABLE_SDK"

        // 记录启动时间
        val journal = SandboxActivationJournal(SystemClock.uptimeMillis(), SystemClock.uptimeMillis())

        // Only the exact string "DISABLE_SDK" skips the SDK. Any other unrecognised value, for
        // example "FOO", still activates the SDK with state DISABLE, and enableIntercept stays
        // false.
        if (ttkOrbuState != "DISABLE_SDK") {
            // 激活orbu sdk
            activateOrbuSdk(ttpOrbuState, context, activeCallback, journal)
            // 设置当前rule group
            HardBlockConfigManager.setCurrentRuleGroup(sandboxRulesExperimentGroup)
        } else {
            // 处理禁用状态
            handleDisabledState(activeCallback, journal)
        }
    }

    // 激活orbu sdk
    private fun activateOrbuSdk(
        ttpOrbuState: TTPOrbuSdk.OrbuState,
        context: TTKOrbuContext,
        activeCallback: ITTKOrbusActiveCallback,
        activationJournal: SandboxActivationJournal
    ) {
        // Any Throwable from the SDK is caught here, so activation failure never reaches the
        // caller. In that case the internal state becomes "disable", the error is reported, and
        // activeCallback receives nothing from this path.
        try {
            TTPOrbuSdk.activateOrbu(ttpOrbuState,
                TTPOrbuContext(
                    context.getRegion(),
                    context.getUserId(),
                    context.getDeviceId(),
                    context.getUserAction(),
                    context.applicationContext,
                    context.extraInfo
                ),
                object : TTPOrbusActiveCallback {
                    // Runs for each activation result the SDK delivers; each one goes through
                    // handleActivationResponse with the same journal and caller callback.
                    override fun response(result: TTPOrbuActiveResult) {
                        // 处理激活响应
                        handleActivationResponse(result, activationJournal, activeCallback)
                    }
                }
            )
        } catch (e: Throwable) {
            // Setting "disable" makes interceptRequest return null for every request until a later
            // activation result sets "enable".
            sdkInternalEnableState.set(
                "disable"
            )
            TTKOrbu.eventReport()?.onError(e)
        }
    }

    // 处理激活响应
    private fun handleActivationResponse(
        result: TTPOrbuActiveResult,
        activationJournal: SandboxActivationJournal,
        activeCallback: ITTKOrbusActiveCallback
    ) {
        // The callback time is stamped first, so the journal stored for SandboxBootLogger already
        // holds the activation-to-callback cost.
        activationJournal.activationCallback = SystemClock.uptimeMillis()
        SandboxBootLogger.setLastActivationJournal(activationJournal)

        // The counter grows with every SDK result and every disabled activation, so repeated
        // activeOrbu calls keep raising the reported count.
        val activeCount = sandboxActiveCounter.incrementAndGet()
        activationJournal.activeCount = activeCount
        // Must be set before logging and reporting, because both read sdkInternalEnableState and
        // should see this result.
        sdkInternalEnableState.set(if (result.shouldActive) "enable" else "disable")
        logActivationResult(result, activationJournal, activeCount)
        // The caller's callback fires only if the SDK reports that native networking loaded;
        // otherwise the caller is not notified.
        handleNativeNetResult(result, activeCallback)
        reportActivationEvent(result, activationJournal, activeCount)
    }

    // 处理禁用状态
    private fun handleDisabledState(
        activeCallback: ITTKOrbusActiveCallback,
        activationJournal: SandboxActivationJournal
    ) {
        // No SDK call happens on this path, so the end and callback times share one timestamp.
        val currentTime = SystemClock.uptimeMillis()
        activationJournal.activationEnd = currentTime
        activationJournal.activationCallback = currentTime
        SandboxBootLogger.setLastActivationJournal(activationJournal)
        // The count is incremented but, unlike the response path, not written into the journal.
        sandboxActiveCounter.incrementAndGet()

        // The disabled path always reports 1, matching the lowest outcome of
        // handleNativeNetResult.
        activeCallback.onActiveCallback(1)
    }

    // 日志记录
    private fun logActivationResult(result: TTPOrbuActiveResult, activationJournal: SandboxActivationJournal, activeCount: Int) {
        // Takes the init cost from SandboxBootLogger and derives the threshold value and its
        // validity from this journal's activation-to-callback cost. All of it is written as one
        // warning-level log line.
        val initConfigurationCost = SandboxBootLogger.getInitCost()
        val activationCost = activationJournal.getActivationToCallbackCost()
        val firstDfidCost = SandboxBootLogger.getThreshold(activationCost)
        val isFirstDfidValid = SandboxBootLogger.isThresholdValid(activationCost)

        Log.w(TAG, "[TTP Wrapper] version=${getOrbuSDKVersion()}, active=${result.shouldActive}, intercept=${enableIntercept}\n" +
                "activeTime=$activeCount, initConfigurationCost=${initConfigurationCost}ms, " +
                "activationCost=${activationJournal.getActivationCost()}ms, activationToCallbackCost=${activationCost}ms\n" +
                "initToFirstDFIDValid=${isFirstDfidValid}, initToFirstDFID=${firstDfidCost}ms")
    }

    // 处理网络结果
    private fun handleNativeNetResult(result: TTPOrbuActiveResult, activeCallback: ITTKOrbusActiveCallback) {
        // Trace: intercept on, shouldActive true and enableInterceptExpr true gives 3; the same
        // without enableInterceptExpr gives 2; intercept off or shouldActive false gives 1.
        if (result.resultOfLoadNativeNet) {
            // 根据情况返回激活结果
            activeCallback.onActiveCallback(
                if (enableIntercept && result.shouldActive && enableInterceptExpr) 3
                else if (enableIntercept && result.shouldActive) 2
                else 1
            )
        }
    }

    // 上报激活事件
    private fun reportActivationEvent(result: TTPOrbuActiveResult, activationJournal: SandboxActivationJournal, activeCount: Int) {
        // Skipped when no reporter is registered or the "pns_sandbox_sdk_event" sample is dropped,
        // so counters and states change even when nothing is reported.
        val report = TTKOrbu.eventReport()
        if (report != null && !report.hitSampleDrop("pns_sandbox_sdk_event")) {
            // The activation-to-callback cost is sent as the internal init time and also feeds the
            // threshold fields below.
            val firstDfidCost = activationJournal.getActivationToCallbackCost()
            val isFirstDfidValid = SandboxBootLogger.isThresholdValid(firstDfidCost)
            val firstDfidCostValue = SandboxBootLogger.getThreshold(firstDfidCost)

            val extraInfo = JSONObject().apply {
                put("orbu_sdk_init_time", activationJournal.getActivationCost())
                put("orbu_sdk_internal_init_time", firstDfidCost)
                put("orbu_sdk_enable_state", curState.get())
                put("experiment_group", sandboxRulesExperimentGroup)
                put("orbu_sdk_internal_enable_state", sdkInternalEnableState.get())
                put("orbu_sdk_result_native_net", result.resultOfLoadNativeNet)
                put("orbu_sdk_threshold_valid", if (isFirstDfidValid) 1 else 0)
                put("orbu_sdk_threshold", firstDfidCostValue)
                put("orbu_sdk_active_count", activeCount)
                put("orbu_sdk_version", getOrbuSDKVersion())
            }

            report.onEvent("pns_sandbox_sdk_event", extraInfo)
        }
    }

    // 是否需要拦截请求
    override fun <T : ITTKOrbuRequestPayload> shouldInterceptTTKRequest(request: ITTKOrbuRequest<out T>): TTKResponse? {
        // Routes through the debug hook, which calls the network hook, which calls the twin
        // method. Every response therefore reaches AlertManager, and the network monitor when
        // enabled.
        return com_jalnemex_core_impl_TTPOrbuDelegate_com_jalnemex_debug_LancetHook_shouldInterceptTTKRequest(this, request)
    }

    // 拦截请求的实际逻辑
    fun <T : ITTKOrbuRequestPayload> `TTPOrbuDelegate__shouldInterceptTTKRequest$___twin___`(request: ITTKOrbuRequest<out T>): TTKResponse? {
        // Wall-clock and thread-time starts are taken at entry, so the reported wrapper costs
        // include the pre-active check and the header work.
        val startTimeMillis = MobUtils.getCurMillis()
        val startTimeMillis2 = MobUtils.getCurThreadMillis()
        // 取出DataFlowId相应的值
        val dataFlowId: String? = request.metadata()["x-tt-dataflow-id"]
        val dataFlowIdHex = dataFlowId2Hex(dataFlowId)

        // 获取Payload
        val payload = if (request.channel() == Channel.SETTINGS) "" else request.payload().toString()

        // 判断DataFlowId是否为空
        val isDataFlowIdEmpty = isHexDataFlowIdEmpty(dataFlowIdHex)

        // 记录请求链路
        TTKOrbu.eventReport()?.onTTKRequest(request, !isDataFlowIdEmpty)

        // While pre-active, only NETWORK channel requests reach the interceptors. Every other
        // channel gets a fixed non-blocking response and only the pre-active event, never the
        // normal intercept event.
        if (curState.get() == "PRE_ACTIVE" && request.channel() != Channel.NETWORK) {
            // 如果处于预激活阶段且不是网络请求，记录请求链路并直接返回失败
            handlePreActiveState(request, dataFlowId, dataFlowIdHex, payload)
            return TTKResponse.Builder()
                .statusCode(90001)
                .description("Can not transmit data in pre_active status")
                .block(false)
                .build()
        }

        // Started after the pre-active gate, so intercept_cost_time measures only
        // interceptRequest.
        val interceptStartTime = MobUtils.getCurMillis()
        // 检查是否需要拦截此次请求，并返回相应的响应结果
        val response = interceptRequest(request, dataFlowIdHex)

        // 上报请求拦截信息
        reportInterceptEvent(request, response, dataFlowId, dataFlowIdHex, payload, interceptStartTime, startTimeMillis, startTimeMillis2, isDataFlowIdEmpty)

        // Null means interception is off, the SDK is not enabled, no interceptor answered, or an
        // interceptor threw.
        return response
    }

    // 处理预激活状态下的请求
    private fun handlePreActiveState(request: ITTKOrbuRequest<*>, dataFlowId: String?, dataFlowIdHex: String?, payload: String) {
        // Uses the same sampling key as normal intercept events, so both kinds of record are
        // dropped at the same rate.
        val report = TTKOrbu.eventReport()
        if (report != null && !report.hitSampleDrop("pns_sandbox_intercept")) {
            val extraInfo = JSONObject().apply {
                put("request_channel", request.channel().name)
                put("orbu_sdk_version", getOrbuSDKVersion())
                put("orbu_sdk_enable_state", curState)
                put("experiment_group", sandboxRulesExperimentGroup)
                put("rule_hash", getRuleHash())
                put("orbu_sdk_internal_enable_state", sdkInternalEnableState)
                // Cost and result are fixed here because no interceptor ran.
                put("intercept_cost_time", 0)
                put("intercept_result", 1 /* true */)
                put("dataflow_id_source", dataFlowId ?: "")
                // The prefix separates pre-active records from normal ones, for example
                // "PRE_ACTIVE#" followed by the hex id or by "null" when the hex id is null.
                put("dataflow_id", "PRE_ACTIVE#${dataFlowIdHex}")
                put("payload", "PRE_ACTIVE#${payload}")
            }
            report.onEvent("pns_sandbox_intercept", extraInfo)
        }
    }

    // 检查是否需要拦截此次请求，并返回相应的响应结果
    private fun <T : ITTKOrbuRequestPayload> interceptRequest(request: ITTKOrbuRequest<out T>, dataFlowIdHex: String?): TTKResponse? {
        // Both gates are required: the flag comes from activeOrbu, and the state from the SDK's
        // result. Between the two, the state is "unknown", so requests pass with null.
        if (enableIntercept && sdkInternalEnableState.get() == "enable") {
            try {
                // A channel with no entry, or an entry that is not a List, gives null, and the
                // loop is skipped.
                val interceptors = TTPOrbuSdk.interceptorsMap()[request.channel()] as? List<ITTPOrbuInterceptor<ITTPOrbuRequestPayloadBase>>
                interceptors?.forEach {
                    // The first non-null response returns straight from the function, so later
                    // interceptors for the channel are not asked.
                    val response = it.shouldInterceptRequest(request as ITTPOrbuRequest<ITTPOrbuRequestPayloadBase>)
                    if (response != null) {
                        // 处理拦截结果
                        return TTKResponse.Builder()
                            .statusCode(response.statusCode)
                            .description(response.description)
                            .block(HardBlockConfigManager.isResultNeedHardBlock(request.channel(), dataFlowIdHex, response.statusCode))
                            .build()
                    }
                }
            } catch (e: Throwable) {
                // A throwing interceptor is reported, and the request falls through to null, so it
                // is not intercepted.
                TTKOrbu.eventReport()?.onError(e)
            }
        }
        return null
    }

    // 上报请求拦截信息
    private fun reportInterceptEvent(request: ITTKOrbuRequest<*>, response: TTKResponse?, dataFlowId: String?, dataFlowIdHex: String?,
                                     payload: String, interceptStartTime: Long, wrapperStartTime: Long,
                                     wrapperThreadStartTime: Long, isDataFlowIdEmpty: Boolean) {
        val report = TTKOrbu.eventReport()
        if (report != null && !report.hitSampleDrop("pns_sandbox_intercept")) {
            // Measured from the start taken just before interceptRequest, so this equals the
            // interceptor lookup and call time.
            val interceptCostTime = MobUtils.getCurMillis() - interceptStartTime
            // A null response also counts as not blocked, giving interceptResult 1.
            val interceptResult = if (!isBlock(response)) 1 else 0
            // exist separates "an interceptor answered" from "no answer", which interceptResult
            // alone cannot show.
            var exist : Int = 0
            if (response != null) {
                exist = 1
            }
            // Block mode depends only on the channel's configuration, not on this response.
            val blockMode = if (HardBlockConfigManager.isChannelNeedHardBlock(request.channel())) "hard" else "soft"
            val extraInfo = JSONObject().apply {
                // 请求信息
                put("request_channel", request.channel().name)
                // Orbu 信息
                put("orbu_sdk_version", getOrbuSDKVersion())
                put("orbu_sdk_enable_state", curState)
                put("orbu_sdk_internal_enable_state", sdkInternalEnableState)
                // 拦截信息
                put("intercept_cost_time", interceptCostTime)
                put("intercept_result", interceptResult)
                put("dataflow_id_source", dataFlowId ?: "")
                put("dataflow_id", dataFlowIdHex)
                put("intercept_result_exist", exist)
                put("intercept_result_status_code", getStatusCode(response))
                put("intercept_result_reason", getDescription(response))
                put("experiment_group", sandboxRulesExperimentGroup)
                put("rule_hash", getRuleHash())
                put("block_mode", blockMode)
            }
            // Payload is attached only when the status code is non-zero, the hex id is empty, or
            // the id is a transition id. A status-0 request with a real id is reported without its
            // payload.
            val isDefaultDFID = TTKOrbuConstants.isTransitionDFID(request.metadata()["x-tt-dataflow-id"])
            if (getStatusCode(response) != 0 || isDataFlowIdEmpty || isDefaultDFID) {
                extraInfo.put("payload", payload)
            }
            // domain_type is available only on TTKNetworkRequest, so other request types omit the
            // key.
            if (request is TTKNetworkRequest) {
                extraInfo.put("domain_type", request.domainType)
            }
            // Measured from the twin method's entry, so these costs cover the whole check plus
            // building this report, unlike intercept_cost_time.
            val mobInterceptCostTime = MobUtils.getCurMillis() - wrapperStartTime
            val mobInterceptCostThreadTime = MobUtils.getCurThreadMillis() - wrapperThreadStartTime
            extraInfo.put("wrapper_cost_time", mobInterceptCostTime)
            extraInfo.put("wrapper_cost_thread_time", mobInterceptCostThreadTime)
            report.onEvent("pns_sandbox_intercept", extraInfo)
            Log.d(TAG, "[TTP Wrapper] state=${sdkInternalEnableState}" +
                ", channel=${request.channel().name}" +
                ", dataFlowId=${dataFlowIdHex}" +
                ", block=${isBlock(response)}" +
                ", blockCode=${getStatusCode(response)}" +
                ", blockReason=${getDescription(response)}" +
                ", interceptCost=${interceptCostTime}ms" +
                ", wrapperCost=${mobInterceptCostTime}ms" +
                ", wrapperThreadCost=${mobInterceptCostThreadTime}ms" +
                ", thread=${Thread.currentThread()}" +
                " ,isDefaultDFID=${isDefaultDFID}" +
                "，payload=${payload}")
        }
    }

    // 是否启用拦截器
    override fun enableInterceptor(): Boolean {
        // Reflects only the last activeOrbu state; unlike interceptRequest, it does not also
        // require the SDK's internal state to be "enable".
        return enableIntercept
    }

    // 获取实验分组
    override fun getExperimentGroup(): String {
        return sandboxRulesExperimentGroup
    }

    /**
     * Remains null until activeOrbu runs.
     */
    private var storeRegion: String?= null
    override fun getStoreRegion(): String? {
        return storeRegion
    }

    /**
     * Holds the two hooks that shouldInterceptTTKRequest runs through: the debug hook wraps the
     * network hook, which wraps the twin method.
     */
    companion object {
        // 调试钩子：拦截结果交给AlertManager
        @JvmStatic
        @Insert("shouldInterceptTTKRequest")
        @TargetClass("com.jalnemex.core.impl.TTPOrbuDelegate")
        fun <T : ITTKOrbuRequestPayload> com_jalnemex_core_impl_TTPOrbuDelegate_com_jalnemex_debug_LancetHook_shouldInterceptTTKRequest(
            delegate: TTPOrbuDelegate,
            request: ITTKOrbuRequest<out T>
        ): TTKResponse? {
            // The network hook runs first, so AlertManager sees the final response, including the
            // null produced when the twin method throws.
            val response = com_jalnemex_core_impl_TTPOrbuDelegate_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_shouldInterceptTTKRequest(delegate, request)
            AlertManager.onEvent(request, response)
            return response
        }

        // 网络钩子：捕获异常并通知网络监控
        @JvmStatic
        @Insert("shouldInterceptTTKRequest")
        @TargetClass(value = "com.jalnemex.core.impl.TTPOrbuDelegate", scope = Scope.ALL_SELF)
        fun <T : ITTKOrbuRequestPayload> com_jalnemex_core_impl_TTPOrbuDelegate_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_shouldInterceptTTKRequest(
            delegate: TTPOrbuDelegate,
            request: ITTKOrbuRequest<out T>
        ): TTKResponse? {
            // Starts as null, so if the twin method throws an Exception, the caller gets null and
            // the request is not intercepted. Throwables that are not Exceptions still propagate.
            var response: TTKResponse? = null
            try {
                response = delegate.`TTPOrbuDelegate__shouldInterceptTTKRequest$___twin___`(request)
                // The monitor is notified only when the sandbox network is enabled and the twin
                // method returned normally.
                if (NetworkManager.sandboxNetworkEnable()) {
                    GlobalNetworkMonitor.onNonTTNetEvent(request, response)
                }
            } catch (e: Exception) {
                SandboxManager.config?.log?.e("Sandbox_LOG-NetworkLancet", "shouldInterceptTTKRequest error: $e")
                e.printStackTrace()
            }
            return response
        }
    }

}
