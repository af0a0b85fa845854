/*
 * Wraps a plugin test variant for the compat layer. The build type, the variant data and the scope
 * are read from the wrapped BaseVariant and turned into compat objects by AGPFactory. The variant
 * data is fetched by reflection, and variantScope goes through that same fetch to reach its scope.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v312.artifacts.ArtifactHelperImpl

import org.gradle.api.Project

/**
 * Same shape as LibVariantImpl, but origin is a TestVariant or a UnitTestVariant.
 */
class TestVariantImpl(
    project: Project,
    origin: Any
) : AbsTestVariant<BaseVariant>(project, origin) {

    /**
     * Must match the type argument, because origin is read as a BaseVariant below.
     */
    override val checkClazz: Class<BaseVariant> get() {
        return BaseVariant::class.java
    }

    override val buildType: BuildType get() {
        return AGPFactory.newBuildType(project, origin.buildType)
    }

    override val variantData: BaseVariantData
        get() {
            // Each read repeats the reflective call, because the getter below caches nothing.
            val variantData = originVariantData
            return AGPFactory.newBaseVariantData(project, variantData)
        }

    private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
        get() {
            return getOriginVariantData(origin)
        }

    override val variantScope: VariantScope get() {
        // The scope comes from the internal variant data, not from the public variant object.
        val scope = originVariantData.scope
        return AGPFactory.newVariantScope(project, scope)
    }

    override val artifactHelper: ArtifactHelper get() {
        return ArtifactHelperImpl()
    }

}
