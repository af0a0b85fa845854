/*
 * Adapts the plugin's ApplicationVariant to AbsAppVariant. The build type, variant data and
 * variant scope are not stored. Each access builds a fresh wrapper through AGPFactory. Variant
 * data and scope both start from the internal BaseVariantData that getOriginVariantData extracts
 * from the wrapped variant.
 */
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
    override val checkClazz: Class<ApplicationVariant> get() = ApplicationVariant::class.java

    override val buildType: BuildType get() {
        return AGPFactory.newBuildType(project, origin.buildType)
    }

    /**
     * Recomputed on every read, so variantData and variantScope each repeat the lookup.
     */
    private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
        get() = getOriginVariantData(origin)


    override val variantData: BaseVariantData get() {
        return AGPFactory.newBaseVariantData(project, originVariantData)
    }

    override val variantScope: VariantScope get() {
        return AGPFactory.newVariantScope(project, originVariantData.scope)
    }

    /**
     * A new ArtifactHelperImpl is created on each access.
     */
    override val artifactHelper: ArtifactHelper get() = ArtifactHelperImpl()

}
