package com.bytedance.pumbaa.core.event

/**
 * Value type of a context field; a field define and the value given for it must agree.
 */
enum class ContextType {
    String,
    Bool,
    Long,
    Double,
    StringArray,
    Any
}
