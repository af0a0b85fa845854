/*
 * Single-method callback that hands an execute result, which may be null, to the caller.
 */
package com.bytedance.pns.engine

fun interface AsyncCallback {
    fun onCall(result: ExecuteResult?)
}
