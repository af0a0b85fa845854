/*
 * Decides whether a content-type string names a readable body type. It parses the string, then
 * looks up the top-level type in READABLE_CONTENT_TYPES. A Boolean entry answers for all subtypes,
 * and a Set entry lists the accepted subtypes.
 */
package com.bytedance.helios.network.util

import com.bytedance.helios.network.api.constant.Constant

object HttpUtils {
    fun parseMediaType(mediaType: String?): com.bytedance.helios.network.urlconnection.MediaType? {
        if (mediaType.isNullOrEmpty()) {
            return null
        }
        return com.bytedance.helios.network.urlconnection.MediaType.parse(mediaType)
    }

    fun matchContentType(mediaType: String?): Boolean {
        with(parseMediaType(mediaType)) {
            if (this == null) {
                return false
            }
            val value = Constant.READABLE_CONTENT_TYPES.get(this.type())
            if (value != null) {
                if (value is Boolean) {
                    return value
                }
                if (value is Set<*>) {
                    return value.contains(this.subtype())
                }
            }
        }
        // Unparseable input, an unknown type, or an entry of any other kind all yield false.
        return false
    }
}
