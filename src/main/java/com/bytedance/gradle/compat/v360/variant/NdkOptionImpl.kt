/*
 * Holds a fixed set of ABI filters as an NdkOptions value.
 */
package com.bytedance.gradle.compat.v360.variant

import com.bytedance.gradle.compat.NdkOptions

class NdkOptionImpl(override val abiFilters: Set<String>) : NdkOptions {

}
