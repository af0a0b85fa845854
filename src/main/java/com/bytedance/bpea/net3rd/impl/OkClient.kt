/*
 * Bridges retrofit requests onto OkHttp. Each request is converted, executed synchronously on one
 * lazily created OkHttpClient, and its response is copied back with the body fully read into
 * memory.
 */
package com.bytedance.bpea.net3rd.impl

import com.bytedance.retrofit2.client.Client
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.client.Response
import com.bytedance.retrofit2.mime.TypedByteArray
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream

/**
 * Sends third-party requests over plain OkHttp, without TTNet's common parameters and dispatch.
 */
class OkClient : Client.Provider {

    override fun get(): Client = Client { request -> execute(request) }

    private fun execute(request: Request): Response {
        // A null method is sent as GET; uppercasing lets "post" match the body check below.
        val method = (request.method ?: "GET").uppercase()
        // The request body is buffered whole into a byte array before sending.
        val body = request.body?.let { out ->
            val bytes = ByteArrayOutputStream().also { out.writeTo(it) }.toByteArray()
            bytes.toRequestBody(out.mimeType()?.toMediaTypeOrNull())
        } ?: if (method == "POST" || method == "PUT" || method == "PATCH") ByteArray(0).toRequestBody(null) else null
        val builder = okhttp3.Request.Builder().url(request.url).method(method, body)
        request.headers.forEach { builder.addHeader(it.name, it.value) }
        // use closes the OkHttp response, so its body must be read inside this block.
        client.newCall(builder.build()).execute().use { response ->
            val contentType = response.body?.contentType()?.toString()
            // A missing body becomes zero bytes rather than null.
            val bytes = response.body?.bytes() ?: ByteArray(0)
            return Response(
                response.request.url.toString(), response.code, response.message,
                response.headers.map { Header(it.first, it.second) }, TypedByteArray(contentType, bytes)
            )
        }
    }

    companion object {
        /**
         * One client shared by every OkClient instance, so all calls share its connection pool.
         */
        private val client by lazy { OkHttpClient() }
    }
}
