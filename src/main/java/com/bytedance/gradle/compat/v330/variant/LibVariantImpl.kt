/*
 * Adapts an Android library variant to the compat library-variant contract. Build type, variant
 * data and variant scope are rebuilt through AGPFactory on every read and nothing is cached. Both
 * data and scope start from the internal variant data, which is obtained by reflection.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.api.LibraryVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsLibVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v330.artifacts.ArtifactHelperImpl

import org.gradle.api.Project

class LibVariantImpl(project: Project, origin: Any) :
    AbsLibVariant<LibraryVariant>(project, origin) {
    override val checkClazz: Class<LibraryVariant> get() {
        return LibraryVariant::class.java
    }

    override val buildType: BuildType get() {
        return AGPFactory.newBuildType(project, origin.buildType)
    }

    override val variantData: BaseVariantData get() {
        return AGPFactory.newBaseVariantData(project, originVariantData)
    }

    /**
     * Each read repeats the reflective getVariantData call, so one read of variantData or
     * variantScope costs one such call.
     */
    private val originVariantData
        get() = origin.originVariantData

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
