/*
 * Carries the current trace context from the caller of startService into the started service by
 * storing a BPEATraceContextManager capture on the Intent, and restores it on the service side in
 * replayFromIntent. transmitByIntent and replayFromIntentInner are public so JobIntentServiceHook
 * reuses the same extra key and flow.
 */
package com.bytedance.bpea.transmit.hook

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager
import com.bytedance.bpea.transmit.ConfigCenter
import kotlin.jvm.JvmStatic

/**
 * @desc:
 *
 * IntentService对应的Hook
 *      传递：
 *          startService(Intent service)...
 *      还原：
 *          replayFromIntent(Intent intent)...
 */
class IntentServiceHook {

    companion object {
        private const val INTENT_KEY_CONTEXT = "BPEAContext"

        @JvmStatic
        fun startService(context: Context, intent: Intent): ComponentName? {
            // The extra must be attached before startService hands off the intent, or the service
            // side finds nothing to replay.
            return if (ConfigCenter.isIntentServiceHookEnable) {
                transmitByIntent(intent)
                return context.startService(intent)
            } else {
                context.startService(intent)
            }
        }

        @JvmStatic
        fun replayFromIntent(intent: Intent?): Boolean =
            if (ConfigCenter.isIntentServiceHookEnable) {
                replayFromIntentInner(intent)
            } else false

        fun transmitByIntent(intent: Intent) {
            // When capture returns null the intent is left untouched.
            BPEATraceContextManager.capture()?.let {
                intent.putExtra(INTENT_KEY_CONTEXT, it)
            }
        }

        fun replayFromIntentInner(intent: Intent?): Boolean {
            // A null intent, a missing extra or a value of another type yields null here and false
            // below; otherwise the result of replay is returned.
            val bpeaContext = intent?.getSerializableExtra(INTENT_KEY_CONTEXT) as? BPEATraceContext
            val res = bpeaContext?.let {
                BPEATraceContextManager.replay(it)
            }
            return res ?: false
        }
    }
}
