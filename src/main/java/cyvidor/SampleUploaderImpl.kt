/*
 * Uploads a sample to the sampling server endpoint and reports the outcome either by exception
 * from submit or as a TTPResult from putSample. submit reads the SAMPLING entry from the general
 * configuration and builds a text/plain body capped at the configured size. It wraps that body as
 * a multipart part and sends it through the network client with the API version, package name,
 * headers and bucket id. Every failure other than cancellation leaves submit as a logged
 * TtpErrorFailure.
 */
package cyvidor

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ttp.orbu.sdk.app.domain.usecase.TTPError
import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import ttp.orbu.sdk.constants.TTPErrorCode

class SampleUploaderImpl(
    private val networkManager: NetworkClient,
    private val sampleApi: SampleUploadApi,
    private val context: Context,
    private val configurationHandler: ConfigurationHandler,
) : SampleSubmitter, SampleUploader2 {

    private val tag = SampleUploaderImpl::class.simpleName

    /**
     * With no sampling config or no size set, the cap is 65536 bytes; getApiVersion likewise falls
     * back to "v1".
     */
    private fun getMaxPayloadSize(config: ServerConfig?): Int =
        config?.maxPayloadSizeInBytes ?: 65536

    private fun getApiVersion(config: ServerConfig?): String =
        config?.apiVersionPathParameter ?: "v1"

    /**
     * Returns null when no server config is named SAMPLING. If the handler's value is not a
     * GeneralConfig, the failed cast is thrown inside submit's try and becomes an Unknown failure.
     */
    private fun getSamplingConfig(): ServerConfig? =
        (configurationHandler.get() as GeneralConfig).serverConfigs.find { it.name == ServerAPIType.SAMPLING }

    override suspend fun submit(request: SampleRequest) {
        try {
            val samplingAPIConfig = getSamplingConfig()

            val requestBody = createRequestBody(samplingAPIConfig, request.sample.toPayload())

            // The part is named by the transaction id and carries no file name.
            val formDataBody = MultipartBody.Part.createFormData(request.transactionId, null, requestBody)

            val response = networkManager.execute {
                sampleApi.send(
                    apiVersionPathParameter = getApiVersion(samplingAPIConfig),
                    appId = SdkInfo.getPackageName(context),
                    binaryFile = formDataBody,
                    clientGeneratedId = request.transactionId,
                    challengeHeaders = request.headers,
                    masBucketId = request.sample.report.content
                )
            }
            // A failed result becomes a TtpErrorFailure with its code, which the Throwable catch
            // below rethrows as is rather than as Unknown.
            if (response is TTPResult.Failure) {
                throw SampleSubmitter.SubmitFailure.TtpErrorFailure(response.error.code)
            }
        } catch (cancellation: CancellationException) {
            // Rethrown untouched so coroutine cancellation propagates instead of being logged and
            // reported as an upload failure.
            throw cancellation
        } catch (error: Throwable) {
            // Any other throwable becomes TtpErrorFailure with code Unknown, so callers receive
            // either TtpErrorFailure or the cancellation.
            val typedError: SampleSubmitter.SubmitFailure.TtpErrorFailure =
                error as? SampleSubmitter.SubmitFailure.TtpErrorFailure
                    ?: SampleSubmitter.SubmitFailure.TtpErrorFailure(TTPErrorCode.Unknown)

            myLogger.loge(
                "Error while sending sample to server. ${typedError.ttpError.name}. ${error.message}",
                tag,
                error
            )
            throw typedError
        }
    }

    /** The scheduler's form: the sample of event id, its bytes and bucket, as a TTPResult. */
    override suspend fun putSample(eventId: String, data: ByteArray, bucketId: String, headers: Map<String, String>): TTPResult<Unit> =
        try {
            submit(SampleRequest(eventId, headers, SampleData(data, SampleReport(bucketId))))
            TTPResult.Success(Unit)
        } catch (failure: SampleSubmitter.SubmitFailure.TtpErrorFailure) {
            // Only TtpErrorFailure is caught, since that is all submit throws apart from
            // cancellation, so cancellation still propagates to the caller.
            TTPResult.Failure(TTPError(failure.ttpError))
        }

    // Uses the original body when truncation to the size limit yields nothing.
    private fun createRequestBody(config: ServerConfig?, content: String): RequestBody {
        val original = RequestBody.create("text/plain".toMediaTypeOrNull(), content)
        return original.truncate(getMaxPayloadSize(config)) ?: original
    }

}
