/*
 * Gson-mapped host and path pair of one escape-traffic entry; each is null when absent.
 */
package com.bytedance.privacy.dispatch.api.settings

import com.google.gson.annotations.SerializedName

data class EscapeTrafficItem(
    @SerializedName("host") val host: String? = null,
    @SerializedName("path") val path: String? = null
) {
    override fun toString(): String {
        return "EscapeTrafficItem(host=$host, path=$path)"
    }
}
