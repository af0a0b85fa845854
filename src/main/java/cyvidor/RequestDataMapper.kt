/*
 * Turns a request into a string-keyed map of the fields its channel kind carries. An optional
 * extra map is then merged in, and that map is set beforehand through updateExtraDataMap. The
 * extra map lives in a shared field, so each buildDataMap call sees whatever was last stored there
 * and nothing before the first store. buildDataMap also records a trace entry. requestToMap only
 * does the mapping. The constants hold the key names for map entries.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

object RequestDataMapper {

    /**
     * Null and an empty map are treated alike, and neither adds entries.
     */
    private var extraDataMap: Map<String, Map<String, String>>? = null

    fun buildDataMap(request: Request): Map<String, Any?> {
        val providerArgs = Tracer
        val sessionId = SessionIdProvider.getSessionId(providerArgs)
        val baseData = requestToMap(request)
        val extraData = extraDataMap?.takeIf { it.isNotEmpty() }
        val result = if (extraData != null) {
            // On duplicate keys the extra entries win, since the right side of + overrides; an
            // extra "url" entry would replace the request's url.
            baseData + extraData.toMap()
        } else {
            baseData
        }
        Tracer.getCurrent().record("Request.dataMap", sessionId, appendMetrics = false)
        return result
    }

    /**
     * Does no tracing; Gecko, live media, configuration and predefined-flow requests all map to an
     * empty map.
     */
    fun requestToMap(request: Request): Map<String, Any?> {
        return when (request) {
            is Request.Gecko,
            is Request.LiveAudio,
            is Request.LiveSEI,
            is Request.LiveVideo,
            is Request.Configuration ->  mapOf()

            is Request.Http -> {
                mapOf(
                    urlKey to request.url,
                    methodKey to request.method,
                    headersKey to request.headers

                )
            }

            is Request.SDK -> {
                mapOf(
                    sdkDescriptorKey to request.sdkDescriptor,
                    methodNameKey to request.methodName,
                    paramsKey to request.params
                )
            }

            is Request.SystemAPI -> {
                mapOf(
                    classNameKey to request.className,
                    methodNameKey to request.methodName,
                    paramsKey to request.params
                )
            }

            is Request.AppToApp -> {
                // A null sharedData becomes an empty map, so the entry is present for every
                // app-to-app request.
                mapOf(
                    targetAppNameKey to request.targetAppName,
                    sharedDataKey to (request.sharedData?.toMap() ?: emptyMap())
                )
            }

            is Request.WebRouter -> {
                mapOf(
                    routerStringKey to request.routerString,
                    webviewRuntimeKey to request.webviewRuntime,
                    urlKey to request.url
                )
            }

            is Request.PreDefinedFlow -> mapOf()
        }
    }

    /**
     * Replaces the whole extra map rather than merging into it; passing null clears it.
     */
    fun updateExtraDataMap(map: Map<String, Map<String, String>>?) {
        extraDataMap = map
    }

    const val metadataKey = "metadata"
    const val dataflowIdHeaderKey = "x-tt-dataflow-id"
    const val urlKey = "url"
    const val methodKey = "method"
    const val headersKey = "headers"
    const val bodyKey = "body"
    const val configKey = "config"
    const val temporaryPathKey = "temporaryPath"
    const val geckoFilePathKey = "geckoFilePath"
    const val sourceChannelKey = "sourceChannel"
    const val targetAppNameKey = "targetAppName"
    const val sharedDataKey = "sharedData"
    const val webviewRuntimeKey = "webviewRuntime"
    const val routerStringKey = "routerString"
    const val sdkDescriptorKey = "sdkDescriptor"
    const val classNameKey = "className"
    const val methodNameKey = "methodName"
    const val paramsKey = "params"
    const val bitmapKey = "bitmap"
    const val bufferKey = "buffer"
    const val timestampKey = "timestamp"
    const val seiKeyName = "seiKey"
    const val seiValueKey = "seiValue"
    const val textureIdKey = "textureId"
    const val audioTimestampKey = "audioTimestamp"
    const val sampleRateKey = "sampleRate"
    const val channelKey = "channel"
    const val samplesPerChannelKey = "samplesPerChannel"


}
