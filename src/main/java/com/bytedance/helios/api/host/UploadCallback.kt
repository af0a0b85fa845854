/*
 * Gets an upload's outcome: a success flag with the host's code and message.
 */
package com.bytedance.helios.api.host

interface UploadCallback {
    fun onUploadResult(isSuccess: Boolean, code: String, message: String)
}
