/*
 * Wraps Runnables posted to a handler, known here only by an integer hash, in a
 * DelegateRunnableWithMap holding a captured BPEATraceContext, and tracks them in a process-wide
 * registry keyed by handler hash and then by the original runnable's identity hash. delegateIfNeed
 * either reuses a registered delegate for the same runnable object, raising its reference count,
 * or creates and registers a new one. Each run of a delegate lowers the count, and
 * removeDelegateMap, removeHandlerMap and clearReference drop entries. Count changes happen while
 * synchronized on the holder.
 */
package com.bytedance.bpea.transmit.delegate

import android.util.Log
import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager
import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.identityHashCode
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class DelegateRunnableWithMap(
    private val handlerHashCode: Int,
    originRunnable: Runnable,
    context: BPEATraceContext
) : DelegateRunnable(originRunnable, context) {


    /**
     * The count is lowered in finally, so it still drops when the wrapped work throws;
     * onlyReduceCount true keeps the entry while other posts of the same runnable are still
     * pending.
     */
    override fun run() {
        try {
            super.run()
        } finally {
            removeDelegateMap(handlerHashCode, originRunnable, onlyReduceCount = true)
        }
    }


    /**
     * A weak reference, so the registry alone never keeps a delegate reachable; get() returns null
     * once the delegate is collected.
     */
    private class RunnableHolder(runnable: DelegateRunnableWithMap) :
        WeakReference<DelegateRunnableWithMap>(runnable) {

        /**
         * Volatile so clearReference can read it without locking; every change to it is made
         * inside synchronized(holder).
         */
        @Volatile
        var referenceCount = 1

        override fun toString(): String = "RunnableHolder(referenceCount=$referenceCount)"
    }


    companion object {

        private val handlerRunnableMap =
            ConcurrentHashMap<Int, ConcurrentHashMap<Int, RunnableHolder>>()

        fun addDelegateMap(
            handlerHashCode: Int,
            runnable: Runnable,
            delegateRunnable: DelegateRunnableWithMap
        ) {
            val runnableHashCode = runnable.identityHashCode()
            var map = handlerRunnableMap[handlerHashCode]
            if (map == null) {
                map = ConcurrentHashMap(128)
                // If another thread installed a map for this handler first, putIfAbsent returns
                // that map and it is used instead.
                map = handlerRunnableMap.putIfAbsent(handlerHashCode, map) ?: map
                map[runnableHashCode] = RunnableHolder(delegateRunnable)
            } else {
                var holder = map[runnableHashCode]
                if (holder == null) {
                    holder = RunnableHolder(delegateRunnable)
                    map[runnableHashCode] = holder
                } else {
                    // The same runnable registered again on the same handler shares the holder and
                    // raises its count, for example from 1 to 2.
                    synchronized(holder) { holder.referenceCount++ }
                }
            }
            if (ConfigCenter.debug) {
                Log.d("BPEA_Transmit", "DelegateRunnableWithMap#addDelegateMap:${handlerRunnableMap} ")
            }
        }


        /**
         * Returns null for an unknown handler or runnable, otherwise the delegate, which may be
         * null if collected. Example: after one reuse the count is 2; the first run leaves 1 and
         * keeps the entry, the second reaches 0 and removes it, while onlyReduceCount false
         * removes the entry at once.
         */
        fun removeDelegateMap(
            handlerHashCode: Int,
            runnable: Runnable,
            onlyReduceCount: Boolean
        ): DelegateRunnableWithMap? {
            val map = handlerRunnableMap[handlerHashCode] ?: return null
            val runnableHashCode = runnable.identityHashCode()
            val runnableHolder = map[runnableHashCode]
            if (runnableHolder != null) {
                synchronized(runnableHolder) {
                    runnableHolder.referenceCount--
                    if (runnableHolder.referenceCount <= 0 || !onlyReduceCount) {
                        map.remove(runnableHashCode)
                    }
                }
            } else {
                return null
            }
            if (map.size == 0) {
                handlerRunnableMap.remove(handlerHashCode)
            }
            if (ConfigCenter.debug) {
                Log.d("BPEA_Transmit", "DelegateRunnableWithMap#removeDelegateMap:${handlerRunnableMap} ")
            }

            return runnableHolder.get()
        }


        /**
         * Looks up without creating anything; addCount true means the caller takes one more use of
         * the delegate, so the count rises.
         */
        fun getDelegateFromMap(
            handlerHashCode: Int,
            runnable: Runnable,
            addCount: Boolean
        ): DelegateRunnableWithMap? {
            val map =
                handlerRunnableMap[handlerHashCode] ?: return null
            val runnableHashCode = runnable.identityHashCode()
            val runnableHolder = map[runnableHashCode]
            if (runnableHolder != null) {
                if (addCount) {
                    synchronized(runnableHolder) { runnableHolder.referenceCount++ }
                    if (ConfigCenter.debug) {
                        Log.d("BPEA_Transmit", "DelegateRunnableWithMap#getDelegateFromMap:${handlerRunnableMap} ")
                    }
                }
            } else {
                return null
            }
            return runnableHolder.get()
        }


        fun removeHandlerMap(handlerHashCode: Int) {
            handlerRunnableMap.remove(handlerHashCode)
        }

        // Drops holders whose delegate was collected or whose count reached zero, then empty handler maps.
        fun clearReference() {
            if (ConfigCenter.debug) {
                Log.d("BPEA_Transmit", "DelegateRunnableWithMap#clearReference before:${handlerRunnableMap} ")
            }
            val iterator = handlerRunnableMap.iterator()
            while (iterator.hasNext()) {
                val (_, runnableMap) = iterator.next()
                val runnableMapIterator = runnableMap.iterator()
                while (runnableMapIterator.hasNext()) {
                    val (_, runnableHolder) = runnableMapIterator.next()
                    // A holder is kept only while its delegate is reachable and still counted;
                    // ConcurrentHashMap iterators allow removal while other threads update the
                    // maps.
                    if (runnableHolder.get() != null && runnableHolder.referenceCount > 0) {

                        continue
                    }
                    runnableMapIterator.remove()
                }
                if (runnableMap.size == 0) {
                    iterator.remove()
                }
            }
            if (ConfigCenter.debug) {
                Log.d("BPEA_Transmit", "DelegateRunnableWithMap#clearReference after:${handlerRunnableMap} ")
            }
        }

        fun printMapStatus() {
            Log.d("BPEA_Transmit", "DelegateMap:" + handlerRunnableMap.toString())
        }

        /**
         * With no captured context the runnable is returned untouched, and a runnable that is
         * already a DelegateRunnableWithMap is not wrapped again.
         */
        fun delegateIfNeed(handlerHashCode: Int, runnable: Runnable): Runnable {
            val context =
                BPEATraceContextManager.capture() ?: return runnable
            if (runnable !is DelegateRunnableWithMap) {
                getDelegateFromMap(handlerHashCode, runnable, addCount = true)?.also { return it }
                val delegateRunnable =
                    DelegateRunnableWithMap(
                        handlerHashCode = handlerHashCode,
                        originRunnable = runnable,
                        context = context
                    )
                addDelegateMap(handlerHashCode, runnable, delegateRunnable)
                return delegateRunnable
            }

            return runnable
        }
    }
}
