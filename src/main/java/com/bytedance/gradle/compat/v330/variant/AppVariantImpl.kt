/*
 * Wraps ApplicationVariant and builds shared build-type, variant-data and variant-scope wrappers
 * through AGPFactory. Variant data and scope both come from the internal variant data reached
 * through originVariantData. Every getter builds a new wrapper on each access, so two reads never
 * return the same object.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.api.ApplicationVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsAppVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v330.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class AppVariantImpl(project: Project, origin: Any) : AbsAppVariant<ApplicationVariant>(project, origin) {
    override val checkClazz: Class<ApplicationVariant>
        get() = ApplicationVariant::class.java

    private val originVariantData: com.android.build.gradle.internal.variant.BaseVariantData
        get() = origin.originVariantData
    override val buildType: BuildType
        get() = AGPFactory.newBuildType(project, origin.buildType)

    override val variantData: BaseVariantData
        get() = AGPFactory.newBaseVariantData(project, originVariantData)
    override val variantScope: VariantScope
        get() = AGPFactory.newVariantScope(project, originVariantData.scope)

    /**
     * A fresh ArtifactHelperImpl is created on every access.
     */
    override val artifactHelper: ArtifactHelper
        get() = ArtifactHelperImpl()
}
