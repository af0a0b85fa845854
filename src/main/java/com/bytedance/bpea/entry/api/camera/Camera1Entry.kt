/*
 * Guards Camera.open and Camera.release through guardedCall with the data type "camera". The open
 * methods return, as Camera?, what guardedCall yields for the lambda that opens the camera.
 */
package com.bytedance.bpea.entry.api.camera

import android.hardware.Camera
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall

/**
 * The old camera API, run only when the cert check accepts it.
 */
@Suppress("DEPRECATION")
object Camera1Entry {
    private const val DATA_TYPE = "camera"
    private const val CLASS_NAME = "android/hardware/Camera"

    @JvmStatic
    @Throws(BPEAException::class)
    fun open(cert: Cert?): Camera? =
        guardedCall(cert, "camera_open", DATA_TYPE, 100100, CLASS_NAME, "open()Landroid/hardware/Camera;") { Camera.open() }

    /**
     * Both open overloads share token and API id 100100. This one also records the camera index as
     * "cameraId" in the params map, while the no-argument overload passes no map.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun open(cameraId: Int, cert: Cert?): Camera? =
        guardedCall(cert, "camera_open", DATA_TYPE, 100100, CLASS_NAME, "open(I)Landroid/hardware/Camera;",
            mapOf("cameraId" to cameraId)) { Camera.open(cameraId) }

    @JvmStatic
    @Throws(BPEAException::class)
    fun release(camera: Camera, cert: Cert?) =
        guardedCall(cert, "camera_release", DATA_TYPE, 100101, CLASS_NAME, "release()V") { camera.release() }
}
