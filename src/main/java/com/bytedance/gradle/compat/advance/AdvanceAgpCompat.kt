/*
 * Hands out the variant compat, a per-project TaskFactory and the transform API provider.
 */
package com.bytedance.gradle.compat.advance

import org.gradle.api.Project

interface AdvanceAgpCompat {

    fun variantCompat(): VariantCompatInternal

    fun taskFactory(project: Project): TaskFactory

    fun transformApiProvider():TransformApiProvider
}
