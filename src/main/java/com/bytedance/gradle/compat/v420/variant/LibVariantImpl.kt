/*
 * Adapts an Android library variant to the shared library-variant base, handing out build type,
 * variant data and scope wrappers made by AGPFactory. These three getters build a fresh wrapper on
 * every read, while artifactHelper is created once per instance.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.api.LibraryVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsLibVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v420.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class LibVariantImpl(project: Project, origin: Any) :
    AbsLibVariant<LibraryVariant>(project, origin) {
    override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()

    override val checkClazz: Class<LibraryVariant> get() = LibraryVariant::class.java

    override val buildType: BuildType
        get() = AGPFactory.newBuildType(project, origin.buildType)

    /**
     * Variant data is fetched by calling getVariantData through reflection, and the scope comes
     * from the component field, also read through reflection.
     */
    override val variantData: BaseVariantData
        get() = AGPFactory.newBaseVariantData(
            project,
            getOriginVariantData(origin)
        )

    override val variantScope: VariantScope
        get() = AGPFactory.newVariantScope(project, getOriginVariant(origin))
}
