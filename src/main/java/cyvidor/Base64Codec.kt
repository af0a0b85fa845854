/*
 * Implements Codec by delegating to decodeBase64 and encodeBase64 extensions.
 */
package cyvidor

object Base64Codec : Codec {

    override fun String.decode(): ByteArray =
        this.decodeBase64()

    override fun ByteArray.encode(): String =
        this.encodeBase64()
}
