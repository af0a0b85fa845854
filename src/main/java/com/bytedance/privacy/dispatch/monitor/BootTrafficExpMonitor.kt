/*
 * Compares the CDN region recorded by BootDomainInterceptor for each boot-phase response against
 * the current region, and reports every mismatch. checkBootTrafficExp does work only after the
 * boot state has ended, the current region is a valid store region and the US TTP flag is set.
 * When any of these conditions fails, it returns without clearing the list or marking itself
 * checked. After a full run the list is cleared and isChecked is set, which stops the interceptor
 * from adding more entries.
 */
package com.bytedance.privacy.dispatch.monitor

import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.monitor.BootDispatchBean
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import com.bytedance.privacy.dispatch.state.DispatchStateCache
import com.bytedance.privacy.region.RegionManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 检查启动阶段收集的 CDN 区域与当前区域是否一致，不一致时上报
 */
object BootTrafficExpMonitor {
    val TAG = "Dispatch_LOG-Region_LOG-BootTrafficExpMonitor"

    internal val bootDispatchBeans = CopyOnWriteArrayList<BootDispatchBean>()

    private val isChecked = AtomicBoolean(false)

    fun checkBootTrafficExp() {
        // Each early return leaves the beans and isChecked untouched, so a later call can still
        // run the check.
        if (DispatchStateCache.isBootState()) return

        val isValidRegion = RegionManager.getCurrentRegion().isValidStoreRegion
        if (!isValidRegion) return

        val isUSTTP = RegionManager.isUSTTPRegion
        if (!isUSTTP) return

        DispatchManager.config?.log?.d(TAG, "BootTrafficExpMonitor_checkBootTrafficExp_bootDispatchBeans_size = ${bootDispatchBeans.size}, isChecked = $isChecked, isValidRegion = $isValidRegion, region = ${RegionManager.getCurrentRegion()}")

        bootDispatchBeans.forEach {
            // The comparison ignores case: cdnRegionStr "US" and regionStr "us" count as equal and
            // are not reported.
            val isRegionEquals = it.cdnRegionStr.lowercase() == RegionManager.getCurrentRegion().regionStr.lowercase()
            DispatchManager.config?.log?.d(TAG, "BootTrafficExpMonitor_checkBootTrafficExp_isRegionEquals = $isRegionEquals, cdnRegionStr = ${it.cdnRegionStr}, regionStr = ${RegionManager.getCurrentRegion().regionStr}")
            if (!isRegionEquals) {
                DispatchManager.config?.log?.d(TAG, "BootTrafficExpMonitor_checkBootTrafficExp_reportBootExpRequest, bootDispatchBean = $it")
                DispatchReportUtils.reportBootExpRequest(it)
            }
        }
        // Clearing after the loop means each stored bean is compared at most once.
        bootDispatchBeans.clear()
        isChecked.set(true)
    }

    /**
     * Read on every boot-state response by BootDomainInterceptor to decide whether to keep
     * collecting.
     */
    fun isChecked(): Boolean {
        return isChecked.get()
    }
}
