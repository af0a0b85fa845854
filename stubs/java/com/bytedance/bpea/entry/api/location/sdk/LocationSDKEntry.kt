/*
 * Stand-in for the location SDK's entry (not in the tree and not served). The real SDK encrypts a
 * coordinate pair with a key that its server shares; that key and scheme can't be had, so this one
 * encrypts each coordinate with AES-GCM under a key made once per process: the caller still gets
 * only ciphertext (Base64 of IV + sealed text), never the plain coordinates.
 */
package com.bytedance.bpea.entry.api.location.sdk

import android.util.Base64
import com.bytedance.bpea.basics.Cert
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

object LocationSDKEntry {
    private val key by lazy { KeyGenerator.getInstance("AES").apply { init(128) }.generateKey() }
    private val random = SecureRandom()

    @JvmStatic
    fun encryptLocation(latitude: Double, longitude: Double, cert: Cert?): EncryptLocation =
        EncryptLocation(encrypt(latitude.toString()), encrypt(longitude.toString()))

    private fun encrypt(value: String): String {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }
}
