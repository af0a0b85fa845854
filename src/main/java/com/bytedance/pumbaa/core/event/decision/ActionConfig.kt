/*
 * Holds an action's id, name and free-form parameters chosen by a decision.
 */
package com.bytedance.pumbaa.core.event.decision

data class ActionConfig(
    // action名称
    val actionId: String,
    val name: String,
    val params: Map<String, Any?>
)
