/*
 * Resolves the extension implementation from agpImpl on first access and caches it.
 */
package com.bytedance.gradle.compat.extension

import com.bytedance.gradle.compat.agpImpl

val AGPExtImpl by lazy {
    agpImpl.getCompatExtension()
}
