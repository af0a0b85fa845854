/*
 * Wraps AudioRecord's start, stop and release in guardedCall. Each call passes the cert, an entry
 * token, the data type "audio", an API id, the JVM internal class name, the method descriptor and
 * a lambda that makes the real call. @Throws exposes BPEAException to Java callers.
 */
package com.bytedance.bpea.entry.api.audiorecord

import android.media.AudioRecord
import android.media.MediaSyncEvent
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.entry.common.guardedCall

/**
 * Microphone recording calls, run only when the cert check accepts them.
 */
object AudioRecordEntry {
    private const val DATA_TYPE = "audio"
    private const val CLASS_NAME = "android/media/AudioRecord"

    @JvmStatic
    @Throws(BPEAException::class)
    fun startRecording(record: AudioRecord, cert: Cert?) =
        guardedCall(cert, "audio_startRecording", DATA_TYPE, 100400, CLASS_NAME, "startRecording()V") { record.startRecording() }

    /**
     * Shares token and API id 100400 with the overload above. Only the descriptor, whose
     * MediaSyncEvent parameter appears as an L…; type, tells the two apart.
     */
    @JvmStatic
    @Throws(BPEAException::class)
    fun startRecording(record: AudioRecord, syncEvent: MediaSyncEvent, cert: Cert?) =
        guardedCall(cert, "audio_startRecording", DATA_TYPE, 100400, CLASS_NAME,
            "startRecording(Landroid/media/MediaSyncEvent;)V") { record.startRecording(syncEvent) }

    @JvmStatic
    @Throws(BPEAException::class)
    fun stop(record: AudioRecord, cert: Cert?) =
        guardedCall(cert, "audio_stop", DATA_TYPE, 100401, CLASS_NAME, "stop()V") { record.stop() }

    @JvmStatic
    @Throws(BPEAException::class)
    fun release(record: AudioRecord, cert: Cert?) =
        guardedCall(cert, "audio_release", DATA_TYPE, 100403, CLASS_NAME, "release()V") { record.release() }
}
