package cyvidor

import ttp.orbu.sdk.TTPOrbuSdk

/**
 * Enumeration of possible states for Orbu. These states reflect the status of Orbu's integration and activity within the
 * application.
 */
enum class OrbuStatus(val wireName: String) {
    /**
     * Indicates that Orbu is in a pre-active state.
     */
    PreActive("preactive"),

    /**
     * Indicates that Orbu is currently active and operational.
     */
    Active("active"),

    /**
     * Indicates that Orbu is currently inactive.
     */
    InActive("inactive");

    /**
     * wireName is the lowercase string sent in telemetry, for example "preactive".
     */
    companion object {
        /**
         * Maps the internal SDK's [TTPOrbuSdk.OrbuState] to the telemetry [OrbuStatus].
         * @param state The [TTPOrbuSdk.OrbuState] to map.
         * @return The corresponding [OrbuStatus].
         */
        fun fromSdkState(state: TTPOrbuSdk.OrbuState): OrbuStatus =
            when (state) {
                // The when has no else branch, so adding a new OrbuState stops compilation here
                // until it is mapped. ENABLE and DISABLE become Active and InActive.
                TTPOrbuSdk.OrbuState.PRE_ACTIVE -> PreActive
                TTPOrbuSdk.OrbuState.ENABLE -> Active
                TTPOrbuSdk.OrbuState.DISABLE -> InActive
            }
    }
}
