package com.bytedance.gradle.compat

/**
 * A compat wrapper that can hand back the AGP object it wraps; the cast to T is the caller's.
 */
interface CompatObj {
    fun <T> raw(): T
}
