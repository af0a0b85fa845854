package com.bytedance.helios.network.urlconnection

import java.util.Locale

/**
 * A content type ("type/subtype; params") split into its lower-case type and subtype.
 */
class MediaType private constructor(private val type: String, private val subtype: String) {
    fun type(): String = type

    fun subtype(): String = subtype

    override fun toString(): String = "$type/$subtype"

    companion object {
        /**
         * Null when the text has no "type/subtype".
         */
        @JvmStatic
        fun parse(mediaType: String): MediaType? {
            val essence = mediaType.substringBefore(';').trim()
            val slash = essence.indexOf('/')
            if (slash <= 0 || slash == essence.length - 1) return null
            return MediaType(
                essence.substring(0, slash).trim().lowercase(Locale.US),
                essence.substring(slash + 1).trim().lowercase(Locale.US)
            )
        }
    }
}
