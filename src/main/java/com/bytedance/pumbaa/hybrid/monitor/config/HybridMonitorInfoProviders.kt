package com.bytedance.pumbaa.hybrid.monitor.config

/**
 * Adds fields of its own to every hybrid monitor report.
 */
interface IHybridMonitorInfoProvider {
    fun provider(): Map<String, Any?>
}
