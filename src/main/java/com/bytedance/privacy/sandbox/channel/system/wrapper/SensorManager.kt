/*
 * Registers and unregisters sensor listeners on the platform android.hardware.SensorManager,
 * choosing a route on every call. Each public extension reads SystemApiManager.enableSystemApi2.
 * When the flag is true, it forwards its arguments and the caller's Cert to the matching
 * SensorEntry function. Otherwise it calls a private native helper, which passes a constant cert
 * string in place of the Cert. Each native helper describes the call to HeliosApiHook.preInvoke
 * and then either takes the hook's result or runs the real platform method, calling postInvoke on
 * both branches. The public functions wrap both routes in runCatching, log the route and the
 * outcome, and rethrow any failure unchanged.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorListener
import android.os.Handler
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.sensor.SensorEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

/**
 * Routes sensor listener calls either through the sensor wrapper or through the hooked system API.
 */
object SensorManager {

    /**
     * Log tag passed to every logWrapperDebug and logWrapperError call in this object, so calls,
     * routes, successes and failures of all overloads can be filtered under one tag.
     */
    private const val TAG = "Sandbox_LOG-SensorManagerWrapper"

    /**
     * Bitmask overload for the legacy SensorListener. The object's own name hides the platform
     * class, so the receiver is written fully qualified. Callers invoke this on a system
     * SensorManager, which becomes this and is passed as the first argument of either route. The
     * Boolean comes from whichever route ran.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.registerListener(
        listener: SensorListener?,
        sensors: Int,
        cert: Cert?,
    ): Boolean {
        // Holds only scalars and null checks, never the listener or the Cert themselves. It is
        // reused in the failure log, so a failed call is logged with its own arguments.
        val params = "sensors=$sensors, hasCert=${cert != null}"
        // The flag is read here for the log and again in the branch below, each time at call time,
        // so a change to it affects the next call without any re-registration.
        logWrapperDebug(TAG, "call method=registerListener(sensorListener), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        // runCatching catches any Throwable from either route, such as the BPEAException declared
        // above or an exception raised inside the hook. The failure is logged in onFailure, and
        // getOrThrow then rethrows that same throwable to the caller.
        return runCatching {
            // The route is picked per call and not remembered per listener. A listener registered
            // through one route is unregistered through whichever route the flag selects at that
            // later time.
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=sensorWrapper, method=registerListener(sensorListener)")
                // Wrapper route: the caller's Cert, which may be null, is handed on as is, and
                // SensorEntry's Boolean becomes this function's result.
                SensorEntry.registerListener(this, listener, sensors, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=registerListener(sensorListener)")
                // Native route: the caller's Cert is not used here. The string literal below is
                // passed instead and reaches the hook only through ExtraInfo.
                registerListenerNative(
                    this,
                    listener,
                    sensors,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                )
            }
        }.onSuccess {
            // Runs whenever the route returned without throwing, whatever the Boolean was, so a
            // false from a refused registration is still logged as success.
            logWrapperDebug(TAG, "success method=registerListener(sensorListener)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=registerListener(sensorListener), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Same routing as the bitmask overload, with rate passed through untouched. On the native
     * route, overload resolution picks the helper taking two Ints, whose descriptor lists sensors
     * and rate in that order.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.registerListener(
        listener: SensorListener?,
        sensors: Int,
        rate: Int,
        cert: Cert?,
    ): Boolean {
        val params = "sensors=$sensors, rate=$rate, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=registerListener(sensorListener,rate), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=sensorWrapper, method=registerListener(sensorListener,rate)")
                // The rate goes after sensors, matching the argument order of the platform
                // overload that SensorEntry stands in for.
                SensorEntry.registerListener(this, listener, sensors, rate, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=registerListener(sensorListener,rate)")
                registerListenerNative(
                    this,
                    listener,
                    sensors,
                    rate,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                )
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=registerListener(sensorListener,rate)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=registerListener(sensorListener,rate), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Overload for SensorEventListener with a single Sensor. A null listener or sensor is not
     * rejected here; both routes receive it as given, and only the sensor's presence is logged.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.registerListener(
        listener: SensorEventListener?,
        sensor: Sensor?,
        samplingPeriodUs: Int,
        cert: Cert?,
    ): Boolean {
        // hasSensor records presence only, which keeps the Sensor object out of the log text.
        val params = "samplingPeriodUs=$samplingPeriodUs, hasSensor=${sensor != null}, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=registerListener(eventListener), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=sensorWrapper, method=registerListener(eventListener)")
                SensorEntry.registerListener(this, listener, sensor, samplingPeriodUs, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=registerListener(eventListener)")
                registerListenerNative(
                    this,
                    listener,
                    sensor,
                    samplingPeriodUs,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                )
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=registerListener(eventListener)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=registerListener(eventListener), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Adds a Handler, which may be null. It is forwarded to either route, and on the native route
     * it fills the Handler slot after the single int in the descriptor.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.registerListener(
        listener: SensorEventListener?,
        sensor: Sensor?,
        samplingPeriodUs: Int,
        handler: Handler?,
        cert: Cert?,
    ): Boolean {
        // hasHandler and hasSensor are plain booleans. For example, a null handler and a present
        // sensor log as hasHandler=false, hasSensor=true.
        val params = "samplingPeriodUs=$samplingPeriodUs, hasHandler=${handler != null}, hasSensor=${sensor != null}, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=registerListener(eventListener,handler), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=sensorWrapper, method=registerListener(eventListener,handler)")
                SensorEntry.registerListener(this, listener, sensor, samplingPeriodUs, handler, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=registerListener(eventListener,handler)")
                registerListenerNative(
                    this,
                    listener,
                    sensor,
                    samplingPeriodUs,
                    handler,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                )
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=registerListener(eventListener,handler)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=registerListener(eventListener,handler), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Longest register overload. For example, samplingPeriodUs=20000 and maxReportLatencyUs=0 log
     * as those two numbers, and on the native route they occupy positions 2 and 3 of the hook's
     * argument array. That matches the II in the helper's descriptor.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.registerListener(
        listener: SensorEventListener?,
        sensor: Sensor?,
        samplingPeriodUs: Int,
        maxReportLatencyUs: Int,
        handler: Handler?,
        cert: Cert?,
    ): Boolean {
        val params = "samplingPeriodUs=$samplingPeriodUs, maxReportLatencyUs=$maxReportLatencyUs, hasHandler=${handler != null}, hasSensor=${sensor != null}, hasCert=${cert != null}"
        logWrapperDebug(
            TAG,
            "call method=registerListener(eventListener,maxReportLatency,handler), $params, enableWrapper=${SystemApiManager.enableSystemApi2}"
        )
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=sensorWrapper, method=registerListener(eventListener,maxReportLatency,handler)")
                // Arguments are passed in the platform order: listener, sensor, sampling period,
                // latency, handler, then the Cert last.
                SensorEntry.registerListener(
                    this,
                    listener,
                    sensor,
                    samplingPeriodUs,
                    maxReportLatencyUs,
                    handler,
                    cert,
                )
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=registerListener(eventListener,maxReportLatency,handler)")
                registerListenerNative(
                    this,
                    listener,
                    sensor,
                    samplingPeriodUs,
                    maxReportLatencyUs,
                    handler,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                )
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=registerListener(eventListener,maxReportLatency,handler)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=registerListener(eventListener,maxReportLatency,handler), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Unregister counterpart for SensorListener. The listener is non-null here and nothing is
     * returned, so onSuccess only means that no exception was thrown.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.unregisterListener(
        listener: SensorListener,
        cert: Cert?,
    ) {
        val params = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=unregisterListener(sensorListener), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            // A when over the Boolean flag with both true and false branches is exhaustive and
            // routes exactly like the if/else in the register functions.
            when (SystemApiManager.enableSystemApi2) {
                true -> {
                    logWrapperDebug(TAG, "route=sensorWrapper, method=unregisterListener(sensorListener)")
                    SensorEntry.unregisterListener(this, listener, cert)
                }
                false -> {
                    logWrapperDebug(TAG, "route=systemNative, method=unregisterListener(sensorListener)")
                    // Goes to the helper taking only a SensorListener, whose descriptor is
                    // (SensorListener;)V, so the hook sees a one-element argument array.
                    unregisterListenerNative(
                        this,
                        listener,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                    )
                }
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=unregisterListener(sensorListener)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=unregisterListener(sensorListener), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Unregisters the listener for the sensors bitmask only. sensors is the one value logged
     * besides hasCert.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.unregisterListener(
        listener: SensorListener,
        sensors: Int,
        cert: Cert?,
    ) {
        val params = "sensors=$sensors, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=unregisterListener(sensorListener,sensors), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            when (SystemApiManager.enableSystemApi2) {
                true -> {
                    logWrapperDebug(TAG, "route=sensorWrapper, method=unregisterListener(sensorListener,sensors)")
                    SensorEntry.unregisterListener(this, listener, sensors, cert)
                }
                false -> {
                    logWrapperDebug(TAG, "route=systemNative, method=unregisterListener(sensorListener,sensors)")
                    // Overload resolution picks the helper taking (SensorListener?, Int, String),
                    // whose descriptor ends in I)V.
                    unregisterListenerNative(
                        this,
                        listener,
                        sensors,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                    )
                }
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=unregisterListener(sensorListener,sensors)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=unregisterListener(sensorListener,sensors), $params", throwable)
        }.getOrThrow()
    }

    /**
     * The parameter named sensors holds one Sensor, not a bitmask. It resolves to the helper
     * taking (SensorEventListener?, Sensor?, String), whose descriptor is
     * (SensorEventListener;Sensor;)V.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.unregisterListener(
        listener: SensorEventListener,
        sensors: Sensor,
        cert: Cert?,
    ) {
        // Only hasCert is logged, so a failure entry for this overload does not show which sensor
        // was involved.
        val params = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=unregisterListener(eventListener,sensor), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            when (SystemApiManager.enableSystemApi2) {
                true -> {
                    logWrapperDebug(TAG, "route=sensorWrapper, method=unregisterListener(eventListener,sensor)")
                    SensorEntry.unregisterListener(this, listener, sensors, cert)
                }
                false -> {
                    logWrapperDebug(TAG, "route=systemNative, method=unregisterListener(eventListener,sensor)")
                    unregisterListenerNative(
                        this,
                        listener,
                        sensors,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                    )
                }
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=unregisterListener(eventListener,sensor)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=unregisterListener(eventListener,sensor), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Unregisters the event listener from all of its sensors, through the helper whose descriptor
     * takes only a SensorEventListener.
     */
    @Throws(BPEAException::class)
    fun android.hardware.SensorManager.unregisterListener(
        listener: SensorEventListener,
        cert: Cert?,
    ) {
        val params = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=unregisterListener(eventListener), $params, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            when (SystemApiManager.enableSystemApi2) {
                true -> {
                    logWrapperDebug(TAG, "route=sensorWrapper, method=unregisterListener(eventListener)")
                    SensorEntry.unregisterListener(this, listener, cert)
                }
                false -> {
                    logWrapperDebug(TAG, "route=systemNative, method=unregisterListener(eventListener)")
                    unregisterListenerNative(
                        this,
                        listener,
                        "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIht10JH5m+/s9E9Jc5g",
                    )
                }
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=unregisterListener(eventListener)")
        }.onFailure { throwable ->
            logWrapperError(TAG, "failed method=unregisterListener(eventListener), $params", throwable)
        }.getOrThrow()
    }

    /**
     * Runs the five-argument platform registerListener under HeliosApiHook. preInvoke may
     * intercept and supply the Boolean itself; otherwise the real call runs and postInvoke
     * receives its return value. All register helpers share the hook id, class name and method
     * name, so only the descriptor and the argument array tell the overloads apart.
     */
    private fun registerListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorEventListener?,
        sensor: Sensor?,
        samplingPeriodUs: Int,
        maxReportLatencyUs: Int,
        handler: Handler?,
        cert: String,
    ): Boolean {
        // Same id in all five register helpers; the unregister helpers use 100701.
        val STATIC_HOOK_ID: Int = 100700
        // Internal, slash-separated form of android.hardware.SensorManager, the way JVM
        // descriptors name classes.
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        // JVM method descriptor: SensorEventListener, Sensor, two ints, Handler, returning boolean
        // (Z). The parameters array must hold the same values in the same order.
        val STATIC_HOOK_SIGNATURE =
            "(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;IILandroid/os/Handler;)Z"

        val STATIC_HOOK_METHOD_NAME = "registerListener"
        val STATIC_HOOK_RETURN_TYPE = "boolean"
        // The string literal from the public wrapper. It travels only inside ExtraInfo, never as a
        // call argument.
        val PRIVACY_CERT = cert

        // Starts false and is changed only from preInvoke's result, so the branch below depends
        // solely on argResult.isIntercept.
        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(
            listener,
            sensor,
            samplingPeriodUs,
            maxReportLatencyUs,
            handler
        )
        // ExtraInfo carries false, the descriptor and the cert. The same instance goes to
        // preInvoke and to whichever postInvoke runs. The parameters array above holds the Ints
        // boxed and any nulls as given.
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        // The hook sees the receiver, the arguments and the return type name before the platform
        // is touched. Its result decides the rest of this method.
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            // Intercepted branch: postInvoke receives null as the result and false as the last
            // argument because no platform call ran. Pre and post calls stay paired on this path
            // too.
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            // The hook's value is cast to Boolean. A null or non-Boolean value makes the cast
            // throw, and the public wrapper then logs and rethrows that exception.
            return argResult.returnValue as Boolean
        }
        // Reached only when preInvoke did not intercept. This is the only place where the platform
        // registration happens.
        val returnValue = sensorManager.registerListener(
            listener,
            sensor,
            samplingPeriodUs,
            maxReportLatencyUs,
            handler
        )
        // The real result is reported with true as the last argument. If the platform call throws,
        // this line is skipped and no postInvoke runs for the call.
        hook.postInvoke(
            returnValue,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )
        return returnValue
    }

    /**
     * Same pre/post flow for the overload with a Handler but no report latency. It differs from
     * the previous helper only in the descriptor and in one fewer argument.
     */
    private fun registerListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorEventListener?,
        sensor: Sensor?,
        samplingPeriodUs: Int,
        handler: Handler?,
        cert: String,
    ): Boolean {
        val STATIC_HOOK_ID: Int = 100700
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        val STATIC_HOOK_SIGNATURE =
            "(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;ILandroid/os/Handler;)Z"

        val STATIC_HOOK_METHOD_NAME = "registerListener"
        val STATIC_HOOK_RETURN_TYPE = "boolean"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(
            listener,
            sensor,
            samplingPeriodUs,
            handler
        )
        // The same ExtraInfo instance is passed to preInvoke and postInvoke, as in the other
        // helpers.
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            // Uses the hook's Boolean without calling the platform, and is subject to the same
            // cast as above.
            return argResult.returnValue as Boolean
        }
        // The four-argument platform call, mirroring the four-element parameters array.
        val returnValue = sensorManager.registerListener(listener, sensor, samplingPeriodUs, handler)
        hook.postInvoke(
            returnValue,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )
        return returnValue
    }

    /**
     * Same flow for registering an event listener with only a sampling period. Its three-element
     * array matches the descriptor (SensorEventListener;Sensor;I)Z.
     */
    private fun registerListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorEventListener?,
        sensor: Sensor?,
        samplingPeriodUs: Int,
        cert: String,
    ): Boolean {
        val STATIC_HOOK_ID: Int = 100700
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        // Ends right after the int, with no Handler slot, so the array above must not gain a
        // handler entry unless this string changes too.
        val STATIC_HOOK_SIGNATURE =
            "(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z"

        val STATIC_HOOK_METHOD_NAME = "registerListener"
        val STATIC_HOOK_RETURN_TYPE = "boolean"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters =
            arrayOf<Any?>(listener, sensor, samplingPeriodUs)
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            // Intercepted result. The public wrapper returns it as its own Boolean.
            return argResult.returnValue as Boolean
        }
        // The platform uses its default delivery thread for this overload, since no Handler is
        // given.
        val returnValue = sensorManager.registerListener(listener, sensor, samplingPeriodUs)
        hook.postInvoke(
            returnValue,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )
        return returnValue
    }

    /**
     * Legacy SensorListener overload with a rate. Descriptor (SensorListener;II)Z: listener,
     * sensors bitmask, rate, with both ints boxed in the array below.
     */
    private fun registerListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorListener?,
        sensors: Int,
        rate: Int,
        cert: String,
    ): Boolean {
        val STATIC_HOOK_ID: Int = 100700
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        val STATIC_HOOK_SIGNATURE = "(Landroid/hardware/SensorListener;II)Z"

        val STATIC_HOOK_METHOD_NAME = "registerListener"
        val STATIC_HOOK_RETURN_TYPE = "boolean"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(listener, sensors, rate)
        // Same ExtraInfo shape as the SensorEventListener helpers; only the descriptor text
        // differs.
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            return argResult.returnValue as Boolean
        }
        // The real call, with sensors before rate, the order the descriptor states.
        val returnValue = sensorManager.registerListener(listener, sensors, rate)
        hook.postInvoke(
            returnValue,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )
        return returnValue

    }

    /**
     * Legacy SensorListener overload with only a bitmask. Descriptor (SensorListener;I)Z, so the
     * argument array has two entries.
     */
    private fun registerListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorListener?,
        sensors: Int,
        cert: String,
    ): Boolean {
        val STATIC_HOOK_ID: Int = 100700
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        val STATIC_HOOK_SIGNATURE = "(Landroid/hardware/SensorListener;I)Z"

        val STATIC_HOOK_METHOD_NAME = "registerListener"
        val STATIC_HOOK_RETURN_TYPE = "boolean"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(listener, sensors)
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            return argResult.returnValue as Boolean
        }
        // Reached only without interception. Its Boolean is both reported to postInvoke and
        // returned.
        val returnValue = sensorManager.registerListener(listener, sensors)
        hook.postInvoke(
            returnValue,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )
        return returnValue

    }


    /**
     * Unregister flow under hook id 100701 with return type void. Neither branch returns a value,
     * so an intercept just skips the platform call.
     */
    private fun unregisterListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorEventListener?,
        sensor: Sensor?,
        cert: String,
    ) {
        val STATIC_HOOK_ID: Int = 100701
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        // The V marks a void return, matching STATIC_HOOK_RETURN_TYPE below.
        val STATIC_HOOK_SIGNATURE =
            "(Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;)V"

        val STATIC_HOOK_METHOD_NAME = "unregisterListener"
        val STATIC_HOOK_RETURN_TYPE = "void"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(listener, sensor)
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            // Returning here skips unregisterListener, so a listener that was registered with the
            // platform stays registered with it.
            return
        }
        // Removes the listener for this one sensor only; its registrations for other sensors are
        // left alone.
        sensorManager.unregisterListener(listener, sensor)
        // postInvoke receives null because unregisterListener returns nothing, and true because
        // the platform call ran.
        hook.postInvoke(
            null,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )

    }


    /**
     * Unregisters the event listener from every sensor, under the same id and flow. The argument
     * array holds only the listener.
     */
    private fun unregisterListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorEventListener?,
        cert: String,
    ) {
        val STATIC_HOOK_ID: Int = 100701
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        val STATIC_HOOK_SIGNATURE = "(Landroid/hardware/SensorEventListener;)V"

        val STATIC_HOOK_METHOD_NAME = "unregisterListener"
        val STATIC_HOOK_RETURN_TYPE = "void"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(listener)
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            // Intercept path: no platform call, just the paired postInvoke with false.
            return
        }
        // Removes every registration of this listener with the platform.
        sensorManager.unregisterListener(listener)
        hook.postInvoke(
            null,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )

    }


    /**
     * Legacy SensorListener unregister for a bitmask. Descriptor (SensorListener;I)V, with sensors
     * boxed into the array.
     */
    private fun unregisterListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorListener?,
        sensors: Int,
        cert: String,
    ) {
        val STATIC_HOOK_ID: Int = 100701
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        val STATIC_HOOK_SIGNATURE = "(Landroid/hardware/SensorListener;I)V"

        val STATIC_HOOK_METHOD_NAME = "unregisterListener"
        val STATIC_HOOK_RETURN_TYPE = "void"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(listener, sensors)
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            return
        }
        // Passes the same bitmask given to the public wrapper. Bits not set in it are left
        // registered with the platform.
        sensorManager.unregisterListener(listener, sensors)
        hook.postInvoke(
            null,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )

    }

    /**
     * Legacy SensorListener unregister for all of its sensors, following the same pre/post order
     * as the other unregister helpers.
     */
    private fun unregisterListenerNative(
        sensorManager: android.hardware.SensorManager,
        listener: SensorListener?,
        cert: String,
    ) {
        val STATIC_HOOK_ID: Int = 100701
        val STATIC_HOOK_NAME = "android/hardware/SensorManager"
        val STATIC_HOOK_SIGNATURE = "(Landroid/hardware/SensorListener;)V"

        val STATIC_HOOK_METHOD_NAME = "unregisterListener"
        val STATIC_HOOK_RETURN_TYPE = "void"
        val PRIVACY_CERT = cert

        var intercept = false;
        val hook = HeliosApiHook()
        //【插桩区域】
        val parameters = arrayOf<Any?>(listener)
        val extraInfo = ExtraInfo(false, STATIC_HOOK_SIGNATURE, PRIVACY_CERT)
        val argResult = hook.preInvoke(
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            STATIC_HOOK_RETURN_TYPE,
            extraInfo
        )
        if (!intercept) {
            intercept = argResult.isIntercept
        }
        if (intercept) {
            hook.postInvoke(
                null,
                STATIC_HOOK_ID,
                STATIC_HOOK_NAME,
                STATIC_HOOK_METHOD_NAME,
                sensorManager,
                parameters,
                extraInfo,
                false
            )
            return
        }
        // Reached only when preInvoke did not intercept. Afterwards postInvoke reports null with
        // true, as in the other void helpers.
        sensorManager.unregisterListener(listener)
        hook.postInvoke(
            null,
            STATIC_HOOK_ID,
            STATIC_HOOK_NAME,
            STATIC_HOOK_METHOD_NAME,
            sensorManager,
            parameters,
            extraInfo,
            true
        )

    }

}
