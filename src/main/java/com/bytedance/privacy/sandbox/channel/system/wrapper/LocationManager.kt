/*
 * Adds a requestLocationUpdates extension to android.location.LocationManager that takes a
 * provider, a minimum time and distance, an executor, a listener and a Cert.
 * SystemApiManager.enableSystemApi2 picks the route on each call. Either LocationEntry receives
 * every argument plus the cert, or a private helper registers the listener with the system
 * directly between HeliosApiHook preInvoke and postInvoke calls and skips the system call when the
 * hook intercepts. On both routes failures are logged and then rethrown.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.location.LocationEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object LocationManager {

    private const val TAG = "Sandbox_LOG-LocationManagerWrapper"

    @Throws(BPEAException::class)
    fun android.location.LocationManager.requestLocationUpdates(
        provider: String,
        minTimeMs: Long,
        minDistanceM: Float,
        executor: java.util.concurrent.Executor,
        listener: android.location.LocationListener,
        cert: Cert?
    ) {
        val source = "requestLocationUpdates(executor)"
        // The numbers are logged by value; a call with "gps", 1000L and 0f gives provider=gps,
        // minTimeMs=1000, minDistanceM=0.0.
        val desc = "provider=$provider, minTimeMs=$minTimeMs, minDistanceM=$minDistanceM, hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=$source, $desc, enableWrapper=${SystemApiManager.enableSystemApi2}")
        runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=locationWrapper, method=$source")
                LocationEntry.requestLocationUpdates(
                    this,
                    provider,
                    minTimeMs,
                    minDistanceM,
                    executor,
                    listener,
                    cert
                )
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=$source")
                requestLocationUpdatesNative(this, provider, minTimeMs, minDistanceM, executor, listener, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhy3U9V/XSdvPI9LNgrRx4=")
            }
        }.onSuccess {
            logWrapperDebug(TAG, "success method=$source")
        }.onFailure {
            logWrapperError(TAG, "failed method=$source, $desc", it)
        }.getOrThrow()
    }

    // Calls the system API through the Helios hook, which may intercept it.
    @Throws(BPEAException::class)
    private fun requestLocationUpdatesNative(
        manager: android.location.LocationManager,
        provider: String,
        minTimeMs: Long,
        minDistanceM: Float,
        executor: java.util.concurrent.Executor,
        listener: android.location.LocationListener,
        _callPosition: String
    ) {
        val _metrics = HeliosApiHook()
        // minTimeMs and minDistanceM are boxed into Long and Float in this array, matching the J
        // and F entries of the descriptor below.
        val args = arrayOf<Any?>(provider, minTimeMs, minDistanceM, executor, listener)
        val extraInfo = ExtraInfo(
            false,
            "(Ljava/lang/String;JFLjava/util/concurrent/Executor;Landroid/location/LocationListener;)V",
            _callPosition
        )
        val _state = _metrics.preInvoke(
            100001, "android/location/LocationManager", "requestLocationUpdates",
            manager, args, "void",
            extraInfo
        )
        // An intercepted call leaves the listener unregistered, so it gets no updates from this
        // request, yet the method returns normally.
        if (_state.isIntercept()) {
            _metrics.postInvoke(
                null, 100001, "android/location/LocationManager", "requestLocationUpdates",
                manager, args,
                extraInfo,
                false
            )
            return
        }
        // If the system call throws, for example SecurityException without location permission,
        // the success postInvoke is skipped and the exception reaches runCatching in the
        // extension.
        manager.requestLocationUpdates(provider, minTimeMs, minDistanceM, executor, listener)
        _metrics.postInvoke(
            null, 100001, "android/location/LocationManager", "requestLocationUpdates",
            manager, args,
            extraInfo,
            true
        )
    }
}
