package cyvidor

/** Turns bytes into text and back (Base64Codec). */
interface Codec {
    fun String.decode(): ByteArray

    fun ByteArray.encode(): String
}
