/*
 * Keeps each thread's current BPEATraceContext in a ThreadLocal and reads or writes its slots.
 * None of it acts until TransmitSDKManager.isTransmitReady() is true. capture takes the current
 * context for hand-off, replay installs it on another thread, and restore clears it afterwards.
 * push and pop keep a per-slot stack of SimpleNode values on top of addData and getData. With
 * enableCoW, each write installs a modified copy, so a captured context does not see later writes
 * on the source thread.
 */
package com.bytedance.bpea.transmit

import kotlin.jvm.JvmStatic

object BPEATraceContextManager {
    private val contextHolder = ThreadLocal<BPEATraceContext?>()
    internal var transmitLifeCycle: ITransmitLifeCycle? = null

    internal fun addData(key: Int, data: Any?): Boolean {
        if (!TransmitSDKManager.isTransmitReady()) {
            return false
        }
        var context = getContextFromThreadLocal()
        var hasReplace = false
        try {
            if (context != null) {
                return if (ConfigCenter.enableCoW) {
                    context = context.copy()
                    hasReplace = context.setData(key, data)
                    setContextToThreadLocal(context)
                    hasReplace
                } else {
                    context.setData(key, data)
                }
            } else {
                context = newContext()
                hasReplace = context.setData(key, data)
                setContextToThreadLocal(context)
                return hasReplace
            }
        } finally {
            // Writing null in a way that leaves every slot empty drops the context from the
            // thread, so getCurrentContext and capture then return null.
            if (data == null && (context?.isEmpty() == true)) {
                setContextToThreadLocal(null)
            }
        }
    }

    internal fun getData(key: Int): Any? {
        if (!TransmitSDKManager.isTransmitReady()) {
            return null
        }
        val context = getContextFromThreadLocal()
        return context?.getData(key)
    }

    internal fun <T : Any?> push(key: Int, data: T): Boolean {
        if (!TransmitSDKManager.isTransmitReady()) {
            return false
        }
        // A slot value that is not a SimpleNode counts as no predecessor. Example: push(k, a) then
        // push(k, b) leaves b linked to a in slot k.
        val preNode = getData(key) as? SimpleNode<T>
        val node = SimpleNode<T>(data, preNode)
        return addData(key, node)
    }

    internal fun <T> pop(key: Int, isRemove: Boolean): T? {
        if (!TransmitSDKManager.isTransmitReady()) {
            return null
        }
        val node = getData(key) as? SimpleNode<T>
        if (node == null) {
            return null
        }
        // Removing writes the predecessor back, so popping b leaves a in the slot; popping the
        // last node writes null, which can clear the whole context.
        if (isRemove) {
            addData(key, node.preNode)
        }
        return node.data
    }

    @JvmStatic
    fun capture(): BPEATraceContext? {
        if (!TransmitSDKManager.isTransmitReady()) {
            return null
        }
        val childContext =
            if (ConfigCenter.enableCoW) getContextFromThreadLocal() else getContextFromThreadLocal()?.copy()
        transmitLifeCycle?.let {
            return it.afterCapture(childContext)
        }
        return childContext
    }

    @JvmStatic
    fun replay(context: BPEATraceContext?): Boolean {
        if (!TransmitSDKManager.isTransmitReady()) {
            return false
        }
        context?.let {
            setContextToThreadLocal(it)
            return true
        } ?: return false
    }

    @JvmStatic
    fun restore() {
        if (!TransmitSDKManager.isTransmitReady()) {
            return
        }
        // With pooling on and copy-on-write off, the context goes back to the pool before the
        // thread's reference is cleared. Under copy-on-write the context may be shared, so it is
        // not recycled.
        if (ConfigCenter.enableObjPool && !ConfigCenter.enableCoW) {
            getContextFromThreadLocal()?.recycle()
        }
        setContextToThreadLocal(null)
    }

    private fun getContextFromThreadLocal(): BPEATraceContext? {
        return contextHolder.get()
    }

    private fun setContextToThreadLocal(context: BPEATraceContext?) {
        contextHolder.set(context)
    }

    fun getCurrentContext(): BPEATraceContext? {
        return getContextFromThreadLocal()
    }
}
