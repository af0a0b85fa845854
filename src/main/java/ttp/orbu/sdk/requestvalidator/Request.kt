/*
 * Models several kinds of intercepted activity (HTTP calls, routing strings, named method calls
 * with parameters, configuration objects, file paths, shared JSON data, a texture id with a
 * bitmap, and audio buffers) as one sealed type. Each kind can be turned into a JSON string and
 * passed through an Android Parcel. Every subclass has an optional dataFlowId and an
 * interceptTimeStamp that defaults to the moment the object is built. buildJson puts the id inside
 * a metadata object, and all subclasses except PreDefinedFlow add the timestamp as an ISO string.
 * Each writeToParcel and the matching CREATOR.createFromParcel must handle the same fields in the
 * same order: an id presence flag first and the serialized Date last.
 */
package ttp.orbu.sdk.requestvalidator

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import cyvidor.HttpRequestData
import cyvidor.Payload
import cyvidor.RequestDetails
import cyvidor.formatIsoTimestamp

/**
 * Each subclass overrides dataFlowId with its own constructor property, so the data-class equals,
 * copy and toString include it. A null id means no flow id, and every parcel layout records it
 * with a 0/1 flag.
 */
sealed class Request(open val dataFlowId: Int?) : Parcelable, Payload {

    /**
     * Gives the Payload its JSON text by delegating to the subclass's buildJson, so each subclass
     * decides which fields appear.
     */
    override fun toJsonString() = buildJson()

    /**
     * Holds one HTTP request. Headers keep each name's values as a list, so a header that appears
     * several times keeps all its values in both the JSON and the parcel forms.
     */
    data class Http(
        override val dataFlowId: Int?,
        val url: String,
        val method: String?,
        val body: ByteArray?,
        val headers: Map<String, List<String>>,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {

        // Nothing with a file descriptor is written, so no content flags are reported.
        override fun describeContents() = 0

        // Built on first access from the request's url, method, body and headers
        val requestDetails: RequestDetails by lazy {
            HttpRequestData(url, null, body, headers)
        }

        // Builds an object with metadata, url, an optional method, a headers object, an optional
        // body and the timestamp, then returns its text. Example: headers {"Accept": ["a","b"]}
        // become "headers":{"Accept":["a","b"]}.
        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                // putOpt skips a null id, so metadata becomes {} rather than holding a null entry.
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            put("url", url)
            // A null method leaves the key out of the output.
            putOpt("method", method)
            val headersJson = JSONObject().apply {
                // Each header name maps to a JSONArray of its values, so a name with an empty list
                // still appears as [].
                headers.forEach { (key, value) ->
                    put(key, JSONArray(value))
                }
            }
            put("headers", headersJson)
            // A null body leaves the body key out entirely.
            body?.let {
                // The DEFAULT flags wrap the encoded text into lines ending with newlines, so the
                // body string can contain line breaks.
                val encodedBytes = Base64.encode(it, Base64.DEFAULT)
                // Base64 output is plain ASCII, so building the String with the platform charset
                // gives the same characters.
                val encodedString = String(encodedBytes)
                put("body", encodedString)
            }
            // The value is the intercept time, formatted by the imported helper, not any time
            // taken from the request itself.
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        // Parcel layout: a flag (0 = no id, 1 = id follows), the id if present, url, method, body,
        // the header count, then a name and value list for each header, then the Date. Example: id
        // 7 with one header writes 1, 7, url, method, body, 1, name, list, date.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // Inside the else branch, the smart cast lets the nullable id be written as a
                // plain Int.
                dest.writeInt(dataFlowId)
            }
            dest.writeString(url)
            dest.writeString(method)
            // A null body is written as length -1, and createByteArray turns that back into null.
            dest.writeByteArray(body)
            // The count must come before the pairs because the reader loops exactly that many
            // times.
            dest.writeInt(headers.size)
            headers.forEach { (key, value) ->
                dest.writeString(key)
                dest.writeStringList(value)
            }
            // Date is Serializable, so it is written as a serialized object. It must be the last
            // field to match the reader.
            dest.writeSerializable(interceptTimeStamp)
        }

        // The named companion becomes the static CREATOR field that Android looks up to rebuild an
        // Http from a parcel.
        companion object CREATOR : Parcelable.Creator<Http> {
            override fun createFromParcel(parcel: Parcel): Http {
                // The flag is read first because it decides whether an id int follows. Kotlin
                // evaluates the named arguments below top to bottom, so they consume the parcel in
                // the order it was written. The cast on url throws if a null string is found,
                // which the writer never produces because url is non-null.
                val flowIdInt = parcel.readInt()
                return Http(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    url = parcel.readString() as String,
                    method = parcel.readString(),
                    body = parcel.createByteArray(),
                    headers = buildMap {
                        // The count written before the pairs bounds the loop, so a count of zero
                        // gives an empty map.
                        val headersSize = parcel.readInt()
                        repeat(headersSize) {
                            val key = parcel.readString() as String
                            // The cast relies on writeStringList always having received a list,
                            // which holds because the header values are non-null lists.
                            val value = parcel.createStringArrayList() as List<String>
                            // buildMap keeps insertion order, so headers come back in the order
                            // they were written.
                            put(key, value)
                        }
                    },
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            /**
             * Returns an array of nulls for the Parcelable machinery to fill. The size is used as
             * given.
             */
            override fun newArray(size: Int): Array<Http?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds an optional url, runtime name and router string. Every field except the timestamp may
     * be null.
     */
    data class WebRouter(
        override val dataFlowId: Int?,
        val url: String?,
        val webviewRuntime: String?,
        val routerString: String?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        // Built on first access from the url alone, empty when there is none
        val requestDetails: RequestDetails by lazy {
            HttpRequestData(url ?: "")
        }

        /**
         * Every nullable field goes through putOpt, so a null leaves its key out. Only metadata
         * and timestamp always appear.
         */
        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            putOpt("url", url)
            putOpt("webviewRuntime", webviewRuntime)
            putOpt("routerString", routerString)
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        /**
         * Parcel layout: the id flag and id, url, webviewRuntime, routerString, then the Date.
         * writeString accepts null, so the nullable strings need no extra flags.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeString(url)
            dest.writeString(webviewRuntime)
            dest.writeString(routerString)
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<WebRouter> {
            override fun createFromParcel(parcel: Parcel): WebRouter {
                val flowIdInt = parcel.readInt()
                // Arguments are read in declaration order to match the write order. readString
                // returns null wherever a null string was written.
                return WebRouter(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    url = parcel.readString(),
                    webviewRuntime = parcel.readString(),
                    routerString = parcel.readString(),
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<WebRouter?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Records a call by descriptor and method name with an optional map of named parameters. A
     * null map and an empty map stay distinct in both the JSON and the parcel forms.
     */
    data class SDK(
        override val dataFlowId: Int?,
        val sdkDescriptor: String,
        val methodName: String,
        val params: Map<String, Any?>?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        /**
         * sdkDescriptor and methodName are non-null, so putOpt always writes them.
         */
        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            putOpt("sdkDescriptor", sdkDescriptor)
            putOpt("methodName", methodName)
            // Only Int, String and Boolean values reach the JSON; other types and null values are
            // skipped without error. Example: {a=1, b="x", c=2L, d=null} becomes {"a":1,"b":"x"}.
            // A non-null empty map still gives "params":{}.
            params?.let {
                val paramsJson = JSONObject().apply {
                    it.forEach { (key, value) ->
                        when (value) {
                            is Int -> put(key, value)
                            is String -> put(key, value)
                            is Boolean -> put(key, value)
                        }
                    }
                }
                put("params", paramsJson)
            }
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        /**
         * Parcel layout: the id flag and id, descriptor, method name, a params flag (0 = null, 1 =
         * present), then the count and key/value pairs, then the Date. Unlike the JSON, the parcel
         * keeps every value type that writeValue supports, including null and Long.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeString(sdkDescriptor)
            dest.writeString(methodName)
            if (params == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(params.size)
                params.forEach { (key, value) ->
                    dest.writeString(key)
                    // writeValue tags each value with its type so readValue can rebuild it. A type
                    // it does not support raises a RuntimeException and stops the write.
                    dest.writeValue(value)
                }
            }
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<SDK> {
            override fun createFromParcel(parcel: Parcel): SDK {
                val flowIdInt = parcel.readInt()
                return SDK(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    sdkDescriptor = parcel.readString() as String,
                    methodName = parcel.readString() as String,
                    params = if (parcel.readInt() == 0) null else {
                        buildMap {
                            // The entry count is read only after the presence flag was 1, matching
                            // the write side.
                            repeat(parcel.readInt()) {
                                val key = parcel.readString() as String
                                // The class loader lets readValue rebuild Parcelable or
                                // Serializable values defined in this app; a null value stays
                                // null.
                                val value = parcel.readValue(SDK::class.java.classLoader)
                                put(key, value)
                            }
                        }
                    },
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<SDK?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Has the same shape as SDK, with className in place of sdkDescriptor. The params field
     * follows the same JSON and parcel rules.
     */
    data class SystemAPI(
        override val dataFlowId: Int?,
        val className: String,
        val methodName: String,
        val params: Map<String, Any?>?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            putOpt("className", className)
            putOpt("methodName", methodName)
            // Params are filtered as in SDK: only Int, String and Boolean values are kept, so the
            // JSON can have fewer keys than the map.
            params?.let {
                val paramsJson = JSONObject().apply {
                    it.forEach { (key, value) ->
                        when (value) {
                            is Int -> put(key, value)
                            is String -> put(key, value)
                            is Boolean -> put(key, value)
                        }
                    }
                }
                put("params", paramsJson)
            }
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeString(className)
            dest.writeString(methodName)
            // The 0/1 flag keeps a null map distinct from an empty one across the parcel.
            if (params == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(params.size)
                params.forEach { (key, value) ->
                    dest.writeString(key)
                    dest.writeValue(value)
                }
            }
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<SystemAPI> {
            override fun createFromParcel(parcel: Parcel): SystemAPI {
                val flowIdInt = parcel.readInt()
                return SystemAPI(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    className = parcel.readString() as String,
                    methodName = parcel.readString() as String,
                    params = if (parcel.readInt() == 0) null else {
                        buildMap {
                            repeat(parcel.readInt()) {
                                val key = parcel.readString() as String
                                // Each value is rebuilt from its type tag, exactly as the SDK
                                // reader does.
                                val value = parcel.readValue(SystemAPI::class.java.classLoader)
                                put(key, value)
                            }
                        }
                    },
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<SystemAPI?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Wraps a whole JSONObject, which is nested as-is in the JSON output and travels through the
     * parcel as text.
     */
    data class Configuration(
        override val dataFlowId: Int?,
        val config: JSONObject,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            // The config is nested as a JSON object, not as a quoted string.
            put("config", config)
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            // JSONObject is not Parcelable, so its text is written instead and createFromParcel
            // parses that text into a new object.
            dest.writeString(config.toString())
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<Configuration> {
            override fun createFromParcel(parcel: Parcel): Configuration {
                val flowIdInt = parcel.readInt()
                // The JSONObject(String) constructor throws JSONException on malformed text. Text
                // produced by writeToParcel parses back.
                return Configuration(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    config = JSONObject(parcel.readString() as String),
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<Configuration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries only the id and the intercept time.
     */
    data class PreDefinedFlow(
        override val dataFlowId: Int?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        /**
         * The JSON holds only metadata and no timestamp is added here, although writeToParcel
         * still carries the Date.
         */
        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
        }.toString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<PreDefinedFlow> {
            override fun createFromParcel(parcel: Parcel): PreDefinedFlow {
                val flowIdInt = parcel.readInt()
                return PreDefinedFlow(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<PreDefinedFlow?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds three optional strings. Each is written with putOpt in the JSON and as a nullable
     * string in the parcel.
     */
    data class Gecko(
        override val dataFlowId: Int?,
        val temporaryPath: String?,
        val geckoFilePath: String?,
        val sourceChannel: String?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            putOpt("temporaryPath", temporaryPath)
            putOpt("geckoFilePath", geckoFilePath)
            putOpt("sourceChannel", sourceChannel)
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        /**
         * Order: the id flag and id, temporaryPath, geckoFilePath, sourceChannel, then the Date.
         * The reader must keep this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeString(temporaryPath)
            dest.writeString(geckoFilePath)
            dest.writeString(sourceChannel)
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<Gecko> {
            override fun createFromParcel(parcel: Parcel): Gecko {
                val flowIdInt = parcel.readInt()
                return Gecko(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    temporaryPath = parcel.readString(),
                    geckoFilePath = parcel.readString(),
                    sourceChannel = parcel.readString(),
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<Gecko?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Pairs an optional target name with an optional JSONObject of shared data.
     */
    data class AppToApp(
        override val dataFlowId: Int?,
        val targetAppName: String?,
        val sharedData: JSONObject?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            putOpt("targetAppName", targetAppName)
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
            // A null sharedData leaves the key out. A present one is nested as an object after the
            // timestamp key.
            sharedData?.let { putOpt("sharedData", it) }
        }.toString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeString(targetAppName)
            // The shared JSON is written as text, and null is written as a null string so the
            // reader can map it back to null.
            dest.writeString(sharedData?.toString())
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<AppToApp> {
            override fun createFromParcel(parcel: Parcel): AppToApp {
                val flowIdInt = parcel.readInt()
                // readString gives null for a null string, and let then skips parsing. Otherwise
                // the text is parsed into a new JSONObject.
                return AppToApp(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    targetAppName = parcel.readString(),
                    sharedData = parcel.readString()?.let { JSONObject(it) },
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<AppToApp?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Pairs a required key with a value of any type, or null.
     */
    data class LiveSEI(
        override val dataFlowId: Int?,
        val seiKey: String,
        val seiValue: Any?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            put("seiKey", seiKey)
            // putOpt drops a null value. Any other value is stored as given and rendered by the
            // JSON library when toString runs.
            putOpt("seiValue", seiValue)
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeString(seiKey)
            // writeValue tags the value's type, and an unsupported type makes it throw, as in the
            // params writers.
            dest.writeValue(seiValue)
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<LiveSEI> {
            override fun createFromParcel(parcel: Parcel): LiveSEI {
                val flowIdInt = parcel.readInt()
                // readValue uses this class's loader and returns the value rebuilt from its tag,
                // or null.
                return LiveSEI(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    seiKey = parcel.readString() as String,
                    seiValue = parcel.readValue(LiveSEI::class.java.classLoader),
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<LiveSEI?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds a texture id and an optional Bitmap.
     */
    data class LiveVideo(
        override val dataFlowId: Int?,
        val textureId: Int,
        val bitmap: Bitmap?,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {


        override fun describeContents() = 0

        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            // textureId is a non-null Int, so the key is always present even though putOpt is
            // used.
            putOpt("textureId", textureId)
            // The Bitmap object itself goes into the JSON, so the output holds the library's text
            // form of that object rather than pixel data. A null bitmap leaves the key out.
            putOpt("bitmap", bitmap)
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            dest.writeInt(textureId)
            // writeParcelable writes the class name followed by the Bitmap's own parcel data, or a
            // null marker when there is no bitmap.
            dest.writeParcelable(bitmap, flags)
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<LiveVideo> {
            override fun createFromParcel(parcel: Parcel): LiveVideo {
                val flowIdInt = parcel.readInt()
                // readParcelable returns null where the null marker was written. Otherwise it
                // rebuilds the Bitmap from its parcel data.
                return LiveVideo(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    textureId = parcel.readInt(),
                    bitmap = parcel.readParcelable(LiveVideo::class.java.classLoader),
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<LiveVideo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries an audio Buffer plus samplesPerChannel, sampleRate, channel and a caller-supplied
     * timestamp, in addition to the intercept time.
     */
    data class LiveAudio(
        override val dataFlowId: Int?,
        val buffer: Buffer,
        val samplesPerChannel: Int,
        val sampleRate: Int,
        val channel: Int,
        val timestamp: Long,
        val interceptTimeStamp: Date = Date()
    ) : Request(dataFlowId) {

        override fun describeContents() = 0

        override fun buildJson() = JSONObject().apply {
            val metadata = JSONObject().apply {
                putOpt("x-tt-dataflow-id", dataFlowId)
            }
            put("metadata", metadata)
            // As with the Bitmap, the Buffer object itself is placed in the JSON, not its bytes.
            put("buffer", buffer)
            put("samplesPerChannel", samplesPerChannel)
            put("sampleRate", sampleRate)
            put("channel", channel)
            // The caller's Long goes under audioTimestamp because the timestamp key already holds
            // the intercept time.
            put("audioTimestamp", timestamp)
            put("timestamp", interceptTimeStamp.formatIsoTimestamp())
        }.toString()

        /**
         * Parcel layout: the id flag and id, the buffer bytes, samplesPerChannel, sampleRate,
         * channel, the timestamp as a long, then the Date. The buffer must be a ByteBuffer, or the
         * cast below throws ClassCastException.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (dataFlowId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(dataFlowId)
            }
            // A Buffer can't go into a parcel as a value, so its bytes from position to limit are
            // written; the original buffer's position is left as it was.
            dest.writeByteArray((buffer as ByteBuffer).duplicate().let { ByteArray(it.remaining()).also { bytes -> it.get(bytes) } })
            dest.writeInt(samplesPerChannel)
            dest.writeInt(sampleRate)
            dest.writeInt(channel)
            dest.writeLong(timestamp)
            dest.writeSerializable(interceptTimeStamp)
        }

        companion object CREATOR : Parcelable.Creator<LiveAudio> {
            override fun createFromParcel(parcel: Parcel): LiveAudio {
                val flowIdInt = parcel.readInt()
                // The reader wraps the parceled bytes in a new heap ByteBuffer at position 0.
                // Example: a source buffer at position 4 with limit 10 sends 6 bytes, and the
                // rebuilt buffer has position 0, limit 6 and capacity 6.
                return LiveAudio(
                    dataFlowId = if (flowIdInt == 0) null else parcel.readInt(),
                    buffer = ByteBuffer.wrap(parcel.createByteArray()),
                    samplesPerChannel = parcel.readInt(),
                    sampleRate = parcel.readInt(),
                    channel = parcel.readInt(),
                    timestamp = parcel.readLong(),
                    interceptTimeStamp = parcel.readSerializable() as Date
                )
            }

            override fun newArray(size: Int): Array<LiveAudio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
