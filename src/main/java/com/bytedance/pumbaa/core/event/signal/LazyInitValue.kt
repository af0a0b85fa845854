/*
 * Computes its value on first read and caches it. It runs the invoker again on any read while the
 * cache is null or equals "pns-null". Snapshots share the instance rather than copying it.
 */
package com.bytedance.pumbaa.core.event.signal

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.ContextValue

/**
 * 延迟获取的信号，值为空或为"pns-null"时在读取时重新获取
 */
public class LazyInitValue(
    type: ContextType,
    private val invoker: () -> Any
) : ContextValue(type) {
    private var cachedValue: Any? = null

    override fun getValue(): Any? {
        if (cachedValue == null || cachedValue == "pns-null") {
            cachedValue = invoker()
        }
        return cachedValue!!
    }

    override fun toString(): String {
        return "LazyInitValue{type=${type()}}"
    }

}
