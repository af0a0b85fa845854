/*
 * Pairs a privacy event with non-null parameters for executing an action.
 */
package com.bytedance.pumbaa.core.event.decision

import com.bytedance.pumbaa.core.event.PrivacyEvent

data class ActionParams(
    val event: PrivacyEvent,
    val actionParams: Map<String, Any>,
)
