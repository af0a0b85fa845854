package com.ss.android.ugc.bytex.transformer.utils

import kotlin.math.min

// Returns up to `limit` frames of the current stack, leaving out frames that contain any of `skips`.
fun getStack(limit: Int, vararg skips: String): String {
    val stack = Exception().stackTrace.map { it.toString() }.filter { stack ->
        skips.none { stack.contains(it) }
    }.toList()

    // min caps the end at the frame count, though a negative limit still throws.
    return stack.subList(0, min(limit, stack.size)).joinToString("\n")
}
