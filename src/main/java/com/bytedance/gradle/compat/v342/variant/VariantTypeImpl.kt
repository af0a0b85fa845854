/*
 * Exposes an AGP VariantType through the compat AbsVariantType API. Each property and check is
 * forwarded straight to the wrapped origin with no conversion or caching, so results always follow
 * AGP's own values.
 */
package com.bytedance.gradle.compat.v342.variant

import com.bytedance.gradle.compat.base.AbsVariantType
import org.gradle.api.Project

/**
 * Compat view of AGP's VariantType; every member reads the wrapped AGP value.
 */
class VariantTypeImpl(project: Project, data: Any) : AbsVariantType<com.android.builder.core.VariantType>(project, data) {
    /**
     * Returns the same class as the type argument given to AbsVariantType, which keeps the two in
     * step.
     */
    override val checkClazz: Class<com.android.builder.core.VariantType>
        get() = com.android.builder.core.VariantType::class.java

    override val suffix: String
        get() = origin.suffix

    override val prefix: String
        get() = origin.prefix

    override val name: String
        get() = origin.name

    override val artifactName: String
        get() = origin.artifactName

    /**
     * A raw Int from AGP, not mapped to any compat constant.
     */
    override val artifactType: Int
        get() = origin.artifactType

    override fun isAar(): Boolean = origin.isAar

    override fun isApk(): Boolean = origin.isApk

    override fun isBaseModule(): Boolean = origin.isBaseModule

    override fun isDynamicFeature(): Boolean = origin.isDynamicFeature

    override fun isForTesting(): Boolean = origin.isForTesting

    override fun isTestComponent(): Boolean = origin.isTestComponent
}
