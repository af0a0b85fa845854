/*
 * Reports whether a log upload succeeded, with a code and message.
 */
package com.bytedance.pumbaa.common.interfaces

interface UploadCallback {
    fun onUploadResult(isSuccess: Boolean, code: String, message: String)
}
