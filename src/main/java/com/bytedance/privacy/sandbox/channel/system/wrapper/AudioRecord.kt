/*
 * Routes start, stop and release calls on an android.media.AudioRecord to one of two paths, chosen
 * by SystemApiManager.enableSystemApi2. When the flag is true, the call goes to AudioRecordEntry
 * together with the cert. When it is false, the call goes to a private helper that runs the
 * platform method between HeliosApiHook.preInvoke and postInvoke. Each public extension logs the
 * call and the route, runs the chosen branch inside runCatching, and logs success or failure. It
 * then calls getOrThrow, so callers receive the exact throwable the branch raised. The cert is
 * never passed on the system path; that path passes a fixed extraData string instead.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.media.MediaSyncEvent
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.api.audiorecord.AudioRecordEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object AudioRecord {
    private const val TAG = "Sandbox_LOG-AudioRecordWrapper"

    /**
     * This is an extension with an extra cert parameter, so it is a separate overload. A plain
     * record.startRecording() still resolves to the platform member, and only calls that pass a
     * cert reach this wrapper.
     */
    @Throws(BPEAException::class, IllegalStateException::class)
    fun android.media.AudioRecord.startRecording(cert: Cert?) {
        // track records only whether a cert was supplied, never the cert itself. It is reused in
        // the failure log.
        val track = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=startRecording, $track, enableWrapper=${SystemApiManager.enableSystemApi2}")
        // runCatching catches every Throwable from either branch, including BPEAException and the
        // platform IllegalStateException, so both are logged before being rethrown.
        val result = runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=audioRecordWrapper, method=startRecording")
                AudioRecordEntry.startRecording(this@startRecording, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=startRecording")
                // On this route the cert is dropped and only the fixed extraData string reaches
                // ExtraInfo.
                startRecordingSystem(this@startRecording, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh/x0hd5k+XsdAuJg==")
            }
        }
        result.onSuccess { logWrapperDebug(TAG, "success method=startRecording") }
        result.onFailure { logWrapperError(TAG, "failed method=startRecording, $track", it) }
        // On success this returns Unit. On failure it rethrows the original throwable, so the
        // logging does not change what the caller observes.
        result.getOrThrow()
    }

    /**
     * This follows the same flow as the overload without a sync event. syncEvent is forwarded
     * unchanged to whichever route is chosen.
     */
    @Throws(BPEAException::class, IllegalStateException::class)
    fun android.media.AudioRecord.startRecording(syncEvent: MediaSyncEvent, cert: Cert?) {
        val track = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=startRecording(syncEvent), $track, enableWrapper=${SystemApiManager.enableSystemApi2}")
        val result = runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=audioRecordWrapper, method=startRecording(syncEvent)")
                AudioRecordEntry.startRecording(this@startRecording, syncEvent, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=startRecording(syncEvent)")
                startRecordingSystem(this@startRecording, syncEvent, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh/x0hd5k+XsdAuJg==")
            }
        }
        result.onSuccess { logWrapperDebug(TAG, "success method=startRecording(syncEvent)") }
        result.onFailure { logWrapperError(TAG, "failed method=startRecording(syncEvent), $track", it) }
        result.getOrThrow()
    }

    /**
     * This follows the same route selection and logging as startRecording, but applies it to stop.
     */
    @Throws(BPEAException::class, IllegalStateException::class)
    fun android.media.AudioRecord.stop(cert: Cert?) {
        val track = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=stop, $track, enableWrapper=${SystemApiManager.enableSystemApi2}")
        val result = runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=audioRecordWrapper, method=stop")
                AudioRecordEntry.stop(this@stop, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=stop")
                stopSystem(this@stop, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh/x0hd5k+XsdAuJg==")
            }
        }
        result.onSuccess { logWrapperDebug(TAG, "success method=stop") }
        result.onFailure { logWrapperError(TAG, "failed method=stop, $track", it) }
        result.getOrThrow()
    }

    /**
     * Only BPEAException is declared here, but runCatching rethrows whatever the chosen route
     * raised, whatever its type.
     */
    @Throws(BPEAException::class)
    fun android.media.AudioRecord.release(cert: Cert?) {
        val track = "hasCert=${cert != null}"
        logWrapperDebug(TAG, "call method=release, $track, enableWrapper=${SystemApiManager.enableSystemApi2}")
        val result = runCatching {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=audioRecordWrapper, method=release")
                AudioRecordEntry.release(this@release, cert)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=release")
                releaseSystem(this@release, "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIh/x0hd5k+XsdAuJg==")
            }
        }
        result.onSuccess { logWrapperDebug(TAG, "success method=release") }
        result.onFailure { logWrapperError(TAG, "failed method=release, $track", it) }
        result.getOrThrow()
    }

    // Calls the system API through the Helios hook, which may intercept the call.
    @Throws(BPEAException::class)
    private fun releaseSystem(audioRecord: android.media.AudioRecord, extraData: String?) {
        // A new hook object is created on every call. The id, class path, method name, receiver,
        // args and extraInfo given to preInvoke are repeated unchanged to postInvoke.
        val helios = HeliosApiHook()
        val args = arrayOf<Any?>()
        // The second argument is the JVM descriptor of the wrapped method; ()V means no parameters
        // and a void return.
        val extraInfo = ExtraInfo(false, "()V", extraData)
        var result = helios.preInvoke(100403, "android/media/AudioRecord", "release", audioRecord, args, "void", extraInfo)
        // When the hook intercepts, the platform release is skipped and postInvoke gets false as
        // its last argument. On the normal path postInvoke gets true, after the real call.
        if (result.isIntercept) {
            helios.postInvoke(null, 100403, "android/media/AudioRecord", "release", audioRecord, args, extraInfo, false)
            return
        }

        // If this throws, postInvoke is never reached and the exception propagates to the caller's
        // runCatching.
        audioRecord.release()

        helios.postInvoke(null, 100403, "android/media/AudioRecord", "release", audioRecord, args, extraInfo, true)
    }

    /**
     * This shares id 100400 with the helper that takes no sync event. Only the args array, which
     * holds syncEvent here, and the descriptor tell the two startRecording variants apart.
     */
    @Throws(BPEAException::class, IllegalStateException::class)
    private fun startRecordingSystem(audioRecord: android.media.AudioRecord, syncEvent: MediaSyncEvent, extraData: String?) {
        val helios = HeliosApiHook()
        val args = arrayOf<Any?>(syncEvent)
        val extraInfo = ExtraInfo(false, "(Landroid/media/MediaSyncEvent;)V", extraData)
        var result = helios.preInvoke(100400, "android/media/AudioRecord", "startRecording", audioRecord, args, "void", extraInfo)
        if (result.isIntercept) {
            helios.postInvoke(null, 100400, "android/media/AudioRecord", "startRecording", audioRecord, args, extraInfo, false)
            return
        }

        // The platform call throws IllegalStateException on an uninitialized recorder, and in that
        // case postInvoke is skipped.
        audioRecord.startRecording(syncEvent)

        helios.postInvoke(null, 100400, "android/media/AudioRecord", "startRecording", audioRecord, args, extraInfo, true)
    }

    /**
     * This is the variant with no arguments, so args is empty and the descriptor is ()V.
     */
    @Throws(BPEAException::class, IllegalStateException::class)
    private fun startRecordingSystem(audioRecord: android.media.AudioRecord, extraData: String?) {
        val helios = HeliosApiHook()
        val args = arrayOf<Any?>()
        val extraInfo = ExtraInfo(false, "()V", extraData)
        var result = helios.preInvoke(100400, "android/media/AudioRecord", "startRecording", audioRecord, args, "void", extraInfo)
        if (result.isIntercept) {
            helios.postInvoke(null, 100400, "android/media/AudioRecord", "startRecording", audioRecord, args, extraInfo, false)
            return
        }

        audioRecord.startRecording()

        helios.postInvoke(null, 100400, "android/media/AudioRecord", "startRecording", audioRecord, args, extraInfo, true)
    }

    /**
     * stop uses id 100401. Like the other helpers, it returns early without touching the recorder
     * when the hook intercepts.
     */
    @Throws(BPEAException::class, IllegalStateException::class)
    private fun stopSystem(audioRecord: android.media.AudioRecord, extraData: String?) {
        val helios = HeliosApiHook()
        val args = arrayOf<Any?>()
        val extraInfo = ExtraInfo(false, "()V", extraData)
        var result = helios.preInvoke(100401, "android/media/AudioRecord", "stop", audioRecord, args, "void", extraInfo)
        if (result.isIntercept) {
            helios.postInvoke(null, 100401, "android/media/AudioRecord", "stop", audioRecord, args, extraInfo, false)
            return
        }

        // An IllegalStateException from stop skips the postInvoke call below and reaches the
        // public wrapper's failure log.
        audioRecord.stop()

        helios.postInvoke(null, 100401, "android/media/AudioRecord", "stop", audioRecord, args, extraInfo, true)
    }
}
