/*
 * Holds a fixed set of ABI filters as an NdkOptions value.
 */
package com.bytedance.gradle.compat.v410.variant

import com.bytedance.gradle.compat.NdkOptions

class NdkOptionImpl constructor(override val abiFilters: Set<String>) : NdkOptions {


}
