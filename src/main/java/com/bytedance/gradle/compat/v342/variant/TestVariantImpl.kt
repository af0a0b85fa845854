package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.api.TestVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v342.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class TestVariantImpl(project: Project, origin: Any) : AbsTestVariant<TestVariant>(project, origin) {

    override fun getCheckClazz(): Class<TestVariant> {
        return TestVariant::class.java
    }

    /**
     * The build type is wrapped through AGPFactory with this wrapper's project.
     */
    override fun getBuildType(): BuildType {
        return AGPFactory.newBuildType(
            project,
            origin.buildType
        )
    }

    override fun getVariantData(): BaseVariantData {
        return AGPFactory.newBaseVariantData(
            project,
            originVariantData
        )
    }

    /**
     * This is recomputed from origin on every access, so getVariantData and getVariantScope each
     * fetch it anew.
     */
    private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
        get() = getOriginVariantData(origin)

    override fun getVariantScope(): VariantScope {
        return AGPFactory.newVariantScope(
            project,
            originVariantData.scope
        )
    }

    /**
     * Each call returns a new helper.
     */
    override fun getArtifactHelper(): ArtifactHelper {
        return ArtifactHelperImpl()
    }

}
