/*
 * Declares a contract for issuing HTTP requests. GET, POST with a JSON object, form fields,
 * multipart parts or raw bytes are covered, plus OPTIONS, HEAD, DELETE, PUT and PATCH. Most
 * request kinds come in pairs. The asynchronous form returns Unit and reports through
 * OnRequestListener. The synchronous form returns a nullable SsResponse directly. Overloads grow
 * from a url plus payload to versions that also take addCommonParams, headers, a queryMap, a
 * requestHolder array and, in some, followRedirect or forceHandleResponse. Every method except the
 * last five declares IOException through @Throws, which matters for Java callers.
 */
package com.bytedance.privacy.webview.intercept.api.network

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.retrofit2.mime.TypedOutput
import org.json.JSONObject
import java.io.IOException

/**
 * Kotlin forbids overrides from restating default values, so the maxLength defaults written here
 * hold for every implementation. Most GET overloads use Int.MAX_VALUE, and POST-style calls use
 * -1. The exception is the queryMap variant of executeGetSync, which also defaults to -1.
 */
interface INetWorker {
    /**
     * Callback for the asynchronous methods: they return Unit, so the result reaches the caller
     * only through this listener.
     */
    interface OnRequestListener {
        /**
         * The type argument is String, not the String? used by the synchronous methods, and the
         * response object itself may be null.
         */
        fun onSuccess(response: SsResponse<String>?)
        /**
         * Receives the exception together with a separate message string.
         */
        fun onFailure(e: Exception, failureMsg: String)
    }

    /**
     * maxLength comes first with a default, but the parameters after it have none. In Kotlin the
     * default then takes effect only with named arguments, e.g. executeGet(url = u,
     * addCommonParams = true, headers = null, listener = l).
     */
    @Throws(IOException::class)
    fun executeGet(
        maxLength: Int = Int.MAX_VALUE,
        url: String,
        addCommonParams: Boolean,
        headers: MutableMap<String, String>?,
        listener: OnRequestListener
    )

    /**
     * maxLength again leads, but it defaults to -1 rather than the Int.MAX_VALUE used by the GET
     * above.
     */
    @Throws(IOException::class)
    fun executePost(
        maxLength: Int = -1,
        url: String,
        postParams: JSONObject,
        addCommonParams: Boolean,
        listener: OnRequestListener
    )

    /**
     * A positional call executePostSync(u, p) binds here, and executePostSync(u, p, 5) sets
     * maxLength to 5. executePostSync(u, p, true) binds to the next overload instead.
     */
    @Throws(IOException::class)
    fun executePostSync(
        url: String,
        postParams: JSONObject,
        maxLength: Int = -1
    ): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostSync(
        url: String,
        postParams: JSONObject,
        addCommonParams: Boolean,
        maxLength: Int = -1
    ): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostBodySync(
        url: String, data: ByteArray, maxLength: Int = -1
    ): SsResponse<String?>?

    @Throws(IOException::class)
    fun executeGetSync(
        url: String,
        maxLength: Int = Int.MAX_VALUE
    ): SsResponse<String?>?

    @Throws(IOException::class)
    fun executeGetSync(url: String, addCommonParams: Boolean, headers: MutableMap<String, String>?, maxLength: Int = Int.MAX_VALUE): SsResponse<String?>?

    @Throws(IOException::class)
    fun executeGetSync(url: String, addCommonParams: Boolean, headers: MutableMap<String, String>?, queryMap: MutableMap<String, String>?, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostForm(url: String, fieldMap: MutableMap<String, String>, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * A leading Boolean separates this overload from the url-first one above, so positional calls
     * starting with true or false land here.
     */
    @Throws(IOException::class)
    fun executePostForm(addCommonParam: Boolean, url: String, fieldMap: MutableMap<String, String>, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * Synchronous counterpart of executePostForm: the response is returned, possibly null, instead
     * of going to a listener.
     */
    @Throws(IOException::class)
    fun executePostFormSync(url: String, fieldMap: MutableMap<String, String>, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostFormSync(addCommonParam: Boolean, url: String, fieldMap: MutableMap<String, String>, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostFormSync(addCommonParam: Boolean, url: String, queryMap: MutableMap<String, String>, fieldMap: MutableMap<String, String>, headers: MutableMap<String, String>?,
                            requestHolder: Array<IRequestController?>?, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostMultiPart(url: String, partMap: MutableMap<String, TypedOutput>, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * Same layout as the form overloads, but each part is a TypedOutput instead of a String.
     */
    @Throws(IOException::class)
    fun executePostMultiPart(addCommonParam: Boolean, url: String, partMap: MutableMap<String, TypedOutput>, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * Synchronous multipart call returning the response, which may be null.
     */
    @Throws(IOException::class)
    fun executePostMultiPartSync(url: String, partMap: MutableMap<String, TypedOutput>, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostMultiPartSync(addCommonParam: Boolean, url: String, partMap: MutableMap<String, TypedOutput>, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostMultiPartSync(addCommonParam: Boolean, url: String, queryMap: MutableMap<String, String>, partMap: MutableMap<String, TypedOutput>, headers: MutableMap<String, String>?,
                                 requestHolder: Array<IRequestController?>?, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostSync(url: String, postParams: JSONObject, addCommonParams: Boolean, headers: MutableMap<String, String>?, queryMap: MutableMap<String, String>?,
                         requestHolder: Array<IRequestController?>?, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostSync(url: String, postParams: JSONObject, addCommonParams: Boolean, headers: MutableMap<String, String>?, requestHolder: Array<IRequestController?>?,
                         maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executeGet(url: String, addCommonParams: Boolean, headers: MutableMap<String, String>?, listener: OnRequestListener, maxLength: Int = Int.MAX_VALUE)

    /**
     * A call with only a url and a listener binds here, because the other asynchronous GET
     * overloads also need addCommonParams and headers.
     */
    @Throws(IOException::class)
    fun executeGet(url: String, listener: OnRequestListener, maxLength: Int = Int.MAX_VALUE)

    /**
     * executeGetSync(u, true, null) binds to the url-first overload. Reaching this one
     * positionally needs an Int as the first argument.
     */
    @Throws(IOException::class)
    fun executeGetSync(maxLength: Int = Int.MAX_VALUE, url: String, addCommonParams: Boolean, headers: MutableMap<String, String>?): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePost(url: String, postParams: JSONObject, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * Posts raw bytes as the body and reports through the listener.
     */
    @Throws(IOException::class)
    fun executePostBody(url: String, data: ByteArray, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * This body variant takes a TypedOutput instead of a ByteArray, and here queryMap is non-null
     * while headers and requestHolder may be null.
     */
    @Throws(IOException::class)
    fun executePostBodySync(addCommonParam: Boolean, url: String, queryMap: MutableMap<String, String>, body: TypedOutput, headers: MutableMap<String, String>?,
                             requestHolder: Array<IRequestController?>?, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostBody(addCommonParam: Boolean, url: String, data: ByteArray, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * Synchronous raw-byte post with the common-parameter flag leading.
     */
    @Throws(IOException::class)
    fun executePostBodySync(addCommonParam: Boolean, url: String, data: ByteArray, maxLength: Int = -1): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePostBody(addCommonParam: Boolean, url: String, queryMap: MutableMap<String, String>, data: ByteArray, headers: MutableMap<String, String>?,
                         requestHolder: Array<IRequestController?>?, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * forceHandleResponse defaults to false and sits after maxLength, so setting it positionally
     * also requires passing maxLength.
     */
    @Throws(IOException::class)
    fun executePostBodySync(addCommonParam: Boolean, url: String, queryMap: MutableMap<String, String>, data: ByteArray, headers: MutableMap<String, String>?, requestHolder: Array<IRequestController?>?, maxLength: Int = -1, forceHandleResponse: Boolean = false): SsResponse<String?>?

    @Throws(IOException::class)
    fun executePost(maxLength: Int = -1, url: String, postParams: JSONObject, addCommonParams: Boolean, headers: MutableMap<String, String>?, queryMap: MutableMap<String, String>?, requestHolder: Array<IRequestController?>?, listener: OnRequestListener)

    /**
     * Full asynchronous form variant: queryMap and fieldMap are non-null, while headers and
     * requestHolder may be null.
     */
    @Throws(IOException::class)
    fun executePostForm(addCommonParam: Boolean, url: String, queryMap: MutableMap<String, String>, fieldMap: MutableMap<String, String>, headers: MutableMap<String, String>?, requestHolder: Array<IRequestController?>?, listener: OnRequestListener, maxLength: Int = -1)

    /**
     * Full asynchronous multipart variant with the same nullability as the form one above.
     */
    @Throws(IOException::class)
    fun executePostMultiPart(addCommonParam: Boolean, url: String, queryMap: MutableMap<String, String>, partMap: MutableMap<String, TypedOutput>, headers: MutableMap<String, String>?, requestHolder: Array<IRequestController?>?, listener: OnRequestListener, maxLength: Int = -1)

    @Throws(IOException::class)
    fun executeGetSync(maxLength: Int = Int.MAX_VALUE, url: String, addCommonParams: Boolean, headers: MutableMap<String, String>?, queryMap: MutableMap<String, String>?, followRedirect: Boolean, forceHandleResponse: Boolean = false): SsResponse<String?>?

    fun executeOptionSync(addCommonParam: Boolean, url: String?, queryMap: MutableMap<String, String>, headers: MutableMap<String, String>, extraInfo: Any?, forceHandleResponse: Boolean = false): SsResponse<TypedInput?>?

    fun executeHeadSync(addCommonParam: Boolean, url: String?, queryMap: MutableMap<String, String>, headers: MutableMap<String, String>, extraInfo: Any?, forceHandleResponse: Boolean = false): SsResponse<Unit?>?

    fun executeDeleteSync(addCommonParam: Boolean, url: String?, queryMap: MutableMap<String, String>, data: ByteArray?, headers: MutableMap<String, String>, extraInfo: Any?, forceHandleResponse: Boolean = false): SsResponse<TypedInput?>?

    fun executePutSync(addCommonParam: Boolean, url: String?, queryMap: MutableMap<String, String>, data: ByteArray?, headers: MutableMap<String, String>, extraInfo: Any?, forceHandleResponse: Boolean = false): SsResponse<TypedInput?>?

    fun executePatchSync(addCommonParam: Boolean, url: String?, queryMap: MutableMap<String, String>, data: ByteArray?, headers: MutableMap<String, String>, extraInfo: Any?, forceHandleResponse: Boolean = false): SsResponse<TypedInput?>?
}
