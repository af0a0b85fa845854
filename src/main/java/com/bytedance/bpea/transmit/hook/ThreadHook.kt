/*
 * Swaps a thread's Runnable for a DelegateRunnable when ConfigCenter enables the thread hook.
 */
package com.bytedance.bpea.transmit.hook

import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.delegate.DelegateRunnable
import kotlin.jvm.JvmStatic

/**
 * @desc:
 *  useless
 */
@Deprecated("useless")
class ThreadHook {
    companion object {
        @JvmStatic
        fun obtainThreadRunnable(runnable: Runnable?): Runnable? {
            // A null runnable stays null, and with the hook off the input is returned as is.
            var res = runnable
            if (ConfigCenter.isThreadHookEnable) {
                res = runnable?.let {
                    DelegateRunnable.delegateIfNeed(it)
                }
            }
            return res
        }
    }
}
