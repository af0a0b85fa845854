package com.bytedance.pumbaa.hybrid.base

/**
 * What the hybrid hooks watch: page navigation, JS bridge calls, the app's own domains and the
 * JS injection guard.
 */
data class HybridConfig(
    val navigationConfig: NavigationConfig = NavigationConfig(),
    val bridgeConfig: BridgeConfig = BridgeConfig(),
    val innerDomainConfig: InnerDomainConfig = InnerDomainConfig(),
    val jsGuardConfig: JsGuardConfig = JsGuardConfig()
)
