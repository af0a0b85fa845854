/*
 * Inspects a network event's domain and path, returning early when either is null or empty; any
 * exception thrown inside is logged and, when debug is on, printed.
 */
package com.bytedance.lvpro.ttp.helper

import android.util.Log
import com.bytedance.helios.network.api.event.NetworkApiEvent

object FBVSceneIdentifyHelper {

    private const val TAG = "FBVSceneIdentifyHelper"

    fun reportRequestCallback(event: NetworkApiEvent) {
        // runCatching is inline, so these returns leave reportRequestCallback itself and the error
        // branch below is skipped.
        runCatching {
            val domain = event.domain ?: return
            val path = event.path ?: return

            if (domain.isEmpty() || path.isEmpty()) {
                return
            }
        }.exceptionOrNull()?.let {
            Log.e(TAG, "reportRequestCallback error: $it")
            ExceptionPrinter.printStackTrace(it)
        }
    }
}
