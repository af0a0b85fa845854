/*
 * Holds a fixed set of ABI filters as a compat NdkOptions value.
 */
package com.bytedance.gradle.compat.v353.variant

import com.bytedance.gradle.compat.NdkOptions

class NdkOptionImpl(override val abiFilters: Set<String>) : NdkOptions
