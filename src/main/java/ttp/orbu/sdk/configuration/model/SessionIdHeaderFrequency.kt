package ttp.orbu.sdk.configuration.model

/**
 * When the captured session-id header is attached to uploads.
 */
enum class SessionIdHeaderFrequency(val value: Int) {
    Never(0),
    HeartbeatOnly(1),
    Always(2);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): SessionIdHeaderFrequency? = values().find { it.value == value }
    }
}
