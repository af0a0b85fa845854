/*
 * Exposes named context values: lists the available keys and queries one, possibly null.
 */
package com.bytedance.pumbaa.core.event

interface IContextInfo {
    fun keys(): Set<String>

    fun query(key: String): ContextValue?
}
