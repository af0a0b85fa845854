/*
 * Wraps an AGP ApplicationVariant and hands out compat wrappers for its build type, variant data
 * and variant scope, each built through AGPFactory from the project and the wrapped objects.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.api.ApplicationVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsAppVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v420.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class AppVariantImpl(project: Project, origin: Any) : AbsAppVariant<ApplicationVariant>(project, origin) {

    /**
     * A getter, so every access builds a fresh wrapper; variantData and variantScope behave the
     * same way.
     */
    override val buildType: BuildType get() {
        return AGPFactory.newBuildType(project, origin.buildType)
    }

    override val checkClazz: Class<ApplicationVariant> get() {
        return ApplicationVariant::class.java
    }

    override val variantData: BaseVariantData get() {
        return AGPFactory.newBaseVariantData(project, originVariantData)
    }

    private val originVariantData
        get() = getOriginVariantData(origin)

    /**
     * Unlike the getters, created once per variant instance.
     */
    override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()

    override val variantScope: VariantScope get() {
        return AGPFactory.newVariantScope(project, getOriginVariant(origin))
    }
}
