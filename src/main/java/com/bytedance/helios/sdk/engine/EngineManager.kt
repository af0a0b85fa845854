package com.bytedance.helios.sdk.engine

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.google.gson.JsonElement

/**
 * Runs the control (degrade) rules on a sensitive API call through the host's rule engine. A hit
 * whose result names action "intercept" (with the value to return in "return_value") intercepts
 * the call; any hit's "permission_type" goes into the control extras.
 */
object EngineManager {
    private const val SOURCE = "guard"
    private const val ACTION_INTERCEPT = "intercept"

    @JvmStatic
    fun validateRules(event: PrivacyEvent, isIntercept: Boolean): Boolean {
        val engine = HeliosEnvImpl.get().ruleEngine ?: return false
        val params = mapOf<String, Any?>(
            "source" to SOURCE,
            "api_id" to event.eventId,
            "event_name" to event.eventName,
            "class_name" to event.className,
            "member_name" to event.memberName,
            "is_reflection" to event.isReflection,
            "event_source" to event.eventSource,
            "return_type" to event.controlExtra.returnType,
            "started_time" to event.startedTime,
        )
        val result = runCatching { engine.validate(params) }.getOrNull() ?: return false
        if (result.code != 0) return false
        var hit = false
        for (ruleResult in result.ruleResults) {
            if (ruleResult.code != 0 || ruleResult.ruleModel == null) continue
            hit = true
            val obj = ruleResult.result?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            obj.get("permission_type")?.takeIf { it.isJsonPrimitive }?.let {
                event.controlExtra.extra["permissionType"] = it.asString
            }
            if (isIntercept && obj.get("action")?.asStringOrNull() == ACTION_INTERCEPT) {
                event.controlExtra.interceptResult = Pair(true, obj.get("return_value")?.asStringOrNull())
            }
        }
        return hit
    }

    private fun JsonElement.asStringOrNull(): String? = if (isJsonPrimitive) asString else null
}
