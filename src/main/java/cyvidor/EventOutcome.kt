/*
 * Result type: either no events, or a list of events labelled with a kind.
 */
package cyvidor

sealed class EventOutcome {
    object NoEventsState : EventOutcome()
    data class SentEvents(val kind: String, val events: List<String>) : EventOutcome()
}
