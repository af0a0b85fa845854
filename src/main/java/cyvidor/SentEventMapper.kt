package cyvidor

import java.util.Date
import ttp.orbu.sdk.repository.model.DBEventSent

internal const val TABLE_NAME = "sent_event"

/**
 * lastSendDate holds epoch milliseconds, the same unit Date.time gives in the reverse mapping.
 */
fun DBEventSent.toSentEvent(): SentEvent =
    SentEvent(
        kind = sentEventKind,
        lastSentDate = Date(lastSendDate)
    )

fun SentEvent.toDbSentEvent(): DBEventSent =
    DBEventSent(
        sentEventKind = kind,
        lastSendDate = lastSentDate.time
    )
