/*
 * Generates a random 128-bit AES key and an 8-byte IV, renders each as lowercase hex, and returns
 * them as a pair only when their lengths pass the check, otherwise null.
 */
package com.bytedance.applog.priority.original

import java.security.SecureRandom
import javax.crypto.KeyGenerator

fun genRandomKeyAndIv(): Pair<String, String>? {
    return try {
        val keyGen = KeyGenerator.getInstance("AES")
        val secureRandom = SecureRandom()
        keyGen.init(128, secureRandom)

        val secretKey = keyGen.generateKey()
        val keyStr = secretKey.encoded.byte2String()

        // Eight bytes give 16 hex characters, the length isValidKeyIv requires.
        val ivBytes = ByteArray(8)
        secureRandom.nextBytes(ivBytes)
        val ivStr = ivBytes.byte2String()

        if (isValidKeyIv(keyStr, ivStr)) keyStr to ivStr else null
    } catch (t: Throwable) {
        null
    }
}

fun ByteArray?.byte2String(): String {
    val sb = StringBuilder()
    this?.forEach {
        val hex = Integer.toHexString(it.toInt() and 0xFF)
        // Pads bytes below 0x10, so 0x0a becomes "0a" and every byte yields two characters.
        if (hex.length == 1) sb.append('0')
        sb.append(hex)
    }
    return sb.toString()
}

fun isValidKeyIv(keyStr: String?, ivStr: String?): Boolean {
    return keyStr != null && ivStr != null && keyStr.length == 32 && ivStr.length == 16
}
