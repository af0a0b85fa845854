/*
 * Adapts a test variant, typed only as BaseVariant, to the shared test-variant base. Build type,
 * variant data and scope are rebuilt through AGPFactory on every read. artifactHelper is a single
 * instance per object.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v420.artifacts.ArtifactHelperImpl
import org.gradle.api.Project

class TestVariantImpl(project: Project, origin: Any) :
    AbsTestVariant<BaseVariant>(project, origin) {

    override val checkClazz: Class<BaseVariant> get() = BaseVariant::class.java

    override val buildType: BuildType
        get() = AGPFactory.newBuildType(project, origin.buildType)

    override val variantData: BaseVariantData
        get() = AGPFactory.newBaseVariantData(
            project,
            getOriginVariantData(origin)
        )

    /**
     * The scope is built from the component field, read through reflection, so it wraps whatever
     * ComponentImpl the test variant holds.
     */
    override val variantScope: VariantScope
        get() = AGPFactory.newVariantScope(project, getOriginVariant(origin))

    override val artifactHelper: ArtifactHelper = ArtifactHelperImpl()
}
