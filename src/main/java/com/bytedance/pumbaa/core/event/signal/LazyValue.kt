/*
 * Runs the invoker once on first read and caches the non-null result for later reads. copy builds
 * a new instance that shares the invoker but not the cache; ContextInfo.snapshot relies on this so
 * each snapshot recomputes.
 */
package com.bytedance.pumbaa.core.event.signal

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.ContextValue

public class LazyValue(
    type: ContextType,
    private val invoker: () -> Any
) : ContextValue(type) {

    private var cachedValue: Any? = null

    override fun getValue(): Any {
        return if (cachedValue == null) {
            invoker().also {
                cachedValue = it
            }
        } else {
            cachedValue!!
        }
    }

    public fun copy(): LazyValue {
        return LazyValue(type(), invoker)
    }

    override fun toString(): String {
        return "LazyValue{type=${type()}}"
    }

}
