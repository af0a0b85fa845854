package com.bytedance.pumbaa.core.event.errors

/**
 * Thrown when a context field has no define, or its scope or type differs from the define.
 */
class FieldDefineNotMatchException(message: String) : RuntimeException(message)
