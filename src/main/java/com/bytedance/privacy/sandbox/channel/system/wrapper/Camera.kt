/*
 * Opens and releases the legacy android.hardware.Camera through one of two paths, chosen by
 * SystemApiManager.enableSystemApi2. When the flag is true, the call goes to Camera1Entry. When it
 * is false, it goes to private helpers that call the platform methods between
 * HeliosApiHook.preInvoke and postInvoke. The two open functions are plain members returning a
 * nullable Camera, while release is an extension on Camera. All three log the call and route, run
 * the branch in runCatching, log the outcome, then rethrow any failure through getOrThrow. On the
 * system path an intercepted open returns the hook's returnValue instead of a real camera.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.camera.Camera1Entry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object Camera {
    private const val TAG = "Sandbox_LOG-CameraWrapper"

    /**
     * The result may be null. On the system route null comes back when the hook intercepts without
     * supplying a camera, or when the platform open finds no camera to return.
     */
    @Throws(BPEAException::class)
    fun open(cert: Cert?): android.hardware.Camera? {
        val track = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=open, $track, enableWrapper=${SystemApiManager.enableSystemApi2}")
        val result = runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=cameraWrapper, method=open")
                Camera1Entry.open(cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=open")
                openSystem("dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh900FR+3w=")
            }
        }
        result.onSuccess { logWrapperDebug(TAG, "success method=open") }
        result.onFailure { logWrapperError(TAG, "failed method=open, $track", it) }
        return result.getOrThrow()
    }

    @Throws(BPEAException::class)
    fun open(cameraId: Int, cert: Cert?): android.hardware.Camera? {
        // cameraId goes into track so that a failure log shows which camera was requested.
        val track = "cameraId=$cameraId, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=open(cameraId), $track, enableWrapper=${SystemApiManager.enableSystemApi2}")
        val result = runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=cameraWrapper, method=open(cameraId)")
                Camera1Entry.open(cameraId, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=open(cameraId)")
                openSystem(cameraId, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh900FR+3w=")
            }
        }
        result.onSuccess { logWrapperDebug(TAG, "success method=open(cameraId)") }
        result.onFailure { logWrapperError(TAG, "failed method=open(cameraId), $track", it) }
        return result.getOrThrow()
    }

    /**
     * Being an extension that takes a cert, this does not shadow the platform release() member.
     */
    @Throws(BPEAException::class)
    fun android.hardware.Camera.release(cert: Cert?) {
        val track = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=release, $track, enableWrapper=${SystemApiManager.enableSystemApi2}")
        val result = runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=cameraWrapper, method=release")
                Camera1Entry.release(this@release, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=release")
                releaseSystem(this@release, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh900FR+3w=")
            }
        }
        result.onSuccess { logWrapperDebug(TAG, "success method=release") }
        result.onFailure { logWrapperError(TAG, "failed method=release, $track", it) }
        result.getOrThrow()
    }

    // Calls the system API through the Helios hook, which may intercept the call.
    @Throws(BPEAException::class)
    private fun openSystem(cameraId: Int, extraData: String?): android.hardware.Camera? {
        // Open is static, so the Camera class object is passed as the receiver where the release
        // helper passes the instance.
        val helios = HeliosApiHook()
        val args = arrayOf<Any?>(cameraId)
        val extraInfo = ExtraInfo(false, "(I)Landroid/hardware/Camera;", extraData)
        // Both open helpers share id 100100. Only args and the descriptor show whether a camera id
        // was given.
        var result = helios.preInvoke(100100, "android/hardware/Camera", "open", android.hardware.Camera::class.java, args, "android.hardware.Camera", extraInfo)
        if (result.isIntercept) {
            helios.postInvoke(null, 100100, "android/hardware/Camera", "open", android.hardware.Camera::class.java, args, extraInfo, false)
            // The cast accepts a Camera or null. Any other returnValue type throws
            // ClassCastException, which the caller's runCatching logs and rethrows.
            return result.returnValue as android.hardware.Camera?
        }

        // The platform open throws RuntimeException when the camera cannot be opened, and in that
        // case postInvoke is skipped.
        val targetCamera = android.hardware.Camera.open(cameraId)

        // On the normal path postInvoke receives the opened camera as its first argument, while
        // the intercepted path passes null there.
        helios.postInvoke(targetCamera, 100100, "android/hardware/Camera", "open", android.hardware.Camera::class.java, args, extraInfo, true)
        return targetCamera
    }

    @Throws(BPEAException::class)
    private fun openSystem(extraData: String?): android.hardware.Camera? {
        val helios = HeliosApiHook()
        val args = arrayOf<Any?>()
        val extraInfo = ExtraInfo(false, "()Landroid/hardware/Camera;", extraData)
        // This variant has no arguments: args is empty and the descriptor is
        // ()Landroid/hardware/Camera;.
        var result = helios.preInvoke(100100, "android/hardware/Camera", "open", android.hardware.Camera::class.java, args, "android.hardware.Camera", extraInfo)
        if (result.isIntercept) {
            helios.postInvoke(null, 100100, "android/hardware/Camera", "open", android.hardware.Camera::class.java, args, extraInfo, false)
            return result.returnValue as android.hardware.Camera?
        }

        // The platform open() returns null when the device has no back-facing camera. That null is
        // passed to postInvoke and returned to the caller.
        val targetCamera = android.hardware.Camera.open()

        helios.postInvoke(targetCamera, 100100, "android/hardware/Camera", "open", android.hardware.Camera::class.java, args, extraInfo, true)
        return targetCamera
    }

    @Throws(BPEAException::class)
    private fun releaseSystem(camera: android.hardware.Camera, extraData: String?) {
        val helios = HeliosApiHook()
        val args = arrayOf<Any?>()
        val extraInfo = ExtraInfo(false, "()V", extraData)
        // Release uses id 100101 and passes the camera instance itself as the receiver.
        var result = helios.preInvoke(100101, "android/hardware/Camera", "release", camera, args, "void", extraInfo)
        if (result.isIntercept) {
            helios.postInvoke(null, 100101, "android/hardware/Camera", "release", camera, args, extraInfo, false)
            return
        }

        // If release throws, postInvoke is not called and the exception propagates to the public
        // wrapper.
        camera.release()

        helios.postInvoke(null, 100101, "android/hardware/Camera", "release", camera, args, extraInfo, true)
    }
}
