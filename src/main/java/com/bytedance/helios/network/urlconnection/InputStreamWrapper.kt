package com.bytedance.helios.network.urlconnection

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Reads through to the wrapped stream and keeps a copy of what was read; at the end of the stream
 * (or when closed) the listener gets the whole body, once.
 */
class InputStreamWrapper(private val inputStream: InputStream, private val listener: OnInputStreamEOF) : InputStream() {
    abstract class OnInputStreamEOF {
        abstract fun onEnd(data: ByteArray)
    }

    private val copy = ByteArrayOutputStream()
    private var ended = false

    override fun read(): Int {
        val b = inputStream.read()
        if (b == -1) end() else copy.write(b)
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val n = inputStream.read(b, off, len)
        if (n == -1) end() else copy.write(b, off, n)
        return n
    }

    override fun available(): Int = inputStream.available()

    override fun close() {
        try {
            inputStream.close()
        } finally {
            end()
        }
    }

    private fun end() {
        if (!ended) {
            ended = true
            listener.onEnd(copy.toByteArray())
        }
    }
}
