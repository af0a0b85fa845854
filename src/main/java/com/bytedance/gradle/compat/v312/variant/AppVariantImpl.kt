package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.api.ApplicationVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsAppVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v312.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class AppVariantImpl(project: Project, origin: Any) : AbsAppVariant<ApplicationVariant>(project, origin) {
    override fun getCheckClazz(): Class<ApplicationVariant> = ApplicationVariant::class.java

    /**
     * Wrapping goes through AGPFactory with this project; this class caches nothing.
     */
    override fun getBuildType(): BuildType {
        return with(AGPFactory) { project.newBuildType(origin.buildType) }
    }

    /**
     * Read on every access. getVariantData and getVariantScope both wrap this same internal
     * variant data.
     */
    private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
        get() = origin.originVariantData


    override fun getVariantData(): BaseVariantData {
        return with(AGPFactory) { project.newBaseVariantData(originVariantData) }
    }

    override fun getVariantScope(): VariantScope {
        return with(AGPFactory) { project.newVariantScope(originVariantData.scope) }
    }

    /**
     * Each call returns a new ArtifactHelperImpl.
     */
    override fun getArtifactHelper(): ArtifactHelper = ArtifactHelperImpl()

}
