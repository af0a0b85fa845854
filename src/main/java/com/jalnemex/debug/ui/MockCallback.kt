/*
 * Receives either a task's string result or the throwable it raised.
 */
package com.jalnemex.debug.ui

interface MockCallback {
    fun onSuccess(result: String)
    fun onError(throwable: Throwable)
}
