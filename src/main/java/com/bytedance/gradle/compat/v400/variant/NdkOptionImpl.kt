/*
 * Holds a fixed set of ABI filters for the compat NdkOptions interface.
 */
package com.bytedance.gradle.compat.v400.variant

import com.bytedance.gradle.compat.NdkOptions

class NdkOptionImpl(override val abiFilters: Set<String>) : NdkOptions
