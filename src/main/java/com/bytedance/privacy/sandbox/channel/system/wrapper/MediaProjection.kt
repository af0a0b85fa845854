/*
 * Wraps MediaProjection.createVirtualDisplay in an extension that takes an extra Cert and,
 * depending on SystemApiManager.enableSystemApi2, sends the call either to MediaProjectionEntry or
 * to a private helper that runs the platform method through the Helios hook. The public extension
 * builds a parameter summary, logs the call and the chosen route, runs the branch inside
 * runCatching, logs success or failure, and rethrows any failure with getOrThrow. The private
 * helper uses one fresh HeliosApiHook per call and hands the same args array and ExtraInfo to both
 * preInvoke and postInvoke. A null VirtualDisplay from either route becomes an
 * IllegalArgumentException from requireNotNull.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.hardware.display.VirtualDisplay
import android.os.Handler
import android.view.Surface
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.screen.record.MediaProjectionEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

/**
 * Callers use createVirtualDisplay by importing it from this object; inside the extension, this is
 * the MediaProjection being called.
 */
object MediaProjection {
    private const val TAG = "Sandbox_LOG-MediaProjectionWrapper"

    @Throws(BPEAException::class)
    fun android.media.projection.MediaProjection.createVirtualDisplay(
        name: String,
        width: Int,
        height: Int,
        dpi: Int,
        flags: Int,
        surface: Surface?,
        callback: VirtualDisplay.Callback?,
        handler: Handler?,
        cert: Cert?
    ): VirtualDisplay {
        // Only presence is recorded for surface, callback, handler and cert, never their contents;
        // for example name "rec", 1080 by 1920, dpi 440, flags 0 and only a surface gives
        // "name=rec, width=1080, height=1920, dpi=440, flags=0, hasSurface=true,
        // hasCallback=false, hasHandler=false, hasCert=false", reused in the failure log.
        val paramSummary = buildString {
            append("name=")
            append(name)
            append(", width=")
            append(width)
            append(", height=")
            append(height)
            append(", dpi=")
            append(dpi)
            append(", flags=")
            append(flags)
            append(", hasSurface=")
            append(surface != null)
            append(", hasCallback=")
            append(callback != null)
            append(", hasHandler=")
            append(handler != null)
            append(", hasCert=")
            append(cert != null)
        }
        logWrapperDebug(
            TAG,
            "call method=createVirtualDisplay, $paramSummary, enableWrapper=${SystemApiManager.enableSystemApi2}"
        )
        // runCatching catches every Throwable, including BPEAException and the
        // IllegalArgumentException from requireNotNull; onFailure only logs, and getOrThrow
        // rethrows the same throwable, so the caller still sees the error.
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=screenRecordWrapper, method=createVirtualDisplay")
                // Only this route passes cert on; the native route below does not use it.
                requireNotNull(
                    MediaProjectionEntry.createVirtualDisplay(
                        this,
                        name,
                        width,
                        height,
                        dpi,
                        flags,
                        surface,
                        callback,
                        handler,
                        cert
                    )
                )
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=createVirtualDisplay")
                // The named receiver and _skylarkSign arguments resolve this call to the private
                // helper below, not back to the extension.
                requireNotNull(
                    createVirtualDisplay(
                        receiver = this,
                        name = name,
                        width = width,
                        height = height,
                        dpi = dpi,
                        flags = flags,
                        surface = surface,
                        callback = callback,
                        handler = handler,
                        _skylarkSign = "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6E2AvdU5IYFBZNA="
                    )
                )
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=createVirtualDisplay")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=createVirtualDisplay, $paramSummary", throwable)
        }.getOrThrow()
    }

    // Calls the system API through the Helios hook, which may intercept the call and supply the result.
    @Throws(BPEAException::class)
    private fun createVirtualDisplay(
        receiver: android.media.projection.MediaProjection,
        name: String,
        width: Int,
        height: Int,
        dpi: Int,
        flags: Int,
        surface: Surface?,
        callback: VirtualDisplay.Callback?,
        handler: Handler?,
        _skylarkSign: String?
    ): VirtualDisplay? {
        val helios = HeliosApiHook()
        // The descriptor is the JVM signature of the platform method and must match the eight
        // values in args, in that order.
        val originInfo = ExtraInfo(
            false,
            "(Ljava/lang/String;IIIILandroid/view/Surface;Landroid/hardware/display/VirtualDisplay\$Callback;Landroid/os/Handler;)Landroid/hardware/display/VirtualDisplay;",
            _skylarkSign
        )
        val args = arrayOf<Any?>(name, width, height, dpi, flags, surface, callback, handler)
        val _result = helios.preInvoke(
            2920,
            "android/media/projection/MediaProjection",
            "createVirtualDisplay",
            receiver,
            args,
            "android.hardware.display.VirtualDisplay",
            originInfo)
        // When intercepted, the platform method is never called: postInvoke gets a null result and
        // false, and the hook's value is cast, so a wrong type throws ClassCastException and null
        // reaches requireNotNull.
        if (_result.isIntercept()) {
            helios.postInvoke(null, 2920,
                "android/media/projection/MediaProjection",
                "createVirtualDisplay",
                receiver,
                args,
                originInfo,
                false
            )
            return _result.returnValue as VirtualDisplay?
        }
        // Not intercepted: the real call runs, then postInvoke receives its result with true.
        val _returnData = receiver.createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler)
        helios.postInvoke(_returnData, 2920,
            "android/media/projection/MediaProjection",
            "createVirtualDisplay",
            receiver,
            args,
            originInfo,
            true
        )
        return _returnData
    }
}
