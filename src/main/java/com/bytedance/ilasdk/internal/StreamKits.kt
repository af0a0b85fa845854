package com.bytedance.ilasdk.internal

import java.io.InputStream
import java.io.OutputStream

/**
 * Copies the rest of this stream into out; the caller closes both.
 */
internal fun InputStream.copy(out: OutputStream): Long = copyTo(out)
