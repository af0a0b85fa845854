/*
 * Holds a fixed set of ABI filters as NdkOptions.
 */
package com.bytedance.gradle.compat.v342.variant

import com.bytedance.gradle.compat.NdkOptions

class NdkOptionImpl(override val abiFilters: Set<String>) : NdkOptions
