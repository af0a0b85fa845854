/*
 * Stands in for a real HttpURLConnection and forwards most calls to it unchanged, while timing and
 * reporting each request through NetworkInvoker. The first call to connect, a response getter,
 * getHeaderField(name), getHeaderFields or a stream getter runs preInvokeOnConnect, which fetches
 * a NetworkApiEvent and stores it on the wrapper. postInvokeOnConnect then reports that event,
 * with the response body when it is captured, and logs the total hook time. After drop(), the
 * response methods return the stored code and message instead of touching the real connection.
 * When body parsing is enabled or NetworkComponent reports an offline environment, getInputStream
 * wraps matching response streams so the body bytes can be reported.
 */
package com.bytedance.helios.network.urlconnection

import android.os.SystemClock
import com.bytedance.helios.common.utils.LogUtil
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.NetworkInvoker
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkStackEvent
import com.bytedance.helios.network.util.CostTimeUtil
import com.bytedance.helios.network.util.HttpUtils
import com.bytedance.helios.statichook.api.ExtraInfo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.Permission

/**
 * HttpURLConnection 代理类
 */

class HttpURLConnectionWrapper constructor(private val mConnection: HttpURLConnection,
                                           private val callSite: String) : HttpURLConnection(mConnection.url) {
    /**
     * Set to true before the pre-invoke hook runs, so whichever entry point is called first
     * triggers the hook and later calls skip it.
     */
    private var isConnected = false
    /**
     * -1 means the connection is not dropped; any other value switches the response methods to
     * synthetic results, so drop(-1, ...) leaves the connection undropped.
     */
    private var dropCode = -1
    private var dropMessage: String? = null
    /**
     * Built on the real connection, not on this wrapper.
     */
    val modifier = URLConnectionModifier(mConnection)
    /**
     * Only getHeaderField(name) uses this cache; it also stores null results, so a header the
     * server did not send is looked up on the real connection just once.
     */
    private val resHeaderCache = HashMap<String, String?>()
    /**
     * Volatile because getInputStream reads it outside the lock in a double-checked pattern.
     */
    @Volatile
    private var wrappedInputSteam: InputStream? = null
    /**
     * Stays null if the pre-invoke hook returned no NetworkApiEvent; it is passed as-is to every
     * postInvokeOnConnect call.
     */
    private var event: NetworkApiEvent? = null
    var stackEvent: NetworkStackEvent? = null
    /**
     * Accumulated in nanoseconds across both the pre-invoke and post-invoke hooks.
     */
    var costTime: Long = 0

    companion object {
        /**
         * Handles both wrapper types so the HTTPS wrapper can share this logic; for any other
         * connection the result is ignored.
         */
        fun preInvokeOnConnect(urlConnection: HttpURLConnection, callSite: String) {

            val startTime = SystemClock.elapsedRealtimeNanos()
            val result = NetworkInvoker.networkInvoker
                .preInvoke(
                    400001,
                    "java.net.HttpURLConnection",
                    "onConnect",
                    urlConnection,
                    null,
                    "void",
                    ExtraInfo(false, "", callSite)
                )
            val event = result.returnValue
            // The event is stored and the hook time added only when the invoker returns a
            // NetworkApiEvent, so a non-event result leaves costTime unchanged.
            if (event is NetworkApiEvent) {
                if (urlConnection is HttpURLConnectionWrapper) {
                    urlConnection.setEvent(event)
                    urlConnection.costTime += (SystemClock.elapsedRealtimeNanos() - startTime)
                } else if (urlConnection is HttpsURLConnectionWrapper) {
                    urlConnection.setEvent(event)
                    urlConnection.costTime += (SystemClock.elapsedRealtimeNanos() - startTime)
                }
            }
        }

        /**
         * byteArray is the captured response body, or null when the body is not captured; the
         * event is sent along with it in the argument array.
         */
        fun postInvokeOnConnect(
            urlConnection: HttpURLConnection,
            byteArray: ByteArray?,
            event: NetworkApiEvent?,
            callSite: String
        ) {
            val postTime = SystemClock.elapsedRealtimeNanos()
            NetworkInvoker.networkInvoker.postInvoke(
                400001,
                "java.net.HttpURLConnection",
                "onConnect",
                urlConnection,
                arrayOf<Any?>(byteArray, event),
                null,
                ExtraInfo(false, "", callSite),
                true
            )
            // Stays 0 for a plain HttpURLConnection, so such connections report zero cost.
            var costTimeLong = 0L
            if (urlConnection is HttpURLConnectionWrapper) {
                urlConnection.costTime += (SystemClock.elapsedRealtimeNanos() - postTime)
                costTimeLong = urlConnection.costTime
            } else if (urlConnection is HttpsURLConnectionWrapper) {
                urlConnection.costTime += (SystemClock.elapsedRealtimeNanos() - postTime)
                costTimeLong = urlConnection.costTime
            }
            // costTime is in nanoseconds, so it is reported here in microseconds and below in
            // whole milliseconds; for example, 2,500,000 ns becomes 2500 µs and 2 ms after integer
            // division.
            CostTimeUtil.reportCostTime(
                "UrlConnection_onConnect",
                costTimeLong / 1000
            )
            NetworkInvoker.networkInvoker.statisticsApiCost(
                400001,
                costTimeLong / (1000 * 1000)
            )
            // The message is built in a lambda, so the string is assembled only if the logger
            // evaluates it; a null event prints its URL as "null".
            LogUtil.logcat(
                "Helios:Network-Cost",
                {
                    " \n========================================================(CostTimeline)\n" +
                            "UrlConnection_onConnect(cost = ${costTimeLong / (1000 * 1000)} millisecond)\n" +
                            "${event?.url}" +
                            "\n========================================================"
                },
                2
            )
        }
    }

    override fun setFixedLengthStreamingMode(contentLength: Int) {
        mConnection.setFixedLengthStreamingMode(contentLength)
    }

    override fun setFixedLengthStreamingMode(contentLength: Long) {
        mConnection.setFixedLengthStreamingMode(contentLength)
    }

    override fun setChunkedStreamingMode(chunklen: Int) {
        mConnection.setChunkedStreamingMode(chunklen)
    }

    override fun getHeaderField(n: Int): String? {
        return mConnection.getHeaderField(n)
    }

    override fun getHeaderFieldKey(n: Int): String? {
        return mConnection.getHeaderFieldKey(n)
    }

    override fun setInstanceFollowRedirects(followRedirects: Boolean) {
        mConnection.instanceFollowRedirects = followRedirects
    }

    override fun getInstanceFollowRedirects(): Boolean {
        return mConnection.instanceFollowRedirects
    }

    override fun setRequestMethod(method: String) {
        mConnection.requestMethod = method
    }

    override fun getRequestMethod(): String {
        return mConnection.requestMethod
    }

    /**
     * Only records the code and message; later response calls read them, and a non-null message is
     * needed because several getters apply !! to it.
     */
    fun drop(code: Int, dropMessage: String?) {
        dropCode = code
        this.dropMessage = dropMessage
    }

    override fun getResponseCode(): Int {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        // A dropped connection never asks the real connection for its status.
        return if (dropCode == -1) mConnection.responseCode else dropCode
    }

    override fun getResponseMessage(): String {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        // Throws NullPointerException if drop() was given a null message.
        return if (dropCode != -1) dropMessage!! else mConnection.responseMessage
    }

    override fun getPermission(): Permission {
        return mConnection.permission
    }

    override fun getErrorStream(): InputStream? {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        return if (dropCode != -1) {
            // The error body of a dropped connection is the drop message encoded with Kotlin's
            // default UTF-8.
            ByteArrayInputStream(dropMessage!!.toByteArray())
        } else {
            mConnection.errorStream
        }
    }

    override fun disconnect() {
        mConnection.disconnect()
    }

    override fun usingProxy(): Boolean {
        return mConnection.usingProxy()
    }

    override fun setConnectTimeout(timeout: Int) {
        mConnection.connectTimeout = timeout
    }

    override fun getConnectTimeout(): Int {
        return mConnection.connectTimeout
    }

    override fun setReadTimeout(timeout: Int) {
        mConnection.readTimeout = timeout
    }

    override fun getReadTimeout(): Int {
        return mConnection.readTimeout
    }

    override fun getURL(): URL {
        return mConnection.url
    }

    override fun getHeaderField(name: String): String? {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        // A dropped connection returns an empty string for every header name, not null.
        return if (dropCode != -1) {
            ""
        } else {
            // The early return skips the rest of the expression and hands back the cached value,
            // which may be null.
            if (resHeaderCache.containsKey(name)) {
                return resHeaderCache[name]
            } else {
                val res = mConnection.getHeaderField(name)
                resHeaderCache[name] = res
                res
            }
        }
    }

    /**
     * A dropped connection yields a new empty map.
     */
    override fun getHeaderFields(): MutableMap<String, MutableList<String>> {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        return if (dropCode != -1) {
            hashMapOf()
        } else {
            mConnection.headerFields
        }
    }

    /**
     * Checks only the drop state and does not run the pre-invoke hook, unlike the getters above.
     */
    override fun getHeaderFieldInt(name: String, defValue: Int): Int {
        return if (dropCode != -1) {
            defValue
        } else {
            mConnection.getHeaderFieldInt(name, defValue)
        }
    }

    override fun getHeaderFieldLong(name: String, defValue: Long): Long {
        return if (dropCode != -1) {
            defValue
        } else {
            mConnection.getHeaderFieldLong(name, defValue)
        }
    }

    /**
     * After the pre-invoke hook, the post-invoke hook is called on each path except the drop path,
     * either immediately or once the wrapped stream delivers the body.
     */
    override fun getInputStream(): InputStream? {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        return if (dropCode != -1) {
            ByteArrayInputStream(dropMessage!!.toByteArray())
        } else {
            // 判断是否需要拦截
            val needConcatNet: Boolean = (NetworkComponent.settings
                ?.networkConfig
                ?.parseBody) == true
            // When body parsing is off and the environment is not offline, the request is reported
            // at once without a body and the raw stream is returned.
            if (!needConcatNet && !NetworkComponent.isOffLineEnv()) {
                postInvokeOnConnect(this, null, event, callSite)
                return mConnection.inputStream
            }
            // Double-checked locking creates the wrapped stream only once, so concurrent callers
            // share one wrapper and its body callback is registered only once.
            if (wrappedInputSteam == null) {
                synchronized(this) {
                    if (wrappedInputSteam == null) {
                        val inputStream = mConnection.inputStream
                        // A null real stream is reported without a body, and getInputStream
                        // returns null without caching anything, so a later call repeats this
                        // check.
                        val realInputStream = if (inputStream == null) {
                            postInvokeOnConnect(this, null, event, callSite)
                            return null
                        } else {
                            // Goes through this wrapper's cached getHeaderField, so the
                            // Content-Type lookup is shared with other callers.
                            val contentType = getHeaderField("Content-Type")
                            if (HttpUtils.matchContentType(contentType)) {
                                // For matching content types, reporting is deferred to onEnd,
                                // which receives the collected body bytes.
                                InputStreamWrapper(inputStream, object : InputStreamWrapper.OnInputStreamEOF() {
                                    override fun onEnd(data: ByteArray) {
                                        // 最终回调
                                        postInvokeOnConnect(this@HttpURLConnectionWrapper, data, event, callSite)
                                    }
                                })
                            } else {
                                // Non-matching content is reported without a body, and the real
                                // stream is fetched again from the connection.
                                postInvokeOnConnect(this, null, event, callSite)
                                mConnection.inputStream
                            }
                        }
                        // The value cached here is either the body-capturing wrapper or the real
                        // stream, so later calls return the same object.
                        wrappedInputSteam = realInputStream
                    }
                }
            }
            wrappedInputSteam
        }
    }

    override fun getOutputStream(): OutputStream? {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        return if (dropCode != -1) {
            // Writes to a dropped connection go into an in-memory buffer that nothing reads, so no
            // request body is sent.
            ByteArrayOutputStream()
        } else {
            mConnection.outputStream
        }
    }

    override fun toString(): String {
        return mConnection.toString()
    }

    override fun setDoInput(doInput: Boolean) {
        mConnection.doInput = doInput
    }

    override fun getDoInput(): Boolean {
        return mConnection.doInput
    }

    override fun setDoOutput(doInput: Boolean) {
        mConnection.doOutput = doInput
    }

    override fun getDoOutput(): Boolean {
        return mConnection.doOutput
    }

    override fun setAllowUserInteraction(allowUserInteraction: Boolean) {
        mConnection.allowUserInteraction = allowUserInteraction
    }

    override fun getAllowUserInteraction(): Boolean {
        return mConnection.allowUserInteraction
    }

    override fun setUseCaches(useCaches: Boolean) {
        mConnection.useCaches = useCaches
    }

    override fun getUseCaches(): Boolean {
        return mConnection.useCaches
    }

    override fun setIfModifiedSince(ifModifiedSince: Long) {
        mConnection.setIfModifiedSince(ifModifiedSince)
    }

    override fun getIfModifiedSince(): Long {
        return mConnection.ifModifiedSince
    }

    override fun getDefaultUseCaches(): Boolean {
        return mConnection.defaultUseCaches
    }

    override fun setDefaultUseCaches(defaultUseCaches: Boolean) {
        mConnection.defaultUseCaches = defaultUseCaches
    }

    override fun setRequestProperty(key: String, value: String) {
        mConnection.setRequestProperty(key, value)
    }

    override fun addRequestProperty(key: String, value: String) {
        mConnection.addRequestProperty(key, value)
    }

    override fun getRequestProperty(key: String): String? {
        return mConnection.getRequestProperty(key)
    }

    override fun getRequestProperties(): MutableMap<String, MutableList<String>>? {
        return mConnection.requestProperties
    }

    override fun connect() {
        if (!isConnected) {
            isConnected = true
            preInvokeOnConnect(this, callSite)
        }
        // A dropped connection runs the hook but never opens the real connection.
        if (dropCode == -1) {
            mConnection.connect()
        }
    }

    /**
     * Called from preInvokeOnConnect.
     */
    fun setEvent(event: NetworkApiEvent?) {
        this.event = event
    }
}
