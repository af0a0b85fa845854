/*
 * Guards MediaProjection.createVirtualDisplay with the data type "screen_record" and API id 2920,
 * and returns what guardedCall yields for the lambda as VirtualDisplay?.
 */
package com.bytedance.bpea.entry.api.screen.record

import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.os.Handler
import android.view.Surface
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall

/**
 * Screen recording into a virtual display, created only when the cert check accepts it.
 */
object MediaProjectionEntry {

    /**
     * Of the eight platform arguments, only the display name is recorded as a param. The four I's
     * in the descriptor are width, height, dpi and flags, and the nested Callback type is escaped
     * as \$Callback.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun createVirtualDisplay(
        projection: MediaProjection, name: String, width: Int, height: Int, dpi: Int, flags: Int,
        surface: Surface?, callback: VirtualDisplay.Callback?, handler: Handler?, cert: Cert?
    ): VirtualDisplay? = guardedCall(cert, "mediaProjection_createVirtualDisplay", "screen_record", 2920,
        "android/media/projection/MediaProjection",
        "createVirtualDisplay(Ljava/lang/String;IIIILandroid/view/Surface;Landroid/hardware/display/VirtualDisplay\$Callback;Landroid/os/Handler;)Landroid/hardware/display/VirtualDisplay;",
        mapOf("name" to name)) {
        projection.createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler)
    }
}
