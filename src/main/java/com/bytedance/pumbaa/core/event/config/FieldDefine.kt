/*
 * Describes one field by its scope, value type and logicJsonPtr.
 */
package com.bytedance.pumbaa.core.event.config

import com.bytedance.pumbaa.core.event.ContextType

data class FieldDefine(
    val scope: FieldScope,
    val type: ContextType,
    val logicJsonPtr: String
)
