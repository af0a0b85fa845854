package com.bytedance.helios.sdk

import com.bytedance.pumbaa.common.business.AppStatusMonitor

/**
 * Helios' view of the app state: whether a call now comes while the app is in the background.
 */
class LifecycleMonitor private constructor() {

    val isBackgroundInvoke: Boolean
        get() = AppStatusMonitor.getProcessLifecycle().isAppBackground(0L)

    companion object {
        private val instance = LifecycleMonitor()

        @JvmStatic
        fun get(): LifecycleMonitor = instance
    }
}
