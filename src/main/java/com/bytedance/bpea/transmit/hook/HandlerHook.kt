/*
 * Routes Handler, View and Activity task scheduling through helpers that, when ConfigCenter
 * enables the handler hook, swap the caller's Runnable for a delegate from DelegateRunnable or
 * DelegateRunnableWithMap, or build a BPEAHandler in place of a platform async Handler. View posts
 * and removals share one fixed map key, so a removal looks up with the same key that the matching
 * post used. Front-of-queue calls choose by handler type rather than by the config flag.
 * getMessageObj unwraps message payloads.
 */
package com.bytedance.bpea.transmit.hook

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.annotation.RequiresApi
import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.delegate.BPEAHandler
import com.bytedance.bpea.transmit.delegate.DelegateRunnable
import com.bytedance.bpea.transmit.delegate.DelegateRunnableWithMap
import kotlin.jvm.JvmStatic

/**
 * @desc:
 *
 * Handler对应的Hook，使用DelegateRunnableWithMap承接
 *      获取Handler线程任务：
 *          Activity.runOnUiThread...
 *          View.post...
 *          View.removeCallback...
 *      异步Handler：
 *          createAsync(Looper looper)...
 *          createAsync(Looper looper, Callback callback)...
 *      排在线程队列头部：
 *          sendMessageAtFrontOfQueue(Message msg)...
 *          postAtFrontOfQueue(Runnable r)...
 */
class HandlerHook {

    companion object {
        // Key under which runnables posted through a View are tracked
        private const val MAIN_HANDLER_HASHCODE = 1

        /**
         * Returns the runnable untouched when the handler hook is off; otherwise hands it to
         * DelegateRunnableWithMap under the key, and the same key and original runnable are what
         * findAndRemoveDelegateRunnable passes on removal.
         */
        private fun wrapRunnable(handlerHashCode: Int, runnable: Runnable): Runnable =
            if (ConfigCenter.isHandlerHookEnable)
                DelegateRunnableWithMap.delegateIfNeed(handlerHashCode, runnable)
            else runnable

        private fun findAndRemoveDelegateRunnable(
            handlerHashCode: Int,
            runnable: Runnable,
            onlyReduceCount: Boolean
        ): Runnable {
            return if (ConfigCenter.isHandlerHookEnable) {
                // A null answer from the map falls back to the original runnable, so
                // removeCallbacks always gets a non-null argument; onlyReduceCount is forwarded as
                // given.
                DelegateRunnableWithMap.removeDelegateMap(
                    handlerHashCode,
                    runnable,
                    onlyReduceCount
                ) ?: runnable
            } else {
                runnable
            }
        }

        @JvmStatic
        fun postAtFrontOfQueue(handler: Handler, r: Runnable): Boolean {
            // Only a BPEAHandler gets the BPEA variant; any other Handler gets the plain platform
            // call whatever the config flag says.
            return if (handler is BPEAHandler) handler.postAtFrontOfQueueByBPEA(r)
            else handler.postAtFrontOfQueue(r)
        }

        @JvmStatic
        fun sendMessageAtFrontOfQueue(handler: Handler, msg: Message): Boolean {
            return if (handler is BPEAHandler) handler.sendMessageAtFrontOfQueueByBPEA(msg)
            else handler.sendMessageAtFrontOfQueue(msg)
        }

        @JvmStatic
        fun activityRunOnUiThread(activity: Activity, r: Runnable) {
            // Uses the unkeyed DelegateRunnable rather than the map, so no key is recorded for
            // these runnables.
            if (ConfigCenter.isHandlerHookEnable) activity.runOnUiThread(DelegateRunnable.delegateIfNeed(r))
            else activity.runOnUiThread(r)
        }

        @JvmStatic
        fun viewPost(view: View, r: Runnable?): Boolean {
            // A null runnable goes straight to the platform so its own null handling applies; only
            // non-null ones are wrapped.
            return if (r == null) view.post(r)
            else view.post(wrapRunnable(MAIN_HANDLER_HASHCODE, r))
        }

        @JvmStatic
        fun viewPostDelay(view: View, r: Runnable?, delayMillis: Long): Boolean {
            return if (r == null) view.postDelayed(r, delayMillis)
            else view.postDelayed(wrapRunnable(MAIN_HANDLER_HASHCODE, r), delayMillis)
        }

        @JvmStatic
        fun viewRemoveCallbacks(view: View, runnable: Runnable?): Boolean {
            // Example: viewPost(v, r) wrapped r under key 1; here r with key 1 is looked up, and
            // removeCallbacks receives the returned delegate, which may differ from r. With the
            // hook off, r itself is removed.
            return if (runnable == null) view.removeCallbacks(runnable)
            else view.removeCallbacks(
                findAndRemoveDelegateRunnable(
                    MAIN_HANDLER_HASHCODE,
                    runnable,
                    false
                )
            )
        }

        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.P)
        fun createAsync(looper: Looper): Handler {
            // With the hook on, builds a BPEAHandler and marks it asynchronous through
            // makeAsynchronous in place of Handler.createAsync, which needs API 28.
            return if (ConfigCenter.isHandlerHookEnable) BPEAHandler(looper).apply { makeAsynchronous() }
            else Handler.createAsync(looper)
        }

        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.P)
        fun createAsync(looper: Looper, callback: Handler.Callback): Handler {
            return if (ConfigCenter.isHandlerHookEnable) BPEAHandler(
                looper,
                callback
            ).apply { makeAsynchronous() }
            else Handler.createAsync(looper, callback)
        }

        @JvmStatic
        fun getMessageObj(obj: Any?): Any? {
            // With the msg-obj hook off, the payload is returned exactly as stored.
            if (!ConfigCenter.enableMsgObjHook) return obj
            // A bare BPEATraceContext reads as null and an ObjWrapper yields its originObj, so
            // callers see the payload without trace data; anything else passes through.
            return when (obj) {
                is BPEATraceContext -> {
                    null
                }
                is BPEAHandler.ObjWrapper -> {
                    obj.originObj
                }
                else -> {
                    obj
                }
            }
        }
    }
}
