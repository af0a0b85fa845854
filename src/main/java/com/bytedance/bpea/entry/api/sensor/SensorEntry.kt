/*
 * Guards every SensorManager listener registration and unregistration overload, so the platform
 * call runs only inside guardedCall's lambda after the cert context is checked. Each overload
 * passes the same "sensor" data type and class name. It also passes one API id for registering and
 * another for unregistering, plus the JVM descriptor of the exact SensorManager overload it wraps.
 * Register overloads return the platform's Boolean and unregister overloads return Unit. A refused
 * check surfaces as the declared BPEAException, and the platform call is then never made.
 */
package com.bytedance.bpea.entry.api.sensor

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorListener
import android.hardware.SensorManager
import android.os.Handler
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall

/**
 * Sensor listener registration, run only when the cert check accepts it.
 */
@Suppress("DEPRECATION")
object SensorEntry {
    private const val DATA_TYPE = "sensor"
    private const val CLASS_NAME = "android/hardware/SensorManager"
    /**
     * Shared by all five register overloads; only the descriptor string passed beside it tells
     * them apart in the cert context, so it must match the overload the lambda calls.
     */
    private const val REGISTER_API = 100700
    /**
     * Shared by all four unregister overloads, which likewise differ only by descriptor.
     */
    private const val UNREGISTER_API = 100701

    /**
     * Legacy SensorListener form, covered by the DEPRECATION suppression; sensors is the old
     * bitmask of SENSOR_* flags.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun registerListener(manager: SensorManager, listener: SensorListener?, sensors: Int, cert: Cert?): Boolean =
        guardedCall(cert, "sensor_register", DATA_TYPE, REGISTER_API, CLASS_NAME,
            "registerListener(Landroid/hardware/SensorListener;I)Z") { manager.registerListener(listener, sensors) }

    /**
     * Same legacy form plus a delivery rate, so its descriptor ends in II rather than I.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun registerListener(manager: SensorManager, listener: SensorListener?, sensors: Int, rate: Int, cert: Cert?): Boolean =
        guardedCall(cert, "sensor_register", DATA_TYPE, REGISTER_API, CLASS_NAME,
            "registerListener(Landroid/hardware/SensorListener;II)Z") { manager.registerListener(listener, sensors, rate) }

    /**
     * samplingPeriodUs is in microseconds or one of the SENSOR_DELAY_* constants, passed through
     * unchanged.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun registerListener(manager: SensorManager, listener: SensorEventListener?, sensor: Sensor?, samplingPeriodUs: Int, cert: Cert?): Boolean =
        guardedCall(cert, "sensor_register", DATA_TYPE, REGISTER_API, CLASS_NAME,
            "registerListener(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z") {
            manager.registerListener(listener, sensor, samplingPeriodUs)
        }

    /**
     * The handler chooses the thread that receives events; null keeps the platform default.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun registerListener(
        manager: SensorManager, listener: SensorEventListener?, sensor: Sensor?, samplingPeriodUs: Int, handler: Handler?, cert: Cert?
    ): Boolean = guardedCall(cert, "sensor_register", DATA_TYPE, REGISTER_API, CLASS_NAME,
        "registerListener(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;ILandroid/os/Handler;)Z") {
        manager.registerListener(listener, sensor, samplingPeriodUs, handler)
    }

    /**
     * maxReportLatencyUs lets the sensor batch events for up to that delay before delivery.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun registerListener(
        manager: SensorManager, listener: SensorEventListener?, sensor: Sensor?, samplingPeriodUs: Int,
        maxReportLatencyUs: Int, handler: Handler?, cert: Cert?
    ): Boolean = guardedCall(cert, "sensor_register", DATA_TYPE, REGISTER_API, CLASS_NAME,
        "registerListener(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;IILandroid/os/Handler;)Z") {
        manager.registerListener(listener, sensor, samplingPeriodUs, maxReportLatencyUs, handler)
    }

    /**
     * Legacy removal from every sensor the listener was registered for; the Unit of the platform
     * call is returned.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun unregisterListener(manager: SensorManager, listener: SensorListener, cert: Cert?) =
        guardedCall(cert, "sensor_unregister", DATA_TYPE, UNREGISTER_API, CLASS_NAME,
            "unregisterListener(Landroid/hardware/SensorListener;)V") { manager.unregisterListener(listener) }

    @JvmStatic
    @Throws(BPEAException::class)
    fun unregisterListener(manager: SensorManager, listener: SensorListener, sensors: Int, cert: Cert?) =
        guardedCall(cert, "sensor_unregister", DATA_TYPE, UNREGISTER_API, CLASS_NAME,
            "unregisterListener(Landroid/hardware/SensorListener;I)V") { manager.unregisterListener(listener, sensors) }

    /**
     * Removes the listener from this one sensor only; other registrations of it stay.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun unregisterListener(manager: SensorManager, listener: SensorEventListener, sensor: Sensor, cert: Cert?) =
        guardedCall(cert, "sensor_unregister", DATA_TYPE, UNREGISTER_API, CLASS_NAME,
            "unregisterListener(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;)V") {
            manager.unregisterListener(listener, sensor)
        }

    /**
     * Removes the listener from all sensors at once.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun unregisterListener(manager: SensorManager, listener: SensorEventListener, cert: Cert?) =
        guardedCall(cert, "sensor_unregister", DATA_TYPE, UNREGISTER_API, CLASS_NAME,
            "unregisterListener(Landroid/hardware/SensorEventListener;)V") { manager.unregisterListener(listener) }
}
