package com.bytedance.pumbaa.ruler.base.interfaces

/**
 * A named function that rule expressions can call.
 */
interface Func {
    fun symbol(): String

    fun execute(params: List<Any?>): Any?
}
