/*
 * Wraps both camera2 CameraManager.openCamera overloads, the Handler form and the Executor form,
 * as extensions that take an extra Cert. Each public extension logs the call and then reads
 * SystemApiManager.enableSystemApi2. If the flag is set, it forwards to the matching
 * Camera2Entry.openCamera overload with the cert. If not, a private helper reports the call to a
 * new HeliosApiHook through preInvoke, runs the real openCamera unless the hook intercepts, and
 * reports the outcome through postInvoke. On either route failures are logged and then rethrown by
 * getOrThrow, so the declared exceptions reach the caller.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.hardware.camera2.CameraAccessException
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.camera.Camera2Entry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object CameraManager {

    private const val TAG = "Sandbox_LOG-CameraManagerWrapper"

    @Throws(BPEAException::class, CameraAccessException::class)
    fun android.hardware.camera2.CameraManager.openCamera(
        cameraId: String,
        callback: android.hardware.camera2.CameraDevice.StateCallback,
        handler: android.os.Handler?,
        cert: Cert?
    ) {
        val source = "openCamera(callback,handler)"
        // desc is used in the call and failure logs; it records only whether a handler and a cert
        // were given, not their values.
        val desc = "cameraId=$cameraId, hasHandler=${handler != null}, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=$source, $desc, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=cameraWrapper, method=$source")
                // Here callback comes before handler, as in the system overload; the Executor form
                // below puts executor ahead of callback, so the two Camera2Entry calls resolve to
                // different overloads by parameter types.
                Camera2Entry.openCamera(this, cameraId, callback, handler, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=$source")
                // Both public overloads pass the same call-position string, so the two forms can
                // be told apart only by the JVM descriptor in ExtraInfo.
                openCameraWithHandler(this, cameraId, callback, handler, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh900FR+3y/s9E9JelS")
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=$source")
        }.onFailure {
            logWrapperError(TAG, "failed method=$source, $desc", it)
        }.getOrThrow()
    }

    @Throws(BPEAException::class, CameraAccessException::class)
    fun android.hardware.camera2.CameraManager.openCamera(
        cameraId: String,
        executor: java.util.concurrent.Executor,
        callback: android.hardware.camera2.CameraDevice.StateCallback,
        cert: Cert?
    ) {
        val source = "openCamera(executor,callback)"
        val desc = "cameraId=$cameraId, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=$source, $desc, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=cameraWrapper, method=$source")
                Camera2Entry.openCamera(this, cameraId, executor, callback, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=$source")
                openCameraWithExecutor(this, cameraId, executor, callback, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh900FR+3y/s9E9JelS")
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=$source")
        }.onFailure {
            logWrapperError(TAG, "failed method=$source, $desc", it)
        }.getOrThrow()
    }

    // Calls the system API through the Helios hook, which may intercept it.
    @Throws(BPEAException::class, CameraAccessException::class)
    private fun openCameraWithHandler(
        manager: android.hardware.camera2.CameraManager,
        cameraId: String,
        callback: android.hardware.camera2.CameraDevice.StateCallback,
        handler: android.os.Handler?,
        _callPosition: String
    ) {
        val _metrics = HeliosApiHook()
        // args follows the descriptor's order, handler included even when null; preInvoke and both
        // postInvoke calls receive this same array and ExtraInfo.
        val args = arrayOf<Any?>(cameraId, callback, handler)
        val extraInfo = ExtraInfo(
            false,
            "(Ljava/lang/String;Landroid/hardware/camera2/CameraDevice\$StateCallback;Landroid/os/Handler;)V",
            _callPosition
        )
        val _state = _metrics.preInvoke(
            100206, "android/hardware/camera2/CameraManager", "openCamera",
            manager, args, "void",
            extraInfo
        )
        // On interception the system openCamera never runs, so the callback gets no state events
        // from this call, and the method returns normally without throwing.
        if (_state.isIntercept()) {
            _metrics.postInvoke(
                null, 100206, "android/hardware/camera2/CameraManager", "openCamera",
                manager, args,
                extraInfo,
                false
            )
            return
        }
        // If openCamera throws, for example CameraAccessException, the success postInvoke below is
        // skipped and the exception propagates to runCatching in the public extension.
        manager.openCamera(cameraId, callback, handler)
        _metrics.postInvoke(
            null, 100206, "android/hardware/camera2/CameraManager", "openCamera",
            manager, args,
            extraInfo,
            true
        )
    }

    // Calls the system API through the Helios hook, which may intercept it.
    @Throws(BPEAException::class, CameraAccessException::class)
    private fun openCameraWithExecutor(
        manager: android.hardware.camera2.CameraManager,
        cameraId: String,
        executor: java.util.concurrent.Executor,
        callback: android.hardware.camera2.CameraDevice.StateCallback,
        _callPosition: String
    ) {
        val _metrics = HeliosApiHook()
        // The order here is cameraId, executor, callback, matching this overload's descriptor,
        // although the numeric id and method name equal those of the Handler helper.
        val args = arrayOf<Any?>(cameraId, executor, callback)
        val extraInfo = ExtraInfo(
            false,
            "(Ljava/lang/String;Ljava/util/concurrent/Executor;Landroid/hardware/camera2/CameraDevice\$StateCallback;)V",
            _callPosition
        )
        val _state = _metrics.preInvoke(
            100206, "android/hardware/camera2/CameraManager", "openCamera",
            manager, args, "void",
            extraInfo
        )
        if (_state.isIntercept()) {
            _metrics.postInvoke(
                null, 100206, "android/hardware/camera2/CameraManager", "openCamera",
                manager, args,
                extraInfo,
                false
            )
            return
        }
        manager.openCamera(cameraId, executor, callback)
        _metrics.postInvoke(
            null, 100206, "android/hardware/camera2/CameraManager", "openCamera",
            manager, args,
            extraInfo,
            true
        )
    }
}
