/*
 * Guards CameraManager.openCamera and CameraDevice.close through guardedCall with the data type
 * "camera". These calls belong to two different classes, so each passes its own JVM internal class
 * name instead of a shared constant.
 */
package com.bytedance.bpea.entry.api.camera

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall
import java.util.concurrent.Executor

/**
 * The camera2 API, run only when the cert check accepts it.
 */
object Camera2Entry {
    private const val DATA_TYPE = "camera"

    /**
     * The Handler-based overload. The nested StateCallback type is written as
     * CameraDevice$StateCallback, and the dollar sign is escaped so Kotlin does not read it as a
     * string template.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun openCamera(manager: CameraManager, cameraId: String, callback: CameraDevice.StateCallback, handler: Handler?, cert: Cert?) =
        guardedCall(cert, "camera2_openCamera", DATA_TYPE, 100206, "android/hardware/camera2/CameraManager",
            "openCamera(Ljava/lang/String;Landroid/hardware/camera2/CameraDevice\$StateCallback;Landroid/os/Handler;)V",
            mapOf("cameraId" to cameraId)) { manager.openCamera(cameraId, callback, handler) }

    /**
     * The Executor-based overload keeps the same token, API id 100206 and cameraId param. Only the
     * argument order in its descriptor differs from the Handler overload.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun openCamera(manager: CameraManager, cameraId: String, executor: Executor, callback: CameraDevice.StateCallback, cert: Cert?) =
        guardedCall(cert, "camera2_openCamera", DATA_TYPE, 100206, "android/hardware/camera2/CameraManager",
            "openCamera(Ljava/lang/String;Ljava/util/concurrent/Executor;Landroid/hardware/camera2/CameraDevice\$StateCallback;)V",
            mapOf("cameraId" to cameraId)) { manager.openCamera(cameraId, executor, callback) }

    @JvmStatic
    @Throws(BPEAException::class)
    fun close(device: CameraDevice, cert: Cert?) =
        guardedCall(cert, "camera2_close", DATA_TYPE, 100201, "android/hardware/camera2/CameraDevice", "close()V") { device.close() }
}
