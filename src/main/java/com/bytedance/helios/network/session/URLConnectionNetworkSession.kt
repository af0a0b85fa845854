/*
 * Adapts NetworkSession to HttpURLConnection. The parameters are the URL scheme, host and request
 * method, and interception disconnects the connection and returns a stream that fails on read.
 */
package com.bytedance.helios.network.session

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

class URLConnectionNetworkSession(client: HttpURLConnection, source: String) :
    NetworkSession<HttpURLConnection, InputStream>(client, source) {
    /**
     * Any read from an intercepted call's stream throws IOException.
     */
    private val interceptInputStream = object : InputStream() {
        override fun read(): Int {
            throw IOException("drop by PnS!")
        }
    }

    override fun parseParams(origin: HttpURLConnection, source: String): Map<String, Any?> {
        val url = origin.url

        val params = mutableMapOf<String, Any?>()
        params["scheme"] = url.protocol
        params["host"] = url.host

        params["method"] = origin.requestMethod
        return params
    }

    override fun onModify(client: HttpURLConnection) {

    }

    override fun onIntercept(client: HttpURLConnection): InputStream {
        client.disconnect()
        return interceptInputStream
    }
}
