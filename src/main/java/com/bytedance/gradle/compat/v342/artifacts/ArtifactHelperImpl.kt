/*
 * Answers the compat layer's artifact queries for one variant by reading build outputs from the
 * wrapped Android Gradle plugin variant scope. Most queries pick an InternalArtifactType, or
 * AnchorOutputType for all classes, and hand it to getFinalArtifactFiles, which unwraps the
 * VariantScopeImpl and returns the files of that type's final artifact. Manifests and assets
 * choose their type by whether the variant is an application or a library, and the application ids
 * come from the variant configuration. Every path that unwraps the scope expects a
 * VariantScopeImpl and fails with a ClassCastException for any other VariantScope.
 */
package com.bytedance.gradle.compat.v342.artifacts

import com.android.build.api.artifact.ArtifactType
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.core.GradleVariantConfiguration
import com.android.build.gradle.internal.scope.AnchorOutputType
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.android.build.gradle.internal.scope.getOutputDir
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v342.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Project

class ArtifactHelperImpl : ArtifactHelper {
    /**
     * The four collection overrides and testArtifact only defer to the ArtifactHelper defaults.
     */
    override fun aarArtifactCollection(scope: VariantScope): Collection<File> {
        return super.aarArtifactCollection(scope)
    }

    override fun classesArtifactCollection(scope: VariantScope): Collection<File> {
        return super.classesArtifactCollection(scope)
    }

    override fun jarArtifactCollection(scope: VariantScope): Collection<File> {
        return super.jarArtifactCollection(scope)
    }

    override fun processedJarArtifactCollection(scope: VariantScope): Collection<File> {
        return super.processedJarArtifactCollection(scope)
    }

    override fun testArtifact(
        tag: String,
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ) {
        super.testArtifact(tag, project, variant, scope)
    }

    /**
     * Reaches the plugin's own scope through origin and returns the current file set of the final
     * artifact registered for type; scope must be a VariantScopeImpl or the cast throws.
     */
    private fun getFinalArtifactFiles(scope: VariantScope, type: ArtifactType): Collection<File> {
        val vs = (scope as VariantScopeImpl).origin
        return vs.artifacts.getFinalArtifactFiles(type).files
    }

    override fun mergedManifests(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // Applications read MERGED_MANIFESTS and libraries LIBRARY_MANIFEST; any other variant
        // kind throws IllegalStateException from error.
        val type = if (variant.isApplication(scope)) {
            InternalArtifactType.MERGED_MANIFESTS
        } else if (variant.isLibrary(scope)) {
            InternalArtifactType.LIBRARY_MANIFEST
        } else {
            error("error type")
        }
        // The path is built rather than taken from the artifacts holder: the type's output
        // directory under project.buildDir joined with the variant name, so a variant named debug
        // yields that directory's debug child, whether or not it exists yet.
        return listOf(
            File(
                type.getOutputDir(
                    project.buildDir
                ), variant.name
            )
        )
    }

    override fun jniNativeLibs(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope,
        type: JniNativeArtifact
    ): Collection<File>? {
        // Returns null rather than throwing when the requested kind has no mapping, so callers
        // must handle a null collection.
        return this.mapJniNativeArtifact(type)?.let { getFinalArtifactFiles(scope, it) }
    }

    /**
     * Translates the compat enum one-to-one for LIBRARY_JNI, MERGED_JNI_LIBS and NDK_LIBS; any
     * other value maps to null.
     */
    private fun mapJniNativeArtifact(type: JniNativeArtifact): InternalArtifactType? {
        return when (type) {
            JniNativeArtifact.LIBRARY_JNI -> InternalArtifactType.LIBRARY_JNI
            JniNativeArtifact.MERGED_JNI_LIBS -> InternalArtifactType.MERGED_JNI_LIBS
            JniNativeArtifact.NDK_LIBS -> InternalArtifactType.NDK_LIBS
            else -> null
        }
    }

    override fun mergedRes(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.MERGED_RES)
    }

    override fun apkMapping(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.APK_MAPPING)
    }

    override fun mergedAssets(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // Same application or library split as mergedManifests, but here the files come from the
        // artifacts holder: MERGED_ASSETS for applications, LIBRARY_ASSETS for libraries, and an
        // IllegalStateException otherwise.
        val type = if (variant.isApplication(scope)) {
            InternalArtifactType.MERGED_ASSETS
        } else if (variant.isLibrary(scope)) {
            InternalArtifactType.LIBRARY_ASSETS
        } else {
            error("error type")
        }
        return getFinalArtifactFiles(scope, type)
    }

    override fun processedRes(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.PROCESSED_RES)
    }

    override fun symbolList(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.SYMBOL_LIST)
    }

    override fun symbolListWithPackageName(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.SYMBOL_LIST_WITH_PACKAGE_NAME)
    }

    override fun dataBindingDependencyArtifacts(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.DATA_BINDING_DEPENDENCY_ARTIFACTS)
    }

    override fun allClasses(
        project: Project,
        variant: BaseVariant, scope: VariantScope
    ): Collection<File> {
        // ALL_CLASSES is an anchor output type rather than an internal one; getFinalArtifactFiles
        // accepts either through the ArtifactType interface.
        return getFinalArtifactFiles(scope, AnchorOutputType.ALL_CLASSES)
    }

    override fun javacClasses(
        project: Project,
        variant: BaseVariant, scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.JAVAC)
    }

    override fun aar(
        project: Project,
        variant: BaseVariant, scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.AAR)
    }

    override fun apk(
        project: Project,
        variant: BaseVariant, scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.APK)
    }

    /**
     * Reads the variant configuration through origin.variantData; both application id lookups
     * share it and so share its VariantScopeImpl cast.
     */
    private fun getVariantConfiguration(scope: VariantScope): GradleVariantConfiguration {
        return (scope as VariantScopeImpl).origin.variantData.variantConfiguration
    }

    override fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String {
        // Reads originalApplicationId, a separate property from the applicationId that the next
        // method returns.
        return getVariantConfiguration(scope).originalApplicationId
    }

    override fun applicationId(variant: BaseVariant, scope: VariantScope): String {
        return getVariantConfiguration(scope).applicationId
    }

    override fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }

    override fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }
}
