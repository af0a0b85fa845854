package com.bytedance.gradle.compat.internal

import com.bytedance.gradle.compat.advance.AdvanceAgpCompat

/**
 * What an AGP line's implementation offers beyond AgpCompat: the advance API (task factory,
 * transform API provider, variant task support).
 */
interface AdvanceAgpCompatInternal : AdvanceAgpCompat
