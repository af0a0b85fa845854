/*
 * Keeps session ids and their header frequency in volatile companion fields, so every
 * SessionIdStore instance reads and writes the same state. get returns both values together as a
 * SessionIdState. clear sets the frequency back to Never and drops the ids.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.SessionIdHeaderFrequency

class SessionIdStore : SessionIdSource {
    override fun setSessionIds(sessionIdEntry: Map<String, String>) {
        sessionIds = sessionIdEntry
    }

    override fun clear() {
        frequency = SessionIdHeaderFrequency.Never
        sessionIds = null
    }

    override fun get(): SessionIdState {
        return SessionIdState(frequency, sessionIds)
    }

    override fun setFrequency(sessionIdHeaderFrequency: SessionIdHeaderFrequency) {
        frequency = sessionIdHeaderFrequency
    }

    companion object {
        @Volatile
        private var sessionIds: Map<String, String>? = null

        @Volatile
        private var frequency: SessionIdHeaderFrequency =
                SessionIdHeaderFrequency.Never
    }
}
