/*
 * Mirrors IntentServiceHook for JobIntentService: both enqueueWork overloads attach the captured
 * trace context to the work intent under the same extra key before enqueueing, and
 * replayFromIntent reads it back.
 */
package com.bytedance.bpea.transmit.hook

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.bytedance.bpea.transmit.ConfigCenter
import kotlin.jvm.JvmStatic

/**
 * @desc:
 *
 * JobIntentService对应的Hook
 *      传递：
 *          enqueueWork(Context context, Class<?> cls, int jobId, Intent work)...
 *      还原：
 *          replayFromIntent(Intent intent)...
 */
class JobIntentServiceHook {
    companion object {

        @JvmStatic
        fun enqueueWork(context: Context, clazz: Class<*>, jobId: Int, work: Intent) {
            // Transmission comes first, so the context is already on the intent that
            // JobIntentService queues; with the flag off the intent goes through unchanged.
            if (ConfigCenter.isJobIntentServiceHookEnable) {
                IntentServiceHook.transmitByIntent(work)
                JobIntentService.enqueueWork(context, clazz, jobId, work)
            } else {
                JobIntentService.enqueueWork(context, clazz, jobId, work)
            }
        }

        @JvmStatic
        fun enqueueWork(context: Context, component: ComponentName, jobId: Int, work: Intent) {
            if (ConfigCenter.isJobIntentServiceHookEnable) {
                IntentServiceHook.transmitByIntent(work)
                JobIntentService.enqueueWork(context, component, jobId, work)
            } else {
                JobIntentService.enqueueWork(context, component, jobId, work)
            }
        }

        @JvmStatic
        fun replayFromIntent(intent: Intent): Boolean {
            return IntentServiceHook.replayFromIntentInner(intent)
        }
    }
}
