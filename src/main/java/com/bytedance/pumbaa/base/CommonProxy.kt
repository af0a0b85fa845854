package com.bytedance.pumbaa.base

import com.bytedance.pumbaa.common.interfaces.IAppLog
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.bytedance.pumbaa.common.interfaces.ILogger
import com.bytedance.pumbaa.common.interfaces.IStore
import com.bytedance.pumbaa.pdp.api.IPolicyDecision
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService

/**
 * What the host hands every Pumbaa module: getters for its ids, regions and scene flags, and the
 * host services (monitor, logger, store, ...). A null service is looked up by the module itself.
 */
data class CommonProxy(
    val installIdGetter: () -> String,
    val deviceIdGetter: () -> String,
    val userIdGetter: () -> String,
    val currentRegionGetter: () -> String,
    val userRegionGetter: () -> String,
    val regionSourceGetter: () -> String,
    val extraMap: Map<String, () -> Any?> = emptyMap(),
    val eventMonitor: IEventMonitor? = null,
    val logger: ILogger? = null,
    val appLog: IAppLog? = null,
    val store: IStore? = null,
    val exceptionMonitor: IExceptionMonitor? = null,
    val ruleEngine: IRuleEngineService? = null,
    val policyDecision: IPolicyDecision? = null,
    val sceneStatusGetter: Map<String, () -> Boolean> = emptyMap(),
    val btmTraceGetter: (() -> List<String>?)? = null,
    val nxetinfoGetter: (() -> String?)? = null,
    val onePartyDomainList: (() -> Collection<String>)? = null,
    val thirdPartyDomainList: (() -> Collection<String>)? = null,
    val sandboxStateGetter: (() -> String?)? = null,
    val notifySpark: ((String, Map<String, String>) -> Unit)? = null,
    val getSparkEvent: ((String) -> Map<String, String>?)? = null,
)
