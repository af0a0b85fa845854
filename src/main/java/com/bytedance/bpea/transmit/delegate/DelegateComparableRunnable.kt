/*
 * Wraps a Runnable while keeping the original task's ordering, so it can sit in priority queues
 * that sort through compareTo.
 */
package com.bytedance.bpea.transmit.delegate

class DelegateComparableRunnable internal constructor(private val originComparable: Comparable<Any>,
                                                      private val runnable: Runnable) : Comparable<Any>, Runnable, IDelegate<Runnable> {
    /**
     * When both sides are wrappers, the other side is unwrapped so the two tasks compare by their
     * originals.
     */
    override fun compareTo(other: Any): Int {
        return if (other is DelegateComparableRunnable) {
            originComparable.compareTo(other.originComparable)
        } else {
            originComparable.compareTo(other)
        }
    }

    override fun run() {
        runnable.run()
    }

    /**
     * Unwraps one nested delegate: wrapping a DelegateRunnable around r yields r. If the inner
     * delegate's origin is not a Runnable, the inner runnable itself is returned.
     */
    override fun getOrigin(): Runnable {
        return if (runnable is IDelegate<*>) {
            val origin = (runnable as? IDelegate<*>)?.getOrigin() as? Runnable
            return origin ?: this.runnable
        } else {
            this.runnable
        }
    }
}
