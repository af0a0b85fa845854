/*
 * Pairs an event kind with the date it was last sent.
 */
package cyvidor

import java.util.Date

data class SentEvent(val kind: String, val lastSentDate: Date)
