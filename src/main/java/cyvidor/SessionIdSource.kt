package cyvidor

import ttp.orbu.sdk.configuration.model.SessionIdHeaderFrequency

/** A store of the session-id headers captured from requests, and how often they are sent. */
interface SessionIdSource {
    fun setSessionIds(sessionIdEntry: Map<String, String>)

    fun clear()

    fun get(): SessionIdState

    fun setFrequency(sessionIdHeaderFrequency: SessionIdHeaderFrequency)
}

data class SessionIdState(val frequency: SessionIdHeaderFrequency, val sessionIds: Map<String, String>?)
