/*
 * Pairs a pass/intercept code with the strategy id that produced it.
 */
package com.bytedance.helios.network.pipeline

data class AgResult(
    val result: Int,
    val strategy: Int,
)
