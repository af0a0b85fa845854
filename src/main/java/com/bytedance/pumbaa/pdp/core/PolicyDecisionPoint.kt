package com.bytedance.pumbaa.pdp.core

import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/**
 * The rule engine that the decisions use: the one handed in at init, else the registered one.
 */
object PolicyDecisionPoint {
    @Volatile
    private var engine: IRuleEngineService? = null

    var rulerEngineService: IRuleEngineService
        get() = engine ?: ServiceManager.get().getService(IRuleEngineService::class.java)!!.also { engine = it }
        set(value) {
            engine = value
        }
}
