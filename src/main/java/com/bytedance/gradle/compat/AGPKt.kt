/*
 * Each property reads the engine's compat object lazily, once, on first access.
 */
@file:JvmName("AGPKt")

package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.advance.AdvanceAgpCompat

val agpInternalImpl: AdvanceAgpCompat by lazy {
    IAgpEngine.instance.agp as AdvanceAgpCompat
}

val agpImpl: AgpCompat by lazy {
    IAgpEngine.instance.agp
}
