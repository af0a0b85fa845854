package ttp.orbu.sdk.configuration.model

import ttp.orbu.sdk.requestvalidator.OrbuResult

/**
 * What a request gets when no rule decides it, and whether that case is reported. The native
 * validator reads both fields.
 */
data class UnhandledReturnStrategy(
    @JvmField val result: OrbuResult,
    @JvmField val report: Boolean,
)
