/*
 * Adapts a test variant to the compat test-variant contract, with BaseVariant as the expected type
 * instead of a test-specific interface. Variant data and scope both come from the internal variant
 * data, which originVariantData reads by reflection.
 */
package com.bytedance.gradle.compat.v330.variant

import com.android.build.gradle.api.BaseVariant
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.AbsTestVariant
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v330.artifacts.ArtifactHelperImpl

import org.gradle.api.Project

/**
 * This mirrors LibVariantImpl for TestVariant and UnitTestVariant. The build type, variant data and scope are wrapped
 * again through AGPFactory on every call.
 */
class TestVariantImpl(project: Project, origin: Any) :
    AbsTestVariant<BaseVariant>(project, origin) {
    /**
     * Naming BaseVariant lets one class serve both TestVariant and UnitTestVariant, which share it
     * as a supertype.
     */
    override val checkClazz: Class<BaseVariant> get() {
        return BaseVariant::class.java
    }

    override val buildType: BuildType get() {
        return AGPFactory.newBuildType(project, origin.buildType)
    }

    override val variantData: BaseVariantData get() {
        return AGPFactory.newBaseVariantData(project, originVariantData)
    }

    private val originVariantData
        get() = origin.originVariantData

    override val variantScope: VariantScope get() {
        return AGPFactory.newVariantScope(
            project,
            originVariantData.scope
        )
    }

    /**
     * Built with no arguments on each read, so nothing from this variant is handed to it.
     */
    override val artifactHelper: ArtifactHelper get() {
        return ArtifactHelperImpl()
    }

}
