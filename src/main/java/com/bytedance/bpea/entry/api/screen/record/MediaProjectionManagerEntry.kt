/*
 * Guards both steps of setting up screen capture on MediaProjectionManager: creating the capture
 * Intent and turning its result into a MediaProjection. Each step has its own token and API id
 * under the data type "screen_record", and neither passes a params map.
 */
package com.bytedance.bpea.entry.api.screen.record

import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall

/**
 * The screen capture permission flow, run only when the cert check accepts it.
 */
object MediaProjectionManagerEntry {
    private const val DATA_TYPE = "screen_record"
    private const val CLASS_NAME = "android/media/projection/MediaProjectionManager"

    @JvmStatic
    @Throws(BPEAException::class)
    fun createScreenCaptureIntent(manager: MediaProjectionManager, cert: Cert?): Intent =
        guardedCall(cert, "mediaProjectionManager_createScreenCaptureIntent", DATA_TYPE, 102100, CLASS_NAME,
            "createScreenCaptureIntent()Landroid/content/Intent;") { manager.createScreenCaptureIntent() }

    /**
     * resultCode and resultData go only to the real getMediaProjection call and are not recorded
     * as params.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun getMediaProjection(manager: MediaProjectionManager, resultCode: Int, resultData: Intent, cert: Cert?): MediaProjection? =
        guardedCall(cert, "mediaProjectionManager_getMediaProjection", DATA_TYPE, 102101, CLASS_NAME,
            "getMediaProjection(ILandroid/content/Intent;)Landroid/media/projection/MediaProjection;") {
            manager.getMediaProjection(resultCode, resultData)
        }
}
