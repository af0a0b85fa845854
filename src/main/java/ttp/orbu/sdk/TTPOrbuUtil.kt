/*
 * Only namespaces the cleanup outcome enum; the object holds no state.
 */
package ttp.orbu.sdk

object TTPOrbuUtil {
    enum class TTPCleanupResult {
        SUCCESS,
        INVALID_SEQUENCE,
        GENERAL_ERROR
    }
}
