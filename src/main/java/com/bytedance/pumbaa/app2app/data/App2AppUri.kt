/*
 * Holds the scheme, host, path and query pairs of a URI, with fixed JSON names for Gson.
 */
package com.bytedance.pumbaa.app2app.data

import com.google.gson.annotations.SerializedName

data class App2AppUri(
    @SerializedName("scheme")
    val scheme: String?,
    @SerializedName("host")
    val host: String?,
    @SerializedName("path")
    val path: String?,
    @SerializedName("query")
    val query: List<KV>?
)
