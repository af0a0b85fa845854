/*
 * Lets the TNC sandbox hook ask TTKOrbu whether a TNC request or response may proceed. Each
 * callback wraps the method, URL, grouped headers and body into a TTKNetworkRequest. That request
 * carries its own fixed x-tt-dataflow-id in the trace context. The callback returns the negation
 * of isBlock on TTKOrbu's answer. Any throwable during the check yields true, so a failed check
 * never holds traffic back.
 */
package com.bytedance.privacy.sandbox.channel.network.interceptor

import com.bytedance.retrofit2.client.Header
import com.bytedance.ttnet.tnc.TNCManager
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.api.ITTKOrbuRequest
import java.util.Locale
import java.util.TreeMap

object TncSandboxInterceptor : TNCManager.ITncSandBox {

    /**
     * Returns false only when TTKOrbu reports a block. The body is encoded to UTF-8 bytes, and a
     * null body or header list is passed on as null.
     */
    override fun isTncRequestProceed(
        method: String?,
        url: String?,
        requestHeaders: List<Header>?,
        body: String?
    ): Boolean {
        return try {
            !TTKOrbu.shouldInterceptTTKRequest(
                TTKNetworkRequest(
                    url = url,
                    method = method,
                    headers = convertHeaders(requestHeaders),
                    body = body?.encodeToByteArray(),
                    traceContext = mutableMapOf(
                        "x-tt-dataflow-id" to "738197762"
                    )
                ) as ITTKOrbuRequest<*>
            ).isBlock()
        } catch (e: Throwable) {
            // allow request if any exception occurs
            true
        }
    }

    /**
     * Works like isTncRequestProceed, but checks response headers and tags the request with a
     * different dataflow id.
     */
    override fun isTncResponseProceed(
        method: String?,
        url: String?,
        responseHeaders: List<Header>?,
        body: String?
    ): Boolean {
        return try {
            !TTKOrbu.shouldInterceptTTKRequest(
                TTKNetworkRequest(
                    url = url,
                    method = method,
                    headers = convertHeaders(responseHeaders),
                    body = body?.encodeToByteArray(),
                    traceContext = mutableMapOf(
                        "x-tt-dataflow-id" to "738197763"
                    )
                ) as ITTKOrbuRequest<*>
            ).isBlock()
        } catch (e: Throwable) {
            // allow response if any exception occurs
            true
        }
    }

    /**
     * Groups repeated header names into one list per name, keeping the order of values. For
     * example, Accept: a and ACCEPT: b give accept -> [a, b]. A null list gives null.
     */
    private fun convertHeaders(headers: List<Header>?): Map<String, List<String>>? {
        return headers?.let { headerList ->
            val result = TreeMap<String, MutableList<String>>(String.CASE_INSENSITIVE_ORDER)
            headerList.forEach { header ->
                val key = header.name
                val keyName = key.lowercase(Locale.US)
                val values = result[keyName] ?: mutableListOf()
                values.add(header.value)
                result[keyName] = values
            }
            result
        }
    }

}
