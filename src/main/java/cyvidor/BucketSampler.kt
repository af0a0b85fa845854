/*
 * Runs as the Sample instruction. It reads its first string operand as a bucket id, lowercases and
 * trims it, and returns True when the bucket handler knows that bucket and False otherwise. On a
 * match, recordSample is started through SampleLauncher and is not awaited, so the result never
 * waits on recording. recordSample then updates the bucket's strategy state, picks the sample body
 * and awaits the optional user. It passes a SampleEvent to the event repository only when the
 * repository says it should be reported.
 */
package cyvidor

import java.util.Date
import java.util.UUID

import kotlinx.coroutines.Deferred

import org.json.JSONArray
import org.json.JSONObject

import ttp.orbu.sdk.requestvalidator.Request

class BucketSampler(
    operands: List<UInt>,
    val bucketHandler: BucketHandler,
    val eventRepository: EventRepository2 = ServiceLocator.eventRepository(),
    val sampleDeferred: Lazy<Deferred<TtpUser>?>? = null,
    val buffer: BoundedBuffer<Request>
) : Instruction(OpCode.Sample, operands) {


    /**
     * Normalizes the operand the same way as execute; when no bucket matches, the bucket id and
     * strategy type both print as null.
     */
    fun description(runner: RequestRunner): String {
        val actualBucketId = readFirstStringOperand(runner).lowercase().trim()
        val bucket = bucketHandler.findBucket(actualBucketId)
        return " actualBucketId: $actualBucketId; bucketId: ${bucket?.bucketId}; frequencyId: ${bucket?.strategy?.type}"
    }

    /**
     * Records sample and if needed update current sample position
     */
    private suspend fun  recordSample(rawBucketId: String, evaluationContext: RequestContext2) {
        // Any exception raised while recording is swallowed here, so a failed sample produces no
        // event and never reaches the caller of execute.
        try {
            // The bucket can be gone by the time this coroutine runs, even though execute saw it;
            // recording then stops without an event.
            val bucket = bucketHandler.findBucket(rawBucketId) ?: return
            // Update bucket with new sample position
            (bucket.strategy as? SamplingStrategy.RandomTimeBasedSampling)?.let {
                it.decrement()
            }
            bucketHandler.updateBucket(bucket)
            // Update bucket with reduced count
            (bucket.strategy as? SamplingStrategy.BurstCountSampling)?.let {
                it.count--
            }
            bucketHandler.updateBucket(bucket)

            // Buffered sampling sends the buffered requests as the sample body
            var bufferedRequests: String? = null
            // Only BufferedSampling sends the buffer contents. An empty buffer still serializes to
            // "[]", which is not blank, so it is sent rather than replaced by the request.
            if (bucket.strategy is SamplingStrategy.BufferedSampling) {
                bufferedRequests = JSONArray().apply {
                    buffer.getAll().forEach { put(JSONObject(it.toJson())) }
                }.toString()
            }

            // For every other strategy bufferedRequests stays null, and the current request's JSON
            // becomes the sample body.
            val sampleBody = bufferedRequests.takeIf { !it.isNullOrBlank() }
                ?: evaluationContext.request.toJson()

            val timestamp = Date(TimeProvider.getCurrentTimeMillis())
            val sampleUuid = UUID.randomUUID()
            // The lazy value is created on first access, and await suspends until the user
            // resolves. With no deferred, clientIdentifier falls back to an empty string.
            val user = sampleDeferred?.value?.await()

            val sampleEvent = SampleEvent(
                id = sampleUuid,
                timestamp = timestamp,
                metadata = SampleEvent.Metadata(
                    bucketId = rawBucketId,
                    actualBucketId = bucket.bucketId,
                    frequencyId = bucket.strategy!!.type,
                    startTime = evaluationContext.startTime,
                    requestType = evaluationContext.getChannelName(),
                    requestMetadata = evaluationContext.metadata,
                    data = sampleBody,
                    clientIdentifier = user?.clientIdentifier ?: "",
                    genericPayloadItems = mapOf(),
                ),
            )
            if (eventRepository.shouldReport(sampleEvent)) {
                eventRepository.addEvent(sampleEvent)
            }
        } catch (e: Throwable) {
            // Sampling errors are ignored.
        }
    }

    override fun execute(runner: RequestRunner, context: RequestContext2): ComparisonResult =
        run {
            val actualBucketId =
                readFirstStringOperand(runner)
                .lowercase()
                .trim()

            if (bucketHandler.containsBucket(actualBucketId)) {
                // Launched without waiting, so recording runs after execute has already returned
                // True.
                SampleLauncher.launch {
                    recordSample(actualBucketId, context)
                }
                //return true if bucket should be sampled
                return ComparisonResult.True
            } else {
               return   ComparisonResult.False
            }
        }
}
