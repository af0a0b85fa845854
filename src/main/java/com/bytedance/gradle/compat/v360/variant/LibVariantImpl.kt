/*
 * Adapts a LibraryVariant to AbsLibVariant and builds each related compat object through
 * AGPFactory. The build type comes from the variant, the variant data from getOriginVariantData,
 * and the variant scope from that data's scope. The factory is called on each access, and the only
 * stored member is the artifact helper.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.api.LibraryVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsLibVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v360.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class LibVariantImpl(project: Project, origin: Any) :
    AbsLibVariant<LibraryVariant>(project, origin) {
    /**
     * Created once per wrapper, as in AppVariantImpl.
     */
    override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()
    override val checkClazz: Class<LibraryVariant> get() {
        return LibraryVariant::class.java
    }

    override val buildType: BuildType
        get() = AGPFactory.newBuildType(project, origin.buildType)

    override val variantData: BaseVariantData
        get() {
            // Uses the originVariantData property, which still runs getOriginVariantData again on
            // every read.
            return AGPFactory.newBaseVariantData(project, originVariantData)
        }
    override val variantScope: VariantScope
        get() = AGPFactory.newVariantScope(project, originVariantData.scope)
    /**
     * A computed property with no backing field, so the lookup is repeated for each use.
     */
    private val originVariantData get() = getOriginVariantData(origin)
}
