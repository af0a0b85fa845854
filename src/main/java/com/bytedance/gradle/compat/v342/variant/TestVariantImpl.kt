/*
 * Adapts a test variant, typed only as BaseVariant, to the compat AbsTestVariant API. The build
 * type, variant data and variant scope are wrapped through AGPFactory, with the project, on every
 * read. Both the data and the scope come from the internal BaseVariantData that
 * getOriginVariantData finds for the wrapped variant.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v342.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class TestVariantImpl(project: Project, origin: Any) : AbsTestVariant<BaseVariant>(project, origin) {

    override val checkClazz: Class<BaseVariant> get() {
        return BaseVariant::class.java
    }

    override val buildType: BuildType get() {
        return AGPFactory.newBuildType(
            project,
            origin.buildType
        )
    }

    override val variantData: BaseVariantData get() {
        return AGPFactory.newBaseVariantData(
            project,
            originVariantData
        )
    }

    /**
     * Not cached, so variantData and variantScope each trigger their own extraction.
     */
    private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
        get() = getOriginVariantData(origin)

    /**
     * Wraps the scope that belongs to the extracted data, so it always matches what variantData
     * describes.
     */
    override val variantScope: VariantScope get() {
        return AGPFactory.newVariantScope(
            project,
            originVariantData.scope
        )
    }

    override val artifactHelper: ArtifactHelper get() {
        return ArtifactHelperImpl()
    }

}
