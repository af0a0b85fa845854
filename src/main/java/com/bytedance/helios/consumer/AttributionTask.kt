/*
 * Builds a parameter map from the event's identity, warnings and start time, validates it with the
 * rule engine under the "attribution" source, and writes the hits back into the event. The event
 * is left unchanged when the engine is null, throws, returns null, reports a non-zero code or
 * yields no hits.
 */
package com.bytedance.helios.consumer

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService

/**
 * Attributes a privacy event to the attribution rules it hits: their titles become the event's
 * rule ids and the "signature" each gives its signatures (comma-separated).
 */
object AttributionTask {
    private const val SOURCE = "attribution"

    @JvmStatic
    fun doTask(event: PrivacyEvent, ruleEngine: IRuleEngineService?) {
        ruleEngine ?: return
        val params = mapOf<String, Any?>(
            "source" to SOURCE,
            "api_id" to event.eventId,
            "event_name" to event.eventName,
            "event_source" to event.eventSource,
            "class_name" to event.className,
            "member_name" to event.memberName,
            "warning_types" to event.warningTypes.toList(),
            "started_time" to event.startedTime,
        )
        val result = runCatching { ruleEngine.validate(SOURCE, null, params) }.getOrNull() ?: return
        if (result.code != 0) return
        // A rule counts as hit only with code 0 and a model, so the !! below cannot fail.
        val hits = result.ruleResults.filter { it.code == 0 && it.ruleModel != null }
        if (hits.isEmpty()) return
        event.attributeRuleIds = hits.joinToString(",") { it.ruleModel!!.title }
        // Only hits whose result is a JSON object with a primitive "signature" add one. Hits A
        // (signature s1) and B (none) give ids "A,B" but signatures "s1".
        event.signatures = hits.mapNotNull {
            it.result?.takeIf { r -> r.isJsonObject }?.asJsonObject?.get("signature")?.takeIf { s -> s.isJsonPrimitive }?.asString
        }.joinToString(",")
    }
}
