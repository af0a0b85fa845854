package cyvidor

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

const val ALGORITHM = "SHA-256"

// %02x = lowercase, zero-padded hex
const val HEX_FORMAT = "%02x"

// 16 KB read buffer for streaming file hashes
const val BUFFER_SIZE = 16_384

/**
 * Compute a SHA-256 hash for these bytes and return it as a
 * lowercase hexadecimal [String].
 *
 * This always runs a real SHA-256 computation ([MessageDigest] internally).
 */
fun ByteArray.sha256Hex(): String {
    val digest = sha256Digest(this)
    // Each byte becomes two hex digits, so the result is always 64 characters.
    return digest.toHex()
}

/**
 * Compute a SHA-256 hash for these bytes and return the raw digest
 * bytes as a [ByteArray] (32 bytes).
 *
 * This always runs a real SHA-256 computation ([MessageDigest] internally).
 */
fun ByteArray.sha256Bytes(): ByteArray = sha256Digest(this)

/**
 * Compute a SHA-256 hash for the given [bytes] and return it as a
 * lowercase hexadecimal [String].
 *
 * Same result as [sha256Hex].
 */
private fun sha256HexFromBytes(bytes: ByteArray): String = bytes.sha256Hex()

/**
 * Compute a SHA-256 hash for the given [input] and return it as a
 * lowercase hexadecimal [String].
 *
 * The [input] is encoded as UTF-8 before hashing.
 */
private fun sha256HexOfString(input: String): String {
    val digest = MessageDigest.getInstance(ALGORITHM)
    val result = digest.digest(input.toByteArray(Charsets.UTF_8))
    // Formatting a signed Byte still gives two digits: a byte of -1 formats as "ff".
    return result.joinToString("") { HEX_FORMAT.format(it) }
}

/**
 * Compute a SHA-256 hash for the file at [path] and return it as a
 * lowercase hexadecimal [String].
 *
 * Reads the file in 16 KB chunks via [Files.newInputStream] so it never loads
 * the whole file into memory. Throws [java.io.IOException] if the file does
 * not exist or cannot be read.
 */
@Throws(NoSuchAlgorithmException::class, IOException::class)
private fun sha256HexOfPath(path: Path): String {
    val digest = MessageDigest.getInstance(ALGORITHM)

    // Stream the file in chunks — avoids loading large files into memory
    Files.newInputStream(path).use { stream ->
        val buf = ByteArray(BUFFER_SIZE)
        while (true) {
            val n = stream.read(buf)
            // read returns at least one byte or -1 at end of stream, since the buffer is never
            // empty.
            if (n <= 0) break
            digest.update(buf, 0, n)
        }
    }

    // An empty file skips the loop and yields the hash of zero bytes.
    return digest.digest().joinToString("") { HEX_FORMAT.format(it) }
}

/**
 * Compute a SHA-256 hash for the file at this path and return it as a
 * lowercase hexadecimal [String], reading it in chunks so it never
 * loads the whole file into memory.
 *
 * Throws [java.io.IOException] if the file does not exist or cannot be read.
 */
fun Path.sha256HexOfPathSafe(): String = sha256HexOfPath(this)

/**
 * Compute a SHA-256 hash for this file and return it as a
 * lowercase hexadecimal [String], using a FileInputStream so it never
 * loads the whole file into memory.
 */
fun File.sha256HexOfFileSafe(): String = sha256HexOfFile(this)

/**
 * Compute a SHA-256 hash for this string, encoded as UTF-8, and return it as a
 * lowercase hexadecimal [String].
 */
fun String.sha256HexOfStringChecked(): String =
    sha256HexOfString(this)

/**
 * Core digest helper — creates a [MessageDigest], updates it with [bytes],
 * and returns the raw digest bytes.
 */
private fun sha256Digest(bytes: ByteArray): ByteArray =
    MessageDigest.getInstance(ALGORITHM).apply { update(bytes) }.digest()

/**
 * Same streaming loop as sha256HexOfPath but opened through FileInputStream; a missing file throws
 * FileNotFoundException, an IOException.
 */
@Throws(NoSuchAlgorithmException::class, IOException::class)
private fun sha256HexOfFile(file: File): String {
    val digest = MessageDigest.getInstance(ALGORITHM)
    FileInputStream(file).use { stream ->
        val buf = ByteArray(BUFFER_SIZE)
        while (true) {
            val n = stream.read(buf)
            if (n <= 0) break
            digest.update(buf, 0, n)
        }
    }
    return digest.digest().toHex()
}

private fun ByteArray.toHex(): String =
    joinToString("") { HEX_FORMAT.format(it) }
