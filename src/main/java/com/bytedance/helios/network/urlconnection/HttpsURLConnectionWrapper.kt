/*
 * Lets an HTTPS connection be monitored by handing every HTTP-level call to an
 * HttpURLConnectionWrapper built around the same underlying connection. Only the certificate,
 * hostname-verifier and socket-factory calls go straight to that connection. The wrapper keeps no
 * request state of its own: the stack event, cost time, header modifier, event and drop all live
 * in the inner wrapper, so code can treat the HTTPS and HTTP wrappers alike.
 */
package com.bytedance.helios.network.urlconnection

import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkStackEvent
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.Permission
import java.security.cert.Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * HttpsURLConnection 代理类: the HTTP part goes through an HttpURLConnectionWrapper (and its connect
 * hook and drop), the TLS part to the connection itself.
 */
class HttpsURLConnectionWrapper(private val mConnection: HttpsURLConnection, callSite: String) : HttpsURLConnection(mConnection.url) {
    /**
     * Both this wrapper and inner act on the one mConnection, so a setting made through either
     * reaches the same request.
     */
    val inner = HttpURLConnectionWrapper(mConnection, callSite)

    /**
     * Read and written through inner, so the wrapper and inner never disagree.
     */
    var stackEvent: NetworkStackEvent?
        get() = inner.stackEvent
        set(value) {
            inner.stackEvent = value
        }

    var costTime: Long
        get() = inner.costTime
        set(value) {
            inner.costTime = value
        }

    /**
     * The inner wrapper's own modifier, so header edits made here and through inner form one set.
     */
    val modifier: URLConnectionModifier
        get() = inner.modifier

    fun setEvent(event: NetworkApiEvent?) = inner.setEvent(event)

    fun drop(code: Int, dropMessage: String?) = inner.drop(code, dropMessage)

    /**
     * The TLS calls skip inner's hooks. They report on the handshake of mConnection, which
     * standard HttpsURLConnection only allows after it has connected.
     */
    override fun getCipherSuite(): String = mConnection.cipherSuite
    override fun getLocalCertificates(): Array<Certificate>? = mConnection.localCertificates
    override fun getServerCertificates(): Array<Certificate> = mConnection.serverCertificates
    /**
     * Like any HttpsURLConnection setting, the verifier and socket factory take effect only when
     * set before connect.
     */
    override fun setHostnameVerifier(v: HostnameVerifier) { mConnection.hostnameVerifier = v }
    override fun getHostnameVerifier(): HostnameVerifier = mConnection.hostnameVerifier
    override fun setSSLSocketFactory(sf: SSLSocketFactory) { mConnection.sslSocketFactory = sf }
    override fun getSSLSocketFactory(): SSLSocketFactory = mConnection.sslSocketFactory

    /**
     * Connecting through inner makes its connect hook, and a drop set through drop(), apply to
     * HTTPS requests too.
     */
    override fun connect() = inner.connect()
    override fun disconnect() = inner.disconnect()
    override fun usingProxy(): Boolean = inner.usingProxy()
    /**
     * Response data is read through inner, so it sees the same response as the connect hook did.
     */
    override fun getResponseCode(): Int = inner.responseCode
    override fun getResponseMessage(): String = inner.responseMessage
    override fun getInputStream(): InputStream? = inner.inputStream
    override fun getOutputStream(): OutputStream? = inner.outputStream
    override fun getErrorStream(): InputStream? = inner.errorStream
    override fun getHeaderField(name: String): String? = inner.getHeaderField(name)
    override fun getHeaderField(n: Int): String? = inner.getHeaderField(n)
    override fun getHeaderFieldKey(n: Int): String? = inner.getHeaderFieldKey(n)
    override fun getHeaderFields(): MutableMap<String, MutableList<String>> = inner.headerFields
    override fun getHeaderFieldInt(name: String, defValue: Int): Int = inner.getHeaderFieldInt(name, defValue)
    override fun getHeaderFieldLong(name: String, defValue: Long): Long = inner.getHeaderFieldLong(name, defValue)
    override fun getPermission(): Permission = inner.permission
    /**
     * The URL is taken from inner, not from the one given to the superclass constructor.
     */
    override fun getURL(): URL = inner.url
    /**
     * Each request setting goes to inner before connect, and the base class's own fields are not
     * read by the overridden getters.
     */
    override fun setRequestMethod(method: String) { inner.requestMethod = method }
    override fun getRequestMethod(): String = inner.requestMethod
    override fun setRequestProperty(key: String, value: String) = inner.setRequestProperty(key, value)
    override fun addRequestProperty(key: String, value: String) = inner.addRequestProperty(key, value)
    override fun getRequestProperty(key: String): String? = inner.getRequestProperty(key)
    override fun getRequestProperties(): MutableMap<String, MutableList<String>>? = inner.requestProperties
    override fun setConnectTimeout(timeout: Int) { inner.connectTimeout = timeout }
    override fun getConnectTimeout(): Int = inner.connectTimeout
    override fun setReadTimeout(timeout: Int) { inner.readTimeout = timeout }
    override fun getReadTimeout(): Int = inner.readTimeout
    override fun setDoInput(doinput: Boolean) { inner.doInput = doinput }
    override fun getDoInput(): Boolean = inner.doInput
    override fun setDoOutput(dooutput: Boolean) { inner.doOutput = dooutput }
    override fun getDoOutput(): Boolean = inner.doOutput
    override fun setUseCaches(usecaches: Boolean) { inner.useCaches = usecaches }
    override fun getUseCaches(): Boolean = inner.useCaches
    override fun setInstanceFollowRedirects(followRedirects: Boolean) { inner.instanceFollowRedirects = followRedirects }
    override fun getInstanceFollowRedirects(): Boolean = inner.instanceFollowRedirects
    override fun setFixedLengthStreamingMode(contentLength: Int) = inner.setFixedLengthStreamingMode(contentLength)
    override fun setFixedLengthStreamingMode(contentLength: Long) = inner.setFixedLengthStreamingMode(contentLength)
    override fun setChunkedStreamingMode(chunklen: Int) = inner.setChunkedStreamingMode(chunklen)
    override fun toString(): String = inner.toString()
}
