/*
 * Adapts an ApplicationVariant to AbsAppVariant and builds each related compat object through
 * AGPFactory. The build type comes from the variant, the variant data from getOriginVariantData,
 * and the variant scope from that data's scope. The getters call the factory on every access and
 * keep no wrapper between reads.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.api.ApplicationVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsAppVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v360.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class AppVariantImpl(project: Project, origin: Any) :
    AbsAppVariant<ApplicationVariant>(project, origin) {
    /**
     * Created once with this wrapper, whereas TestVariantImpl builds a new helper on each read.
     */
    override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()
    override val checkClazz: Class<ApplicationVariant> get() {
        return ApplicationVariant::class.java
    }

    override val buildType: BuildType
        get() = AGPFactory.newBuildType(project, origin.buildType)

    override val variantData: BaseVariantData
        get() {
            // Looks up the underlying variant data again on each call and hands it to the factory.
            return AGPFactory.newBaseVariantData(project, getOriginVariantData(origin))
        }

    /**
     * The scope is taken from the internal variant data, not from the public variant API.
     */
    override val variantScope: VariantScope
        get() = AGPFactory.newVariantScope(project, originVariantData.scope)

    /**
     * Nothing is stored; getOriginVariantData runs again every time this is read.
     */
    private val originVariantData get() = getOriginVariantData(origin)
}
