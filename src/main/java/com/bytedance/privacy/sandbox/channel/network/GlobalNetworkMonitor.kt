/*
 * Watches finished network requests from two sources, non-native request objects and native
 * callbacks, and turns them into sandbox block and escape events. Both entry points check the
 * request cheaply on the caller's thread and then move the work onto SandboxExecutorService, where
 * handleNetworkEvent sorts the URL into a third-party or AG domain and builds a list of scenes.
 * Each scene passes through handleNetworkErrorEvent, which reports it, tells block observers, and
 * stores a debug record for block scenes only. Native callbacks also send a separate intercept
 * report with the SDK state and the rule state.
 */
package com.bytedance.privacy.sandbox.channel.network

import android.net.Uri

import com.bytedance.privacy.basics.DomainUtils
import com.bytedance.privacy.basics.isNotNullOrEmpty
import com.bytedance.privacy.basics.takeIfNotNullOrEmpty
import com.bytedance.privacy.debug.sandbox.DfidCheckRecord
import com.bytedance.privacy.debug.sandbox.RecordChannel
import com.bytedance.privacy.debug.sandbox.RecordStatus
import com.bytedance.privacy.debug.sandbox.SandboxController
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.intercept.NetWorkTypeEnum
import com.bytedance.privacy.dispatch.intercept.DomainStateMachine
import com.bytedance.privacy.dispatch.utils.DispatchUtils
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.active.INetworkBlockObserver
import com.bytedance.privacy.sandbox.api.report.EventSceneEnum
import com.bytedance.privacy.sandbox.channel.network.helper.DomainTypeIdentifier
import com.bytedance.privacy.sandbox.channel.network.helper.NetworkHelper
import com.bytedance.privacy.sandbox.report.OrbuCombineReporter
import com.bytedance.privacy.sandbox.report.SandboxReportUtils
import com.bytedance.privacy.sandbox.utils.SandboxExecutorService
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.TTKOrbuConstants
import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.TTKResponse
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.api.ITTKOrbuRequestPayload
import com.jalnemex.core.mob.ITTKNativeCallback
import com.jalnemex.core.utils.dataFlowId2Hex
import com.jalnemex.core.utils.isDataFlowIdEmpty

import org.json.JSONObject

/**
 * 全局网络监听器
 */
object GlobalNetworkMonitor: ITTKNativeCallback {

    private const val TAG = "Sandbox_LOG-GlobalNetworkMonitor"

    /**
     * 所有非 TTNet 网络请求的监听接口
     */
    fun <T : ITTKOrbuRequestPayload> onNonTTNetEvent(
        request: ITTKOrbuRequest<T>,
        response: TTKResponse?
    ) {
        // Only TTKNetworkRequest carries the URL, headers and metadata read below; other request
        // kinds are dropped.
        val httpRequest = request as? TTKNetworkRequest ?: return
        val finalUrl = httpRequest.payload().url()

        // A null URL fails both prefix checks, so it returns here as well as any non-HTTP scheme.
        if (finalUrl?.startsWith("http://") != true
            && finalUrl?.startsWith("https://") != true) {
            return
        }

        // The work runs off the calling thread, and the catch means a failing event is only
        // logged, never thrown back to the request path.
        SandboxExecutorService.execute {
            try {
                // 直接从 Request 中获取 Header
                val headers = httpRequest.payload().headers()
                val metaData = httpRequest.metadata()

                val eventHandler = metaData["meta_data_network_type"]
                // If the metadata has no network type, the event is classed as NONE, and NONE can
                // never match the TTNET check for third-party escapes.
                val networkType = eventHandler ?: NetWorkTypeEnum.NONE.name

                val dataFlowId = metaData["x-tt-dataflow-id"]

                // A null response counts as not blocked, with status code 0.
                val isBlocked = response?.block ?: false
                val statusCode = response?.statusCode ?: 0

                handleNetworkEvent(finalUrl, headers, networkType, dataFlowId, isBlocked, statusCode)
            } catch (t: Throwable) {
                SandboxManager.config?.log?.e(TAG, "onNonTTNetEvent run error: $t")
                t.printStackTrace()
            }
        }
    }

    /**
     * Native 网络事件的监听接口，处理方式同 [onNonTTNetEvent]
     */
    override fun onNativeNetworkEvent(
        method: String?,
        url: String?,
        headers: String?,
        body: String?,
        dfid: String?,
        status: Int,
        interceptCost: Int,
        isHardBlockMode: Boolean,
        isBlocked: Boolean
    ) {
        // Unlike the non-native path, native events are dropped entirely while the sandbox network
        // switch is off.
        if (!NetworkManager.sandboxNetworkEnable()) {
            return
        }

        SandboxExecutorService.execute {
            try {
                // Native headers arrive as one string and are parsed into a map first; the network
                // type is always fixed to TTNET here.
                handleNetworkEvent(url, parseHeaderMapFromNativeString(headers), NetWorkTypeEnum.TTNET.name, dfid, isBlocked, status)
                handleInterceptEvent(method, url, dfid, status, interceptCost, isHardBlockMode, isBlocked)
            } catch (t: Throwable) {
                SandboxManager.config?.log?.e(TAG, "onNativeNetworkEvent run error: $t")
                t.printStackTrace()
            }
        }
    }

    /**
     * Builds one intercept report per native request; it returns early only when the URL is null
     * or empty.
     */
    private fun handleInterceptEvent(
        method: String?,
        url: String?,
        dfid: String?,
        status: Int,
        interceptCost: Int,
        isHardBlockMode: Boolean,
        isBlocked: Boolean
    ) {
        val urlString = url?.takeIfNotNullOrEmpty() ?: return

        val uri = android.net.Uri.parse(urlString) ?: return
        val data = JSONObject()
        data.put("request_channel", "NETWORK_NATIVE")
        data.put("dataflow_id_source", dfid)
        // Both the raw dataflow id and its hex form are sent.
        data.put("dataflow_id", dataFlowId2Hex(dfid))
        data.put("intercept_cost_time", interceptCost)
        data.put("intercept_result_status_code", status)

        data.put("orbu_sdk_enable_state", TTKOrbu.getCurOrbuState())
        data.put("orbu_sdk_internal_enable_state", TTKOrbu.getCurOrbuInternalState())
        data.put("orbu_sdk_version", TTKOrbu.getOrbuSDKVersion())
        data.put("rule_hash", TTKOrbu.getRuleHash())
        val rulesExperimentGroup = SandboxManager.config?.sandboxSettingsModel?.sandboxBlockConfig?.invoke()?.rulesExperimentGroup ?: ""
        data.put("experiment_group", rulesExperimentGroup)

        // A negative status means no intercept result exists; for example, status -1 gives 0 and
        // status 0 gives 1.
        data.put("intercept_result_exist", if (status >= 0) 1 else 0)
        data.put("block_mode", if (isHardBlockMode) "hard" else "soft")
        // The value is inverted against the flag: blocked gives 0, allowed gives 1.
        data.put("intercept_result", if (isBlocked) 0 else 1)

        // Failures while building the payload or the domain type are swallowed, so the report
        // below is still sent without those fields.
        runCatching {
            if (isDataFlowIdEmpty(dfid)
                || status != 0 ||
                TTKOrbuConstants.isTransitionDFID(dfid)) {
                data.put("payload", "Native#${method}#${uri.buildUpon().clearQuery()}")
            }
            data.put(
                "domain_type",
                DomainTypeIdentifier.identify(uri.host)
            )
        }

        OrbuCombineReporter.onEvent("pns_sandbox_intercept", data)
    }

    /**
     * Returns without any event when the URL is empty or when isThirdPartyDomain gives null,
     * meaning the domain was not classified. One request can produce two scenes, a block and an
     * intercept, and each scene is handled on its own.
     */
    private fun handleNetworkEvent(
        url: String?,
        headers: Map<String, List<String?>?>?,
        networkType: String,
        dataFlowId: String?,
        isBlocked: Boolean,
        statusCode: Int
    ) {
        val urlString = url?.takeIfNotNullOrEmpty() ?: return

        val uri = android.net.Uri.parse(urlString) ?: return
        val host = uri.host ?: ""
        val path = uri.path ?: ""
        val urlNoQuery = uri.buildUpon().clearQuery().toString()
        // The page URL comes from a request header; it is taken as empty when missing and then
        // passed through addHttpsPrefix.
        val pageUrl = NetworkHelper.getHeadersValue(headers, "x-tt-web-page-url").orEmpty()
            .run {
                DomainUtils.addHttpsPrefix(this)
            }
        val isThirdPartyDomain = DispatchUtils.isThirdPartyDomain(url)
        if (isThirdPartyDomain != null) {
            val eventList = mutableListOf<EventSceneEnum>()
            val isDynamic: Boolean
            val sourceHost: String
            if (isThirdPartyDomain) {
                if (isBlocked) {
                    eventList.add(EventSceneEnum.THIRD_PARTY_NETWORK_BLOCK)
                }
                // A third-party escape needs the feature check, the TTNET type and a non-empty
                // dfid equal to either the fixed id or the configured fallback dfid.
                if (needCheckThirdPartyEscape() && networkType == NetWorkTypeEnum.TTNET.name &&
                    (dataFlowId.isNotNullOrEmpty())
                    && (dataFlowId == "672137215" || dataFlowId == NetworkManager.getThirdPartyFallbackDFID()) ) {
                    eventList.add(EventSceneEnum.THIRD_PARTY_NETWORK_INTERCEPT)
                }
                // Third-party hosts are never marked dynamic, and they report their own host as
                // the source host.
                isDynamic = false
                sourceHost = host
            } else {
                val secondLevelDomain = DispatchUtils.parseSecondLevelDomain(host)
                isDynamic = DispatchUtils.isDynamicDomainBySecondLevel(secondLevelDomain)
                // For AG domains the source host comes from a header and may be empty.
                sourceHost = NetworkHelper.getHeadersValue(headers, "x-sandbox-source-host").orEmpty()
                if (isBlocked) {
                    eventList.add(EventSceneEnum.AG_NETWORK_BLOCK)
                }
                // An AG escape is flagged when the domain state machine asks for a report, or when
                // the escape check is on and the dfid is one of two fixed ids.
                if (hasAgRequestEscape(url) ||
                    (needCheckAgEscape() && (dataFlowId == "671088895" || dataFlowId == "672137215") )
                ) {
                    eventList.add(EventSceneEnum.AG_NETWORK_INTERCEPT)
                }
            }
            eventList.forEach {
                handleNetworkErrorEvent(
                    NetworkErrorEvent(
                        scene = it,
                        sourceHost = sourceHost,
                        host = host,
                        path = path,
                        urlNoQuery = urlNoQuery,
                        networkType = networkType,
                        isDynamic = isDynamic,
                        webviewPage = pageUrl,
                        dfid = dataFlowId.orEmpty(),
                        statusCode = statusCode
                    )
                )
            }
        }
    }

    /**
     * Every scene is reported through the twin method first; only the two block scenes, which map
     * to CHECK_FAILED, are also kept as a DFID check record.
     */
    private fun handleNetworkErrorEvent(event: NetworkErrorEvent) {
        handleNetworkErrorEventTwin(event)

        // A linked map keeps the detail rows in insertion order, with Source Host added last and
        // only for AG scenes.
        val details = linkedMapOf(
            "Host" to event.host,
            "Path" to event.path,
            "Network Type" to event.networkType
        )
        // Any scene outside the four network scenes leaves after the report, with no record made.
        val (channel, status) = when (event.scene) {
            EventSceneEnum.AG_NETWORK_BLOCK, EventSceneEnum.AG_NETWORK_INTERCEPT -> {
                details["Source Host"] = event.sourceHost
                RecordChannel.AG_NETWORK to
                        if (event.scene == EventSceneEnum.AG_NETWORK_INTERCEPT)
                            RecordStatus.REQUEST_ESCAPE
                        else
                            RecordStatus.CHECK_FAILED
            }
            EventSceneEnum.THIRD_PARTY_NETWORK_BLOCK, EventSceneEnum.THIRD_PARTY_NETWORK_INTERCEPT -> {
                RecordChannel.THIRD_PARTY_NETWORK to
                        if (event.scene == EventSceneEnum.THIRD_PARTY_NETWORK_INTERCEPT)
                            RecordStatus.REQUEST_ESCAPE
                        else
                            RecordStatus.CHECK_FAILED
            }
            else -> return
        }

        if (status == RecordStatus.CHECK_FAILED) {
            SandboxController.addDFIDCheckRecord(
                DfidCheckRecord(
                    dfid = event.dfid,
                    channel = channel,
                    status = status,
                    statusCode = event.statusCode,
                    content = details
                )
            )
        }
    }

    /**
     * 处理网络层面的 error 事件
     */
    fun handleNetworkErrorEventTwin(event: NetworkErrorEvent) {
        // 汇报事件
        SandboxReportUtils.reportNetworkErrorEvent(event)

        // Debug logging here, like the report above, happens for every scene, whether it is a
        // block or an escape.
        SandboxManager.config?.log?.d(
            TAG,
            "handleNetworkErrorEvent: scene=${event.scene}, dfid=${event.dfid}, networkType=${event.networkType}, urlNoQuery=${event.urlNoQuery}"
        )

        // 拦截事件需要通知 Observer
        if (event.scene == EventSceneEnum.AG_NETWORK_BLOCK
            || event.scene == EventSceneEnum.THIRD_PARTY_NETWORK_BLOCK) {
            // 通知所有网络拦截的 Observer
            synchronized(SandboxManager.networkBlockObservers) {
                // Iterates while holding the list's monitor, so code that locks the same list
                // cannot change it mid-loop; observer callbacks run on the executor thread with
                // that lock held.
                for (observer: INetworkBlockObserver in SandboxManager.networkBlockObservers) {
                    observer.onNetworkRequestBlock(event.urlNoQuery, event.networkType)
                }
            }
        }
    }

    /**
     * Splits on newlines, then on ": ". Lines that do not give exactly two parts are skipped, and
     * repeated keys collect their values in order. For example, "A: 1\nA: 2\nB: x: y" gives A→[1,
     * 2], and B is dropped.
     */
    private fun parseHeaderMapFromNativeString(urlHeader: String?): Map<String, List<String>>? {
        urlHeader ?: return null
        val headerMap: MutableMap<String, MutableList<String>> = LinkedHashMap()
        val headers = urlHeader.split("\n").toTypedArray()
        for (header in headers) {
            val pair = header.split(": ").toTypedArray()
            if (pair.size != 2) {
                continue
            }
            val valueList = headerMap[pair[0]] ?: ArrayList()
            valueList.add(pair[1])
            headerMap[pair[0]] = valueList
        }
        return headerMap
    }

    /**
     * All three must hold; a missing network model counts as disabled.
     */
    private fun needCheckAgEscape(): Boolean =
        DispatchManager.isUSTTP() &&
                NetworkManager.networkModel?.enableCheckAgEscape?: false &&
                NetworkManager.hasBootAgConfig()

    /**
     * Needs the US flag and the model switch; a missing network model counts as disabled.
     */
    private fun needCheckThirdPartyEscape(): Boolean =
        DispatchManager.isUSTTP() &&
        NetworkManager.networkModel?.enableCheckThirdPartyEscape ?: false

    /**
     * 检测是否有 Ag 的域名请求发送出去
     */
    private fun hasAgRequestEscape(finalUrl: String): Boolean {
        // An empty URL is treated as no escape without asking the state machine; otherwise the
        // decided state's isReport flag is the answer.
        if (finalUrl.isEmpty()) return false
        val state = DomainStateMachine.decideDomainState(finalUrl)
        return state.isReport
    }

}
