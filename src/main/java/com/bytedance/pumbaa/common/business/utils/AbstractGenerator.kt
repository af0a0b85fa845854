package com.bytedance.pumbaa.common.business.utils

import java.security.MessageDigest

/**
 * Turns a name into a short stable digest (the first 8 bytes of its SHA-256, as a signed
 * decimal), so names can be compared without keeping them in plain text.
 */
object AbstractGenerator {
    @JvmStatic
    fun generate(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        var n = 0L
        for (i in 0 until 8) {
            n = (n shl 8) or (digest[i].toLong() and 0xff)
        }
        return n.toString()
    }
}
