/*
 * Defines a single call: the request it carries and a synchronous, nullable result.
 */
package com.bytedance.tpsw.core.internal

import com.bytedance.tpsw.core.SDKCallRequest
import com.bytedance.tpsw.core.SDKCallResponse

interface Call {
    fun request(): SDKCallRequest
    fun execute(): SDKCallResponse?
}
