/*
 * Adapts a test variant to AbsTestVariant and builds each related compat object through
 * AGPFactory. The build type comes from the variant, the variant data from getOriginVariantData,
 * and the variant scope from that data's scope. Only the general BaseVariant type is required of
 * the wrapped object.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v360.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class TestVariantImpl(project: Project, origin: Any) :
    AbsTestVariant<BaseVariant>(project, origin) {
    /**
     * Expects only the general BaseVariant type, not a narrower test variant interface.
     */
    override val checkClazz: Class<BaseVariant> get() {
        return BaseVariant::class.java
    }

    override val buildType: BuildType
        get() = AGPFactory.newBuildType(project, origin.buildType)

    override val variantData: BaseVariantData
        get() {
            // Looks up the variant data again on each call through originVariantData.
            return AGPFactory.newBaseVariantData(project, originVariantData)
        }

    override val variantScope: VariantScope
        get() = AGPFactory.newVariantScope(project, originVariantData.scope)

    /**
     * Computed property with no backing field; the lookup repeats on each read.
     */
    private val originVariantData get() = getOriginVariantData(origin)

    /**
     * Builds a new helper on every read, whereas the app and library wrappers keep one instance.
     */
    override val artifactHelper: ArtifactHelper
        get() = ArtifactHelperImpl()
}
