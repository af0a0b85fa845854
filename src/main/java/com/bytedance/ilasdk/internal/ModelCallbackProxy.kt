/*
 * Forwards model download callbacks to an optional ModelCallback and does nothing when none is
 * set; only completion is also written to the debug log before being forwarded.
 */
package com.bytedance.ilasdk.internal

import android.util.Log
import com.bytedance.ilasdk.ModelCallback
import com.bytedance.ilasdk.jni.ILASDKError

class ModelCallbackProxy(
    val impl: ModelCallback? = null
) :
    ModelCallback {
    override fun onModelDownloadComplete() {
        Log.d(TAG, "onModelDownloadComplete ---> ")
        impl?.onModelDownloadComplete()
    }

    override fun onModelDownloadFail() {
        impl?.onModelDownloadFail()
    }

    override fun onModelDownloadCheck(code: ILASDKError) {
        impl?.onModelDownloadCheck(code)
    }

    companion object Companion {
        const val TAG = "ModelCallbackProxy"
    }
}
