/*
 * A suspending upload of one event's sample bytes to a bucket, headers optional.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.usecase.TTPResult

interface SampleUploader2 {
    suspend fun putSample(
        eventId: String,
        data: ByteArray,
        bucketId: String,
        headers: Map<String, String> = emptyMap(),
    ): TTPResult<Unit>
}
