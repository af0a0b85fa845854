package com.bytedance.pumbaa.ruler.base.interfaces

/**
 * A named binary operator that rule conditions can use: `{"op": symbol, "value": ...}`.
 */
interface Operator {
    fun symbol(): String

    fun execute(left: Any?, right: Any?): Boolean
}
