/*
 * Wraps a Runnable bound for WorkManager in a DelegateRunnable when the WorkManager hook is
 * enabled, and otherwise returns it unchanged.
 */
package com.bytedance.bpea.transmit.hook

import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.delegate.DelegateRunnable
import kotlin.jvm.JvmStatic

/**
 * @desc:
 *
 * WorkManager对应的Hook，获取对应runnable时使用当前数据传递Hook即可
 */
class WorkManagerHook {
    companion object {
        @JvmStatic
        fun getDelegateRunnable(runnable: Runnable): Runnable {
            return if (ConfigCenter.isWorkManagerHookEnable) {
                DelegateRunnable.delegateIfNeed(runnable)
            } else {
                runnable
            }
        }
    }
}
