package ttp.orbu.sdk.netnative

/**
 * Filled by the native validator with the time a request took, in microseconds.
 */
class TimeInUs(@JvmField var value: Long = 0L)
