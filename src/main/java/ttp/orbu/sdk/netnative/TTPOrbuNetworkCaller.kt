/*
 * Bridges a native network validator, loaded from the "orbuculum" library, to the SDK's Kotlin
 * request and event pipeline. init must succeed before any external function is used, and the
 * inited flag guards both loading and clean. Native code reports a validation outcome code to
 * sendNativeNetworkValidationEvent. This object then either wraps an unhandled request as an
 * ITTPOrbuRequest for RequestInterceptor, or maps the outcome straight to an allow or deny code,
 * queuing a validation event unless the SDK is neither essentially initialised nor active. Log and
 * sample events raised from native code are built on background tasks and go to the events handler
 * or the event repository, depending on OlderVersionConfig.
 */
package ttp.orbu.sdk.netnative

import android.content.Context
import android.util.Log

import java.util.Date
import java.util.UUID

import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.UnhandledReturnStrategy
import ttp.orbu.sdk.requestvalidator.OrbuResult

import cyvidor.ResponseHandler.ApiLevelDefaults
import cyvidor.BackgroundTasks
import cyvidor.ClientField
import cyvidor.CodeLogEvent
import cyvidor.JsonArrayUtils
import cyvidor.NativeValidationEvent
import cyvidor.OlderVersionConfig
import cyvidor.OrbuCodeHolder
import cyvidor.RequestInterceptor
import cyvidor.SampleEvent
import cyvidor.SdkHolder
import cyvidor.SdkInfo
import cyvidor.ServiceLocator
import cyvidor.TimeProvider
import cyvidor.encodeBase64


object TTPOrbuNetworkCaller {

    /**
     * Adapts the raw request fields passed up from native code into the network-channel request
     * that RequestInterceptor consumes; any of the fields may be null.
     */
    private class NativeValidationRequest(
        private val urlValue: String?,
        private val headersMap: HashMap<String, String>?,
        private val bodyData: ByteArray?,
        private val methodName: String?,
        private val metadataMap: HashMap<String, String>?,
        private val dataFlowId: Int
    ) : ITTPOrbuRequest<ITTPOrbuNetworkRequestPayload> {

        override fun channel(): Channel = Channel.NETWORK

        /**
         * Writes the data flow id into the caller's own HashMap before copying it, so once this
         * has run, the same map later handed to the validation event also carries that key. Null
         * keys or values become empty strings, and a null map yields an empty map with no data
         * flow id. Example: {"a" to null} with id 7 gives {"a" to "", "x-tt-dataflow-id" to "7"}.
         */
        override fun metadata(): Map<String, String> = metadataMap?.let { nonNullMetadata ->
            nonNullMetadata["x-tt-dataflow-id"] = dataFlowId.toString()
            nonNullMetadata.entries.associate { (it.key ?: "") to (it.value ?: "") }
        } ?: emptyMap()

        override fun payload(): ITTPOrbuNetworkRequestPayload = NetworkRequestPayload(
            urlValue,
            headersMap,
            bodyData,
            methodName
        )

        override fun description(): String = "nativeNetworkValidationEvent Request"

        private class NetworkRequestPayload(
            private val urlValue: String?,
            private val headersMap: HashMap<String, String>?,
            private val bodyData: ByteArray?,
            private val methodName: String?
        ) : ITTPOrbuNetworkRequestPayload {
            override fun data(): ByteArray? = bodyData
            /**
             * Each header keeps a single value, wrapped in a one-element list; a null map stays
             * null rather than becoming empty.
             */
            override fun headers(): Map<String, List<String>>? =
                headersMap?.entries?.associate { (it.key ?: "") to listOf(it.value ?: "") }
            override fun method(): String? = methodName
            override fun url(): String? = urlValue
        }
    }

    /**
     * Set only inside init's synchronized block after the library loads; volatile so the unlocked
     * checks in init and clean see the update from other threads.
     */
    @Volatile
    private var inited = false

    // build type handed to the native library
    private external fun setBuildType(buildType:String);


    /**
     * Starts at "1.0" and is replaced by the app's version name on each init call made before the
     * library has loaded.
     */
    @JvmStatic
    var appVersionString = "1.0"
    @JvmStatic
    var ttpVersionString: String = SdkInfo.getSdkVersion()
    @JvmStatic
    var orbuCodeApiLevelString: String = ApiLevelDefaults.defaultApiLevel.level.toString()

    external fun setExtraInfo(
        extraInfo: Map<String, String>
    ): Int

    external fun getOrbuCode(
        includeIllegalCode: Boolean
    ): ByteArray

    external fun setNativeActivationState(
        activationState: String
    ): Int

    external fun initializeNativeValidator(
        orbuCode: ByteArray, samplingBufferSize: Int, enable: Boolean,
        unhandledReturnStrategy: UnhandledReturnStrategy
    ): Int

    external fun setNativeValidatorEnable(state: Boolean): Boolean
    external fun updateNativeValidator(
        orbuCode: ByteArray, enable: Boolean,
        unhandledReturnStrategy: UnhandledReturnStrategy
    ): Int

    external fun cleanNative(): Int
    external fun processNativeRequest(
        request_method: String, url: String,
        headers: Map<String, String>, data: ByteArray,
        metadata: Map<String, String>,
        timeInUs: TimeInUs,
        logOutput: Array<String>, callbackClass: Any
    ): Int

    external fun unlockPredefinedDataFlowLock(): Int

    external fun processPredefinedFlow(dataFlowId: Int): Int
    external fun processPredefinedFlowWithLogger(dataFlowId: Int, timeInUs: TimeInUs, logOutput: Array<String>, callbackClass: Any): Int

    external fun logInNative(logMessage: String)

    external fun profilingPerfUtilsGetMetrics(): Map<String, List<Long>>

    /**
     * Used only for UnHandled outcomes. The interceptor's status code becomes the answer returned
     * to native code, and the event is queued afterwards on a background task, so it never delays
     * or changes that answer. The request body reaches the interceptor but not the event.
     */
    private fun processNativeRequestViaOrbuCode(
        eventType: Int, dataFlowId: Int,
        codeOffset: Int, requestMethod: String?,
        url: String?, headers: HashMap<String, String>?,
        data: ByteArray?, metadata: HashMap<String, String>?
    ): Int {

        val request = NativeValidationRequest(
            url, headers, data, requestMethod, metadata, dataFlowId
        )

        val returnValue = RequestInterceptor(SdkHolder.getInstance())
            .shouldInterceptRequest(request).statusCode

        // The event is sent whatever the validation result is.
        sendNativeNetworkValidationEventInternal(
            eventType, dataFlowId, codeOffset, requestMethod,
            url, headers, metadata
        )

        return returnValue
    }

    @JvmStatic
    fun sendNativeNetworkValidationEvent(
        eventType: Int, dataFlowId: Int,
        codeOffset: Int, requestMethod: String?,
        url: String?, headers: HashMap<String, String>?,
        data: ByteArray?, metadata: HashMap<String, String>?
    ): Int {

        // Both flags must be false to take this shortcut. Then no validation runs and no event is
        // sent: Failure maps to Deny, and every other code, UnHandled included, maps to Allow.
        val ttpSDKHolder = SdkHolder.getInstance()
        // if the sdk is not inited yet, answer without validating the request
        if (!ttpSDKHolder.isEssentialInitDone && !ttpSDKHolder.active)
            return if (ValidationEventType.fromCode(eventType) == ValidationEventType.Failure)
                OrbuResult.Deny.code
            else
                OrbuResult.Allow.code

        // For every outcome other than UnHandled, the event is queued first and the code is mapped
        // directly: Failure to Deny, Error to Allow after switching the native validator off, and
        // NotDefined, Log or anything else to Allow.
        return when (val type = ValidationEventType.fromCode(eventType)) {
            ValidationEventType.UnHandled ->
                return processNativeRequestViaOrbuCode(
                    eventType, dataFlowId, codeOffset,
                    requestMethod, url, headers, data, metadata
                )

            else -> {
                sendNativeNetworkValidationEventInternal(
                    eventType, dataFlowId, codeOffset, requestMethod,
                    url, headers, metadata
                )
                when (type) {
                    ValidationEventType.Failure ->
                        OrbuResult.Deny.code

                    ValidationEventType.NotDefined, ValidationEventType.Log ->
                        return OrbuResult.Allow.code

                    ValidationEventType.Error -> {
                        // Later requests are no longer run through the native validator, while
                        // this request itself is still allowed.
                        setNativeValidatorEnable(false)
                        return OrbuResult.Allow.code
                    }

                    else -> return OrbuResult.Allow.code
                }
            }
        }
    }

    /**
     * Headers and metadata are converted with JsonArrayUtils.fromMap, null maps stay null, and no
     * request body is included in the event.
     */
    private fun sendNativeNetworkValidationEventInternal(
        eventType: Int, dataFlowId: Int,
        codeOffset: Int, requestMethod: String?,
        url: String?, headers: HashMap<String, String>?,
        metadata: HashMap<String, String>?
    ) {
        BackgroundTasks.execute {
            val event = NativeValidationEvent(
                ev = NativeValidationEvent.Metadata(
                    eventType,
                    dataFlowId,
                    codeOffset,
                    requestMethod,
                    url,
                    headers?.let { JsonArrayUtils.fromMap(it) },
                    metadata?.let { JsonArrayUtils.fromMap(it) }
                )
            )

            // With the older-version path enabled, the event goes straight to the SDK's events
            // handler. Otherwise it is stored only if the repository accepts it, and it is dropped
            // without any signal when canStore returns false.
            if (OlderVersionConfig.getInstance().enabled) {
                SdkHolder.getInstance().eventsHandler.handle(event)
            } else {
                with(ServiceLocator.getComponent().storage().eventRepository()) {
                    if (this.canStore(event))
                        this.store(event)
                }
            }
        }
    }

    // this method will be called internally from the native land. name or signature should not be changed
    @JvmStatic
    private fun sendNativeLogEvent(
        frequencyId: Int,
        reasonCode: Int,
        flags: Int,
        bucketId: String,
        actualBucketId: String,
        requestType: String,
        specificPayloadItems: HashMap<String, String>
    ) {
        // Runs off the native caller's thread. The flags select which client fields, drawn from
        // the current user and the general and orbu code configs, are appended to the event.
        BackgroundTasks.execute {
            val clientFields = ClientField.fromFlags(flags)
            val user = ServiceLocator.getComponent().storage().userRepository().currentUser()
            val generalConfig = ServiceLocator.getComponent().configurations().general()
            val orbuCodeConfig = ServiceLocator.getComponent().configurations().orbuCode()
            val append = ClientField.buildParams(clientFields, user, generalConfig, orbuCodeConfig)
            val logEvent = CodeLogEvent(
                metadata = CodeLogEvent.Metadata(
                    bucketId,
                    actualBucketId,
                    frequencyId,
                    reasonCode,
                    requestType,
                    append,
                    specificPayloadItems
                )
            )
            if (OlderVersionConfig.getInstance().enabled) {
                SdkHolder.getInstance().eventsHandler.handle(logEvent)
            } else {
                with(ServiceLocator.getComponent().storage().eventRepository()) {
                    if (this.canStore(logEvent))
                        this.store(logEvent)
                }
            }
        }
    }

    // this method will be called internally from the native land. name or signature should not be changed
    @JvmStatic
    private fun sendNativeSampleEvent(
        dataFlowId: Int,
        frequencyId: Int,
        flags: Int,
        startTime: String,
        bucketId: String,
        actualBucketId: String,
        requestType: String,
        urlString: String,
        requestMethod: String,
        dataByteArray: ByteArray,
        headersMap: HashMap<String, String>,
        metaDataMap: HashMap<String, String>
    ) {
        BackgroundTasks.execute {
            val requestTime = Date(TimeProvider.currentTimeMillis())
            // The sampled request is serialised to JSON, turned into UTF-8 bytes and Base64
            // encoded into the event's data field. Its own time string comes from Date(), while
            // the event timestamp comes from TimeProvider.
            val data = NativeRequest(dataFlowId, urlString, requestMethod, dataByteArray, headersMap, Date().toString())
                .toJson()
                .toByteArray().encodeBase64()
            val clientFields = ClientField.fromFlags(flags)
            val user = ServiceLocator.getComponent().storage().userRepository().currentUser()
            val generalConfig = ServiceLocator.getComponent().configurations().general()
            val orbuCodeConfig = ServiceLocator.getComponent().configurations().orbuCode()
            val append = ClientField.buildParams(clientFields, user, generalConfig, orbuCodeConfig)
            // Each event gets a fresh random UUID. The client identifier falls back to an empty
            // string when there is no current user.
            val sampleEvent = SampleEvent(
                id = UUID.randomUUID(),
                timestamp = requestTime,
                metadata = SampleEvent.Metadata(
                    bucketId,
                    actualBucketId,
                    frequencyId,
                    startTime.toLong(),
                    requestType,
                    metaDataMap,
                    data,
                    user?.clientIdentifier ?: "",
                    append
                )
            )
            if (OlderVersionConfig.getInstance().enabled) {
                SdkHolder.getInstance().eventsHandler.handle(sampleEvent)
            } else {
                with(ServiceLocator.getComponent().storage().eventRepository()) {
                    if (this.canStore(sampleEvent))
                        this.store(sampleEvent)
                }
            }
        }
    }

    // this method will be called internally from the native land. name or signature should not be changed
    @JvmStatic
    private fun sendNativeSampleBufferEvent(
        dataFlowID: Int,
        frequencyId: Int,
        flags: Int,
        startTime: String,
        bucketId: String,
        actualBucketId: String,
        requestType: String,
        requests: ArrayList<NativeRequest>,
        requestMetadata: HashMap<String, String>
    ) {

        BackgroundTasks.execute {
            val requestTime = Date(TimeProvider.currentTimeMillis())
            // The whole buffered list is serialised as one JSON array through a blank
            // NativeRequest instance, then encoded as in the single-sample case. The same
            // startTime rule applies below.
            val data = NativeRequest().toJsonArray(requests)
                .toByteArray().encodeBase64()
            val clientFields = ClientField.fromFlags(flags)
            val user = ServiceLocator.getComponent().storage().userRepository().currentUser()
            val generalConfig = ServiceLocator.getComponent().configurations().general()
            val orbuCodeConfig = ServiceLocator.getComponent().configurations().orbuCode()
            val append = ClientField.buildParams(clientFields, user, generalConfig, orbuCodeConfig)
            val sampleEvent = SampleEvent(
                id = UUID.randomUUID(),
                timestamp = requestTime,
                metadata = SampleEvent.Metadata(
                    bucketId,
                    actualBucketId,
                    frequencyId,
                    startTime.toLong(),
                    requestType,
                    requestMetadata,
                    data,
                    user?.clientIdentifier ?: "",
                    append
                )
            )
            if (OlderVersionConfig.getInstance().enabled) {
                SdkHolder.getInstance().eventsHandler.handle(sampleEvent)
            } else {
                with(ServiceLocator.getComponent().storage().eventRepository()) {
                    if (this.canStore(sampleEvent))
                        this.store(sampleEvent)
                }
            }
        }
    }

    /**
     * External functions can only be called once the library has loaded, so this does nothing
     * before a successful init.
     */
    fun clean() {
        if (inited) {
            cleanNative()
        }
    }

    fun init(context: Context): Boolean {
        if (inited) {
            return true
        }

        // Written before the lock, so repeated or concurrent calls made before loading each
        // overwrite it with the same version name.
        appVersionString = SdkInfo.getVersionName(context)

        // The second check under the lock keeps two threads from both loading the library and
        // calling setBuildType.
        synchronized(TTPOrbuNetworkCaller::class.java) {
            if (inited) {
                return true
            }
            return try {
                System.loadLibrary("orbuculum")
                setBuildType("release")
                inited = true
                true
            } catch (throwable: Throwable) {
                Log.e("NetworkCaller", "load failed", throwable)
                false
            }
        }
    }
}
