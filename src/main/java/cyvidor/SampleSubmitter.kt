package cyvidor

import okhttp3.RequestBody
import ttp.orbu.sdk.constants.TTPErrorCode

/** Uploads one captured request sample. */
interface SampleSubmitter {
    suspend fun submit(request: SampleRequest)

    sealed class SubmitFailure(message: String) : ApiException(message) {
        class TtpErrorFailure(val ttpError: TTPErrorCode) : SubmitFailure(ttpError.name)
    }
}

/** A sample upload: its transaction (event) id, the challenge headers and the sample. */
data class SampleRequest(
    val transactionId: String,
    val headers: Map<String, String>,
    val sample: SampleData,
)

/** The sample's bytes and the report it belongs to (its bucket). */
class SampleData(private val data: ByteArray, val report: SampleReport) {
    fun toPayload(): String = String(data, Charsets.UTF_8)
}

data class SampleReport(val content: String)

/** The body cut to at most maxBytes (null when no cut is needed). */
fun RequestBody.truncate(maxBytes: Int): RequestBody? = truncateBody(this, maxBytes)
