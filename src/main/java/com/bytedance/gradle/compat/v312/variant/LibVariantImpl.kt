/*
 * Adapts a plugin LibraryVariant to the compat AbsLibVariant, reading the build type, the variant
 * data and the scope from the wrapped variant and wrapping each one through AGPFactory. No
 * property is cached, so every read builds a new wrapper.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.api.LibraryVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsLibVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v312.artifacts.ArtifactHelperImpl

import org.gradle.api.Project

class LibVariantImpl(
    project: Project,
    origin: Any
) : AbsLibVariant<LibraryVariant>(project, origin) {

    override val checkClazz: Class<LibraryVariant> get() {
        return LibraryVariant::class.java
    }

    override val buildType: BuildType get() {
        return AGPFactory.newBuildType(project, origin.buildType)
    }

    override val variantData: BaseVariantData
        get() {
            // Fetched by reflection through getOriginVariantData, and variantScope below takes its
            // scope from this same object.
            val variantData = originVariantData
            return AGPFactory.newBaseVariantData(project, variantData)
        }

    private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
        get() {
            return getOriginVariantData(origin)
        }

    override val variantScope: VariantScope get() {
        val scope = originVariantData.scope
        return AGPFactory.newVariantScope(project, scope)
    }

    override val artifactHelper: ArtifactHelper get() {
        // Built with no arguments, so it gets nothing from this variant.
        return ArtifactHelperImpl()
    }

}
