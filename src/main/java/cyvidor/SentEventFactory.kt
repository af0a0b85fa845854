package cyvidor

import java.util.Date

/** The sent_event record of an event that has just been sent. */
object SentEventFactory {
    fun create(event: TtpEvent<out Payload>): SentEvent = SentEvent(event.getSchema(), Date())
}
