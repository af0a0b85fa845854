/*
 * Finds the engine with ServiceLoader and keeps the first one found. If none is registered, it
 * throws IllegalStateException the first time instance is read.
 */
package com.bytedance.gradle.compat

import java.util.ServiceLoader

interface IAgpEngine {
    val agp: AgpCompat
    companion object {
        internal val instance by lazy(LazyThreadSafetyMode.NONE) {
            ServiceLoader.load(IAgpEngine::class.java, IAgpEngine::class.java.classLoader).toList()
                .ifEmpty { throw IllegalStateException() }.first()
        }
    }
}
