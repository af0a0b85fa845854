package ttp.orbu.sdk.init

/**
 * The outcome of an activation: whether the SDK is active and whether the native validator loaded.
 */
data class TTPOrbuActiveResult(val shouldActive: Boolean, val resultOfLoadNativeNet: Boolean)

interface TTPOrbusActiveCallback {
    fun response(result: TTPOrbuActiveResult)
}
