package com.jalnemex.debug.net

/** Outcome of a call to the test-case server. */
interface NetCallback<T> {
    fun onSuccess(data: T?)

    /** code is the HTTP or server code, or -1 when no response arrived. */
    fun onFail(code: Int, message: String?, throwable: Throwable?)
}
