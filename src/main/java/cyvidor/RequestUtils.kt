/*
 * Helpers for outgoing HTTP requests. getAdaptiveDelay picks a retry delay in milliseconds from a
 * retry count, but only when the adaptiveConfigDelay feature is on; otherwise it uses the default
 * interval. truncateBody caps a request body at a byte limit by copying the body's first bytes
 * into a new body.
 */
package cyvidor

import java.io.ByteArrayOutputStream

import okhttp3.RequestBody
import okio.buffer
import okio.sink

import ttp.orbu.sdk.configuration.model.DEFAULT_SERVICE_DEFER_INTERVAL_IN_SECONDS

fun getAdaptiveDelay(
    retryCount: Any?,
    retryIntervalInSeconds: Int? = DEFAULT_SERVICE_DEFER_INTERVAL_IN_SECONDS,
    featureProviderRepository: FeatureRepository
): Long {
    return if (featureProviderRepository.isEnabled("adaptiveConfigDelay")) {
        // Only an Int, or a String that parses as an Int, gives a count; anything else is null and
        // takes the else branch, the initial delay.
        val parsedRetryCount = when (retryCount) {
            is Int -> retryCount
            is String -> retryCount.toIntOrNull()
            else -> null
        }
        val initialDelayInMillis =
            ((retryIntervalInSeconds ?: DEFAULT_SERVICE_DEFER_INTERVAL_IN_SECONDS) * 1000).toLong()
        // The delay falls as retries rise: a count of 5 gives the configured interval, 15 gives
        // 140000 ms, 25 gives 60000, 35 gives 20000, and 45 gives 0.
        when (parsedRetryCount) {
            in Int.MIN_VALUE..9 -> initialDelayInMillis
            in 10..19 -> 2 * 60 * 1000L + 20000  // 2 MIN and 20 Seconds
            in 20..29 -> 60 * 1000L // 1 MIN
            in 30..39 -> 20 * 1000L // 20 Seconds
            in 40..Int.MAX_VALUE -> 0L
            else -> initialDelayInMillis
        }
    } else {
        (DEFAULT_SERVICE_DEFER_INTERVAL_IN_SECONDS * 1000).toLong()
    }
}

fun truncateBody(body: RequestBody?, bodyMaxBytes: Int?): RequestBody? {
    // The inner lambda yields null when the body is null or fits, so the elvis returns the
    // original body; a null limit also returns it.
    return bodyMaxBytes?.let { _ ->
        body?.let { requestBody ->
            if (requestBody.contentLength() > bodyMaxBytes) {
                val outputStream = ByteArrayOutputStream()
                val sink = outputStream.sink().buffer()
                requestBody.writeTo(sink)
                // Complete segments are emitted to the stream while writing, so flush and read from the stream.
                sink.flush()
                // copyOf keeps the leading bytes: a 5000-byte body with a limit of 1024 becomes
                // 1024 bytes.
                val bytes = outputStream.toByteArray().copyOf(bodyMaxBytes)
                RequestBody.create(requestBody.contentType(), bytes)
            } else null
        }
    } ?: body
}
