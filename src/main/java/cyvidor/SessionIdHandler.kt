/*
 * Captures a hexadecimal session id once, from one specific kind of HTTP request, and hands it out
 * as a header map according to the configured frequency. Nothing is captured until
 * setHeaderFrequency sets something other than Never. After a capture, later requests are ignored
 * until clearSessionId empties the stored headers.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.SessionIdHeaderFrequency
import ttp.orbu.sdk.requestvalidator.Request

/**
 * Extracts the session-id from requests and provides it as headers depending on the event type.
 */
class SessionIdHandler {
    private val TAG = SessionIdHandler::class.simpleName
    private var sessionIdHeaders: Map<String, String>? = null
    private var headerFrequency: SessionIdHeaderFrequency = SessionIdHeaderFrequency.Never

    fun extractSessionId(request: Request) {
        // The first accepted id wins: later requests cannot replace it without clearSessionId.
        if (sessionIdHeaders != null) return // do nothing if we already have session-id

        if (headerFrequency == SessionIdHeaderFrequency.Never) {
            // do nothing as we don't need to gather session-headers
            return
        }

        if (request !is Request.Http) {
            return
        }
        // Only HTTP requests carrying this exact data-flow id are searched for the header.
        if (request.dataFlowId != SESSION_ID_REQUEST_CODE) {
            return
        }
        val sessionId = request.requestDetails.value.getHeader(SESSION_ID_KEY)
        if (sessionId == null) {
            LOGGER.logi("sessionId is null, hence not get extracted from request", TAG)
            return
        }
        // matches requires the whole value to be hex digits. A value with any other character,
        // such as a 0x prefix or a dash, is rejected, and capture waits for a later request.
        if (sessionId.matches(SESSION_ID_PATTERN)) {
            LOGGER.logi("sessionId is extracted from request: $request", TAG)
            sessionIdHeaders = mapOf(SESSION_ID_KEY to sessionId)
            return
        }
        LOGGER.logi("sessionId is not extracted from request", TAG)
    }

    /**
     * Given eventType tells whether this session-id should be used currently or not.
     */
    fun getSessionHeaders(eventType: String): Map<String, String>? {
        // Setting the frequency to Never after a capture hides the stored id without clearing it;
        // restoring the frequency exposes it again.
        if (sessionIdHeaders == null) return null
        return when (headerFrequency) {
            SessionIdHeaderFrequency.Never -> null
            SessionIdHeaderFrequency.HeartbeatOnly -> {
                // Exact, case-sensitive match; any other event type gets no headers under
                // HeartbeatOnly.
                if (eventType == "heartbeat") {
                    sessionIdHeaders
                } else {
                    null
                }
            }

            SessionIdHeaderFrequency.Always -> sessionIdHeaders
        }
    }

    fun clearSessionId() {
        // The next matching request can then capture a fresh id, provided the frequency is not
        // Never.
        this.sessionIdHeaders = null
    }

    fun setHeaderFrequency(frequency: SessionIdHeaderFrequency) {
        this.headerFrequency = frequency
    }

    companion object {
        private const val SESSION_ID_KEY = "sessionid"
        private const val SESSION_ID_REQUEST_CODE = 671088640
        private val SESSION_ID_PATTERN = "[0-9a-fA-F]+".toRegex()
    }
}
