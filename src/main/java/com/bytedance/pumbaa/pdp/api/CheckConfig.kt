/*
 * Pairs a CheckMode with an optional CheckCallback for one custom check.
 */
package com.bytedance.pumbaa.pdp.api

data class CheckConfig(
    val checkMode: CheckMode,
    val callback: CheckCallback?,
)
