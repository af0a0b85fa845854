/*
 * Holds one trace context as a fixed array of slots sized by TransmitSDKManager.getSlotSize().
 * setData and getData ignore slots that are out of range. Recycled contexts form a lock-free
 * stack: recycle clears the slots and pushes the instance onto sPool through next with
 * compareAndSet. obtain pops the head, or creates a new context when the stack is empty.
 */
package com.bytedance.bpea.transmit

import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class BPEATraceContext : Serializable {

    companion object {
        var hitCacheSize = 0
        /**
         * Head of the pooled stack; sPoolSize counts its entries so recycle can stop at
         * ConfigCenter.objPoolSize.
         */
        private val sPool = AtomicReference<BPEATraceContext>()
        private val sPoolSize = AtomicInteger(0)

        fun obtain(): BPEATraceContext {
            val pool = sPool
            var node: BPEATraceContext?
            do {
                node = pool.get()
                if (node == null) {
                    return BPEATraceContext()
                }
            } while (!pool.compareAndSet(node, node!!.next))
            node.next = null
            sPoolSize.decrementAndGet()
            return node
        }
    }

    private var dataList: Array<Any?> = arrayOfNulls(TransmitSDKManager.getSlotSize())
    var next: BPEATraceContext? = null

    fun setData(slot: Int, data: Any?): Boolean {
        // A slot outside 0 until size makes this return false, and makes getData return null,
        // instead of throwing.
        if (slot < 0 || slot >= dataList.size) {
            return false
        }
        dataList[slot] = data
        return true
    }

    fun getData(slot: Int): Any? {
        if (slot < 0 || slot >= dataList.size) {
            return null
        }
        return dataList[slot]
    }

    fun copy(): BPEATraceContext {
        val child = newContext()
        System.arraycopy(dataList, 0, child.dataList, 0, dataList.size)
        return child
    }

    fun isEmpty(): Boolean {
        for (data in dataList) {
            if (data != null) {
                return false
            }
        }
        return true
    }

    fun recycle() {
        for (i in dataList.indices) {
            dataList[i] = null
        }
        do {
            // Once the pool holds objPoolSize contexts, 200 by default, the cleared instance is
            // not pooled and the method returns.
            if (sPoolSize.get() >= ConfigCenter.objPoolSize) {
                return
            }
            val pool = sPool
            this.next = pool.get()
        } while (!pool.compareAndSet(this.next, this))
        sPoolSize.incrementAndGet()
    }
}
