/*
 * Collects edits to an outgoing request and folds them into one RequestResult whose
 * RequestModified flag says which parts changed. The edits are a redirect URL, header sets and
 * removals, and query and cookie changes. Callers fill the public fields first and then call
 * build. build turns the cookie edits into a cookie header set or removal before it chooses the
 * flag.
 */
package com.bytedance.helios.network

import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor.RequestModified
import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor.RequestResult
import com.bytedance.helios.network.util.NetworkUtils
import java.net.URL

class RequestResultBuilder(
    private val originalUrl: URL?,
    private val originalHeaders: Map<String, String>
) {
    var redirectUrl: String? = null
    val modifyHeaders = mutableMapOf<String, String>()
    val removeHeaders = mutableSetOf<String>()
    val modifyQueries = mutableMapOf<String, String?>()
    val modifyCookies = mutableMapOf<String, String?>()

    /**
     * Example: with only modifyCookies set and the merge yielding "a=1", modifyHeaders gains
     * cookie=a=1 and the result is HEADER_MODIFIED.
     */
    fun build(): RequestResult {
        // 处理cookie修改
        if (modifyCookies.isNotEmpty()) {
            // The cookie header is found by a case-insensitive name match; if it is absent, an
            // empty string is merged. The result is written back under the lowercase name
            // "cookie".
            val cookies = NetworkUtils.updateOrRemoveCookies(
                originalHeaders.entries.firstOrNull { it.key.equals("cookie", true) }?.value ?: "",
                modifyCookies
            )
            // An empty merged cookie string removes the header instead of sending it empty.
            if (cookies.isEmpty()) {
                removeHeaders.add("cookie")
            } else {
                modifyHeaders["cookie"] = cookies
            }
        }

        // With a redirect, query edits are applied to the redirect URL.
        if (redirectUrl != null) {
            // Cookie edits count here because they have already been moved into modifyHeaders or
            // removeHeaders.
            if (modifyHeaders.isEmpty() && removeHeaders.isEmpty() && modifyQueries.isEmpty()) {
                // 只修改URL
                return RequestResult(RequestModified.URL_MODIFIED).apply {
                    setNewUrl(redirectUrl)
                }
            } else {
                // 修改URL & (Header | Query)
                return RequestResult(RequestModified.BOTH_MODIFIED).apply {
                    // Query edits are applied to the redirect URL, not to originalUrl.
                    // URL(redirectUrl) throws MalformedURLException if the redirect is not a valid
                    // URL.
                    setNewUrl(if (modifyQueries.isEmpty()) redirectUrl else NetworkUtils.updateOrRemoveQueryParameters(
                        URL(redirectUrl),
                        modifyQueries
                    ).toString())
                    if (modifyHeaders.isNotEmpty()) {
                        setNewHeaders(modifyHeaders)
                    }
                    if (this@RequestResultBuilder.removeHeaders.isNotEmpty()) {
                        setRemoveHeaders(this@RequestResultBuilder.removeHeaders)
                    }
                }
            }
        }

        // Reached only without a redirect: NOT_MODIFIED only when there are no header and no
        // query edits.
        if (modifyHeaders.isEmpty() && removeHeaders.isEmpty() && modifyQueries.isEmpty()) {
            // 未修改请求
            return RequestResult(RequestModified.NOT_MODIFIED)
        }

        // 修改Header
        return RequestResult(
            if (modifyQueries.isNotEmpty()) RequestModified.BOTH_MODIFIED else RequestModified.HEADER_MODIFIED
        ).apply {
            if (modifyHeaders.isNotEmpty()) {
                setNewHeaders(modifyHeaders)
            }
            if (this@RequestResultBuilder.removeHeaders.isNotEmpty()) {
                setRemoveHeaders(this@RequestResultBuilder.removeHeaders)
            }
            // Query edits are rebuilt onto originalUrl; when originalUrl is null, setNewUrl is not
            // called.
            if (modifyQueries.isNotEmpty() && originalUrl != null) {
                setNewUrl(NetworkUtils.updateOrRemoveQueryParameters(
                    originalUrl,
                    modifyQueries
                ).toString())
            }
        }
    }
}
