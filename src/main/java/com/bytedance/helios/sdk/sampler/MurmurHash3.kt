/*
 * Hashes a byte array to one 64-bit value and keeps no state, so calls may run on any thread.
 * Whole 16-byte blocks feed two lanes, h1 and h2. The 0 to 15 leftover bytes are folded in as
 * partial lanes, then the length and fmix spread the bits before the lanes are summed.
 */
package com.bytedance.helios.sdk.sampler

/**
 * MurmurHash3 x64 128-bit (seed 0), first 64 bits: a fast, well-spread hash for de-duplicating
 * keys.
 */
object MurmurHash3 {
    private const val C1 = -0x783c846eeebdac2bL
    private const val C2 = 0x4cf5ad432745937fL

    @JvmStatic
    fun hash64(data: ByteArray): Long {
        var h1 = 0L
        var h2 = 0L
        val length = data.size
        val nblocks = length / 16
        for (i in 0 until nblocks) {
            var k1 = getLong(data, i * 16)
            var k2 = getLong(data, i * 16 + 8)
            k1 *= C1; k1 = java.lang.Long.rotateLeft(k1, 31); k1 *= C2; h1 = h1 xor k1
            h1 = java.lang.Long.rotateLeft(h1, 27); h1 += h2; h1 = h1 * 5 + 0x52dce729
            k2 *= C2; k2 = java.lang.Long.rotateLeft(k2, 33); k2 *= C1; h2 = h2 xor k2
            h2 = java.lang.Long.rotateLeft(h2, 31); h2 += h1; h2 = h2 * 5 + 0x38495ab5
        }
        var k1 = 0L
        var k2 = 0L
        val tail = nblocks * 16
        // For a 21-byte array nblocks is 1, tail is 16 and rem is 5, so only k1 takes bytes 16 to
        // 20.
        val rem = length and 15
        for (i in rem - 1 downTo 8) {
            // Masking with 0xff stops a negative byte from sign-extending: byte -1 adds 255, not
            // all ones.
            k2 = k2 xor ((data[tail + i].toLong() and 0xff) shl ((i - 8) * 8))
        }
        if (rem > 8) {
            k2 *= C2; k2 = java.lang.Long.rotateLeft(k2, 33); k2 *= C1; h2 = h2 xor k2
        }
        for (i in minOf(rem, 8) - 1 downTo 0) {
            k1 = k1 xor ((data[tail + i].toLong() and 0xff) shl (i * 8))
        }
        if (rem > 0) {
            k1 *= C1; k1 = java.lang.Long.rotateLeft(k1, 31); k1 *= C2; h1 = h1 xor k1
        }
        // Without this step, an empty array and a single zero byte would both reach here with both
        // lanes still 0.
        h1 = h1 xor length.toLong(); h2 = h2 xor length.toLong()
        h1 += h2; h2 += h1
        h1 = fmix(h1); h2 = fmix(h2)
        h1 += h2
        return h1
    }

    private fun getLong(b: ByteArray, i: Int): Long {
        var r = 0L
        for (j in 7 downTo 0) {
            // Reads eight bytes little-endian, so byte i+7 ends up highest.
            r = (r shl 8) or (b[i + j].toLong() and 0xff)
        }
        return r
    }

    private fun fmix(k: Long): Long {
        var x = k
        x = x xor (x ushr 33)
        x *= -0xae502812aa7333L
        x = x xor (x ushr 33)
        x *= -0x3b314601e57a13adL
        x = x xor (x ushr 33)
        return x
    }
}
