/*
 * Adds a close(cert) extension to the camera2 CameraDevice that picks one of two routes on every
 * call. When SystemApiManager.enableSystemApi2 is true it passes the device and cert to
 * Camera2Entry; otherwise a private helper closes the device directly between preInvoke and
 * postInvoke calls on a new HeliosApiHook. Both routes run inside runCatching so that success and
 * failure are logged, and getOrThrow rethrows any exception to the caller unchanged.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.camera.Camera2Entry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object CameraDevice {

    private const val TAG = "Sandbox_LOG-CameraDeviceWrapper"

    @Throws(BPEAException::class)
    fun android.hardware.camera2.CameraDevice.close(cert: Cert?) {
        val source = "close"
        val desc = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=$source, $desc, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=cameraWrapper, method=$source")
                Camera2Entry.close(this, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=$source")
                // The cert is dropped on this route; only the fixed call-position string reaches
                // the hook, through ExtraInfo.
                closeNative(this, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh900FR+3y2t8k1ITo=")
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=$source")
        }.onFailure {
            logWrapperError(TAG, "failed method=$source, $desc", it)
        }.getOrThrow()
    }

    // Calls the system API through the Helios hook, which may intercept it.
    @Throws(BPEAException::class)
    private fun closeNative(device: android.hardware.camera2.CameraDevice, _callPosition: String) {
        val _metrics = HeliosApiHook()
        val args = arrayOf<Any?>()
        val extraInfo = ExtraInfo(false, "()V", _callPosition)
        val _state = _metrics.preInvoke(100201, "android/hardware/camera2/CameraDevice", "close", device, args, "void", extraInfo)
        // When the hook intercepts, device.close() is skipped and postInvoke still runs, with
        // false as its last argument; otherwise postInvoke runs after close() with true.
        if (_state.isIntercept()) {
            _metrics.postInvoke(null, 100201, "android/hardware/camera2/CameraDevice", "close", device, args, extraInfo, false)
            return
        }
        device.close()
        _metrics.postInvoke(null, 100201, "android/hardware/camera2/CameraDevice", "close", device, args, extraInfo, true)
    }
}
