/*
 * Carries the sender's trace context across a Handler message queue. Sending captures the current
 * context and attaches it to the Message, and dispatch replays it on the looper thread around the
 * normal handling and then restores. The context travels in the Message's data Bundle, or in obj
 * (bare or inside an ObjWrapper) when handlerOptimizeMode allows it and obj is empty. On receipt
 * the marker is removed from obj before handleMessage runs, so user code sees its own obj.
 */
package com.bytedance.bpea.transmit.delegate

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager
import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.debug

open class BPEAHandler : Handler {
    companion object {
        const val BPEA_CONTEXT_KEY = "BPEAContext"

        /**
         * These are values of ConfigCenter.handlerOptimizeMode: 0 always uses the Bundle, 1 puts
         * an ObjWrapper in obj, and 2 puts the bare context in obj.
         */
        const val USE_BUNDLE = 0
        const val USE_WRAPPER = 1
        const val USE_WRAPPER_WHEN_OBJ_IS_NOT_NULL = 2
    }
    private var mAsynchronous = false

    constructor() : super()
    constructor(callback: Callback?) : super(callback)
    constructor(looper: Looper) : super(looper)
    constructor(looper: Looper, callback: Callback?) : super(looper, callback)

    /**
     * The restore runs in finally, so a throwing handleMessage still undoes the replay; it runs
     * only when replay returned true, which keeps replays and restores paired.
     */
    override fun dispatchMessage(msg: Message) {
        val createBPEAContext = replayContextFromMessage(msg)
        try {
            super.dispatchMessage(msg)
        } finally {
            if (createBPEAContext) {
                BPEATraceContextManager.restore()
            }
        }
    }

    /**
     * Android routes post, postDelayed, sendMessage and sendMessageDelayed through this method, so
     * one override covers them all; sendMessageAtFrontOfQueue bypasses it, which is why the ByBPEA
     * variants below exist.
     */
    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        if(mAsynchronous) {
            msg.setAsynchronous(true)
        }
        transmitBPEAContextByMsg(msg)
        return super.sendMessageAtTime(msg, uptimeMillis)
    }

    fun postAtFrontOfQueueByBPEA(r: Runnable) :Boolean{
        val msg = Message.obtain(this, r)
        return sendMessageAtFrontOfQueueByBPEA(msg)
    }

    fun sendMessageAtFrontOfQueueByBPEA(msg: Message):Boolean {
        if(mAsynchronous) {
            msg.setAsynchronous(true)
        }
        transmitBPEAContextByMsg(msg)
        return sendMessageAtFrontOfQueue(msg)
    }

    private fun replayContextFromMessage(message: Message): Boolean {
        if (!ConfigCenter.isHandlerHookEnable) {
            return false
        }
        if (message.sendingUid != -1) {
            debug {
                Log.d("BPEA_Transmit", "replayContextFromMessage sendingUid ！= -1")
            }
            // A message from another process needs this class loader to unparcel the context
            message.peekData()?.classLoader = javaClass.classLoader
        }

        // Object mode is tried first; if obj holds neither a context nor a wrapper, the Bundle is
        // still checked.
        if (ConfigCenter.handlerOptimizeMode != USE_BUNDLE) {
            if (replayWithObject(message)) return true
        }

        return replayWithBundle(message)
    }

    private fun replayWithObject(message: Message):Boolean {
        if (message.obj is BPEATraceContext) {
            val result = BPEATraceContextManager.replay(message.obj as? BPEATraceContext)
            // obj is cleared or unwrapped before dispatch so handleMessage never sees the transmit
            // objects; for a wrapper built from an empty obj, the restored value is null.
            message.obj = null
            return result
        } else if (message.obj is ObjWrapper) {
            var objWrapper = (message.obj as? ObjWrapper)
            val result = BPEATraceContextManager.replay(objWrapper?.context)
            message.obj = objWrapper?.originObj
            return result
        }
        return false
    }

    private fun replayWithBundle(message: Message):Boolean {
        // peekData() does not create a Bundle, so a message without data falls through to false.
        val containsBPEAContext = message.peekData()?.containsKey(BPEA_CONTEXT_KEY) ?: false
        if (containsBPEAContext) {
            val context = message.peekData()?.getSerializable(BPEA_CONTEXT_KEY) as? BPEATraceContext
            if (context != null) {
                return BPEATraceContextManager.replay(context)
            }
        }

        return false
    }

    private fun transmitBPEAContextByMsg(msg: Message) {
        // handler hook is disable
        if (!ConfigCenter.isHandlerHookEnable) {
            return
        }
        val currentContext = BPEATraceContextManager.capture()
        if (currentContext != null) {
            // use Bundle
            if (ConfigCenter.handlerOptimizeMode == USE_BUNDLE || msg.obj!=null) {
                msg.data.putSerializable(BPEA_CONTEXT_KEY, currentContext)
            } else {
                setMessageObj(msg, currentContext)
            }
        }
    }

    private fun setMessageObj(msg: Message, context: BPEATraceContext) {
        // Reached only when the caller's obj is empty: mode 1 stores ObjWrapper(null, context),
        // and any other mode stores the context itself.
        if (ConfigCenter.handlerOptimizeMode == USE_WRAPPER) {
            msg.obj = ObjWrapper(msg.obj, context)
        } else {
            if (msg.obj == null) {
                msg.obj = context
            } else {
                msg.obj = ObjWrapper(msg.obj, context)
            }
        }

    }

    /**
     * 设置 mAsynchronous ，使得在执行sendMessageAtTime时能够设置 msg的 isAsynchronous
     */
    fun makeAsynchronous() {
        mAsynchronous = true
    }

    /**
     * Pairs the caller's obj with the context so obj can be put back on dispatch.
     */
    data class ObjWrapper(val originObj: Any?, val context: BPEATraceContext)
}
