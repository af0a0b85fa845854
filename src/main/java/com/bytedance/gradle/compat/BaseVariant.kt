/*
 * Describes one build variant by its names, build type and application IDs, and combines the
 * variant's artifact and task views from the extended interfaces; variantData leads on to the
 * GlobalScope, and variantScope is exposed next to it.
 */
package com.bytedance.gradle.compat

interface BaseVariant : BaseVariantArtifacts, BaseVariantArtifactsCollection, VariantArtifacts, CompatObj {
    val name: String
    val description: String
    val dirName: String

    val baseName: String
    val flavorName: String
    val buildType: BuildType

    /**
     * applicationId may change
     */
    val applicationId: String

    /**
     * the original applicationId never change
     */
    val originalApplicationId: String

    // to agp
    val variantData: BaseVariantData
    val variantScope: VariantScope
}
