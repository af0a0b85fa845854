/*
 * Wraps a value fixed at construction, which getValue returns unchanged. PNS_NULL is a single
 * shared String-typed instance holding "pns-null".
 */
package com.bytedance.pumbaa.core.event.signal

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.ContextValue

public class DirectValue constructor(type: ContextType, private val value: Any?) : ContextValue(type) {

    override fun getValue(): Any? {
        return value
    }

    override fun toString(): String {
        return "DirectValue{" + value + "}"
    }

    public companion object {
        public val PNS_NULL: DirectValue = DirectValue(ContextType.String, "pns-null")
    }
}
