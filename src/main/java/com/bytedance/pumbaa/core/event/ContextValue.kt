/*
 * Holds one typed context value; get returns a non-null mock set through setMockValue, otherwise
 * the subclass's getValue.
 */
package com.bytedance.pumbaa.core.event

abstract class ContextValue(private val type: ContextType) {
    private var mockValue: Any? = null

    fun type(): ContextType {
        return type
    }

    /**
     * Passing null clears the mock, so get falls back to getValue again.
     */
    fun setMockValue(value: Any?) {
        mockValue = value
    }

    fun isMock(): Boolean {
        return mockValue != null
    }

    abstract fun getValue(): Any?

    fun get(): Any? {
        return mockValue ?: getValue()
    }
}
