/*
 * Converts between SentEvent and its DBEventSent row, storing the date as epoch milliseconds.
 */
package cyvidor

import java.util.Date
import ttp.orbu.sdk.repository.model.DBEventSent

const val TABLE_NAME = "sent_event"

fun DBEventSent.toSentEvent(): SentEvent =
    SentEvent(
        kind = kind,
        lastSentDate = Date(lastSentDate)
    )

fun SentEvent.toDbSentEvent(): DBEventSent =
    DBEventSent(
        kind = kind,
        lastSentDate = lastSentDate.time
    )
