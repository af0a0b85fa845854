/*
 * Bundles the common, rule engine and BPEA proxies into one value.
 */
package com.bytedance.pumbaa.api

import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.bpea.adapter.api.BPEAProxy
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineProxy

/**
 * No parameter has a default, so all three proxies must be given.
 */
data class PumbaaProxy(
    val commonProxy: CommonProxy,
    val ruleEngineProxy: IRuleEngineProxy,
    val bpeaProxy: BPEAProxy
)
