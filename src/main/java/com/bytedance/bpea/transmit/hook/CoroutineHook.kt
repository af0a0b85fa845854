package com.bytedance.bpea.transmit.hook

import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.delegate.DelegateRunnable
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

class CoroutineHook {
    companion object {

        /**
         * Replaces a direct dispatch call. The block is wrapped only while the coroutine hook is
         * enabled, otherwise it passes through unchanged.
         */
        @JvmStatic
        fun dispatch(coroutineDispatcher: CoroutineDispatcher, context: CoroutineContext, block: Runnable) {
            if (ConfigCenter.isCoroutineHookEnable) {
                coroutineDispatcher.dispatch(context, DelegateRunnable.delegateIfNeed(block))
            } else {
                coroutineDispatcher.dispatch(context, block)
            }
        }
    }
}
