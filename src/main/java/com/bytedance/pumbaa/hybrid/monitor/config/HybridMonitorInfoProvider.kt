/*
 * Supplies one extra report field, is_background, set to 1 when the lifecycle monitor reports a
 * background invoke, otherwise 0.
 */
package com.bytedance.pumbaa.hybrid.monitor.config

import com.bytedance.helios.sdk.LifecycleMonitor

class HybridMonitorInfoProvider: IHybridMonitorInfoProvider {
  override fun provider(): Map<String, Any?> {
    return mapOf(
      "is_background" to if (LifecycleMonitor.get().isBackgroundInvoke) {
        1
      } else {
        0
      }
    )
  }
}
