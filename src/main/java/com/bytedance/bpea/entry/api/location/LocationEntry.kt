/*
 * Guards the executor-based LocationManager.requestLocationUpdates overload with the data type
 * "location" and API id 100001.
 */
package com.bytedance.bpea.entry.api.location

import android.location.LocationListener
import android.location.LocationManager
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall
import java.util.concurrent.Executor

/**
 * Location updates, requested only when the cert check accepts them.
 */
object LocationEntry {

    /**
     * Only the provider name goes into the params map; minTimeMs, minDistanceM, the executor and
     * the listener reach the real call alone. In the descriptor, J marks the long and F the float.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun requestLocationUpdates(
        manager: LocationManager, provider: String, minTimeMs: Long, minDistanceM: Float,
        executor: Executor, listener: LocationListener, cert: Cert?
    ) = guardedCall(cert, "location_requestLocationUpdates", "location", 100001, "android/location/LocationManager",
        "requestLocationUpdates(Ljava/lang/String;JFLjava/util/concurrent/Executor;Landroid/location/LocationListener;)V",
        mapOf("provider" to provider)) {
        manager.requestLocationUpdates(provider, minTimeMs, minDistanceM, executor, listener)
    }
}
