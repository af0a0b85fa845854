/*
 * Wraps two MediaProjectionManager calls, createScreenCaptureIntent and getMediaProjection, as
 * extensions that take an extra Cert and choose a route from SystemApiManager.enableSystemApi2.
 * When the flag is set, the call goes to MediaProjectionManagerEntry with the cert. Otherwise a
 * private helper runs the platform method between preInvoke and postInvoke on a new HeliosApiHook,
 * and the hook may supply the result. Each public method logs the call, the route and the outcome,
 * then rethrows any failure through getOrThrow. Logging goes to the logger in
 * SandboxManager.config when one is set and to android.util.Log otherwise.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.content.Intent
import android.util.Log
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.screen.record.MediaProjectionManagerEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object MediaProjectionManager {
    private const val TAG = "Sandbox_LOG-MediaProjectionManagerWrapper"

    @Throws(BPEAException::class)
    fun android.media.projection.MediaProjectionManager.createScreenCaptureIntent(cert: Cert?): Intent {
        // Only whether a cert was given is logged; nothing else about the call goes into the
        // summary.
        val paramSummary = "hasCert=${cert != null}"
        logDebug("call method=createScreenCaptureIntent, $paramSummary, enableWrapper=${SystemApiManager.enableSystemApi2}")
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logDebug("route=createScreenRecordWrapper, method=createScreenCaptureIntent")
                // The Entry result is returned without a null check here, unlike the native branch
                // below.
                MediaProjectionManagerEntry.createScreenCaptureIntent(this, cert)
            } else {
                logDebug("route=systemNative, method=createScreenCaptureIntent")
                // The !! turns a null Intent, which the hook can supply on interception, into a
                // NullPointerException; getMediaProjection instead gets an
                // IllegalArgumentException from requireNotNull.
                createScreenCaptureIntent(this, _skylarkSign = "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6E2AvdU5IYFBZNCIP30H6jxX")!!
            }
        }.onSuccess {
            logDebug("success method=createScreenCaptureIntent")
        }.onFailure {
            logError("failed method=createScreenCaptureIntent, $paramSummary", it)
        }.getOrThrow()
    }

    @Throws(BPEAException::class)
    fun android.media.projection.MediaProjectionManager.getMediaProjection(
        resultCode: Int,
        resultData: Intent,
        cert: Cert?
    ): android.media.projection.MediaProjection {
        // resultCode is logged but resultData is not, so the Intent's extras stay out of the logs.
        val paramSummary = "resultCode=$resultCode, hasCert=${cert != null}"
        logDebug("call method=getMediaProjection, $paramSummary, enableWrapper=${SystemApiManager.enableSystemApi2}")
        return runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logDebug("route=createScreenRecordWrapper, method=getMediaProjection")
                // Only this route passes cert; a null projection throws IllegalArgumentException,
                // which onFailure logs and getOrThrow rethrows.
                requireNotNull(MediaProjectionManagerEntry.getMediaProjection(this, resultCode, resultData, cert))
            } else {
                logDebug("route=systemNative, method=getMediaProjection")
                requireNotNull(getMediaProjection(this, resultCode, resultData, _skylarkSign = "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6E2AvdU5IYFBZNCIP30H6jxX"))
            }
        }.onSuccess {
            logDebug("success method=getMediaProjection")
        }.onFailure {
            logError("failed method=getMediaProjection, $paramSummary", it)
        }.getOrThrow()
    }

    /**
     * Performs the same sequence as the public methods: log the call, run block, log success or
     * failure with the arguments, and rethrow. Because it is inline, block is expanded at the call
     * site.
     */
    private inline fun <T> execute(
        methodName: String,
        arguments: String,
        block: () -> T
    ): T {
        logDebug("call method=$methodName, $arguments, enableWrapper=${SystemApiManager.enableSystemApi2}")
        return runCatching {
            block()
        }.onSuccess {
            logDebug("success method=$methodName")
        }.onFailure {
            logError("failed method=$methodName, $arguments", it)
        }.getOrThrow()
    }

    /**
     * SandboxManager.config is read again on every call, so log output switches to the configured
     * logger as soon as one is set.
     */
    private fun logDebug(message: String) {
        val config = SandboxManager.config
        if (config == null) {
            Log.d(TAG, message)
        } else {
            config.log.d(TAG, message)
        }
    }

    /**
     * The throwable is passed on in both branches so the stack trace is kept.
     */
    private fun logError(message: String, throwable: Throwable) {
        val config = SandboxManager.config
        if (config == null) {
            Log.e(TAG, message, throwable)
        } else {
            config.log.e(TAG, message, throwable)
        }
    }

    // Calls the system API through the Helios hook, which may intercept the call and supply the result.
    @Throws(BPEAException::class)
    private fun createScreenCaptureIntent(receiver: android.media.projection.MediaProjectionManager, _skylarkSign: String?): Intent? {
        val helios = HeliosApiHook()
        val originInfo = ExtraInfo(
            false,
            "()Landroid/content/Intent;",
            _skylarkSign
        )
        // The platform method takes no arguments, so the descriptor is "()" and the array is
        // empty, but it is still passed to both hook calls.
        val args = arrayOf<Any?>()
        val _result = helios.preInvoke(
            102100,
            "android/media/projection/MediaProjectionManager",
            "createScreenCaptureIntent",
            receiver,
            args,
            "android.content.Intent",
            originInfo)
        // When intercepted, postInvoke is told false with a null result, and the hook's value is
        // cast to Intent?; a null here leads to the caller's !!.
        if (_result.isIntercept()) {
            helios.postInvoke(null, 102100,
                "android/media/projection/MediaProjectionManager",
                "createScreenCaptureIntent",
                receiver,
                args,
                originInfo,
                false
            )
            return _result.returnValue as Intent?
        }
        // Only reached without interception; postInvoke then gets the real Intent and true.
        val _returnData = receiver.createScreenCaptureIntent()
        helios.postInvoke(_returnData, 102100,
            "android/media/projection/MediaProjectionManager",
            "createScreenCaptureIntent",
            receiver,
            args,
            originInfo,
            true
        )
        return _returnData
    }

    // Calls the system API through the Helios hook, which may intercept the call and supply the result.
    @Throws(BPEAException::class)
    private fun getMediaProjection(receiver: android.media.projection.MediaProjectionManager, resultCode: Int, resultData: Intent, _skylarkSign: String?): android.media.projection.MediaProjection? {
        val helios = HeliosApiHook()
        val originInfo = ExtraInfo(
            false,
            "(ILandroid/content/Intent;)Landroid/media/projection/MediaProjection;",
            _skylarkSign
        )
        // resultCode is boxed to Integer so the array matches the "(ILandroid/content/Intent;)"
        // descriptor in order.
        val args = arrayOf<Any?>(resultCode, resultData)
        val _result = helios.preInvoke(
            102101,
            "android/media/projection/MediaProjectionManager",
            "getMediaProjection",
            receiver,
            args,
            "android.media.projection.MediaProjection",
            originInfo)
        // When intercepted, the system's getMediaProjection is skipped, and the hook's value is
        // cast to MediaProjection?, so a wrong type throws ClassCastException.
        if (_result.isIntercept()) {
            helios.postInvoke(null, 102101,
                "android/media/projection/MediaProjectionManager",
                "getMediaProjection",
                receiver,
                args,
                originInfo,
                false
            )
            return _result.returnValue as android.media.projection.MediaProjection?
        }
        // The real call runs only after preInvoke declined to intercept, and postInvoke always
        // follows it with the result and true.
        val _returnData = receiver.getMediaProjection(resultCode, resultData)
        helios.postInvoke(_returnData, 102101,
            "android/media/projection/MediaProjectionManager",
            "getMediaProjection",
            receiver,
            args,
            originInfo,
            true
        )
        return _returnData
    }
}
