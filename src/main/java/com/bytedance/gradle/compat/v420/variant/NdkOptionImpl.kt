/*
 * Holds a fixed set of ABI filter names as NDK options.
 */
package com.bytedance.gradle.compat.v420.variant

import com.bytedance.gradle.compat.NdkOptions

class NdkOptionImpl(override val abiFilters: Set<String>) : NdkOptions {

}
