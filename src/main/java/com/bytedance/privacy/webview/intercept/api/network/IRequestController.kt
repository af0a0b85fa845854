package com.bytedance.privacy.webview.intercept.api.network

/**
 * Handle of a request in flight, put into slot 0 of a request holder by NetWorker.
 */
interface IRequestController {
    /** Cancels the request; its listener is then told of the failure. */
    fun abort()
}
