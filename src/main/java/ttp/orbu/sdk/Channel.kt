package ttp.orbu.sdk

/**
 * The kinds of traffic the SDK checks; each has its own interceptor in TTPOrbuSdk.
 */
enum class Channel {
    NETWORK,
    WEB,
    WEB_ROUTER,
    APP_TO_APP,
    SETTINGS,
    SDK,
    GECKO,
    SYSTEM_API,
    LIVE_VIDEO,
    LIVE_AUDIO,
    LIVE_SEI
}
