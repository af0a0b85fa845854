/*
 * Pairs the action execute decided on with the call's result.
 */
package com.bytedance.helios.network.session

data class PumbaaResult<R>(
    val action: NetworkAction,
    val result: R
)
