package com.bytedance.helios.cache

import com.bytedance.helios.api.host.IRuleEngine

/**
 * Holds the rule engine that rule-driven cache strategies ask.
 */
object CacheController {
    @JvmField
    @Volatile
    var sRuleEngine: IRuleEngine? = null
}
