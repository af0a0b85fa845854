/*
 * Answers artifact-location queries for one variant by turning the compat VariantScope into the
 * Android Gradle plugin's internal VariantScope and asking its artifact store for the final files
 * of an internal artifact type. Most queries pass a fixed type to getFinalArtifactFiles.
 * mergedManifests and mergedAssets pick the type from whether the variant is an application or a
 * library. mergedManifests also builds its directory path itself instead of querying the store.
 * The application-id lookups read the variant configuration from the same unwrapped scope, so
 * every scope handed in must be a VariantScopeImpl or the cast throws ClassCastException.
 */
package com.bytedance.gradle.compat.v330.artifacts

import com.android.build.api.artifact.ArtifactType
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.core.GradleVariantConfiguration
import com.android.build.gradle.internal.scope.AnchorOutputType
import com.android.build.gradle.internal.scope.getOutputDir
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.android.build.gradle.internal.variant.BaseVariantData
import com.bytedance.gradle.compat.AdvanceAGPInternal
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v330.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Project

class ArtifactHelperImpl : ArtifactHelper {
    private fun getFinalArtifactFiles(
        scope: VariantScope,
        type: ArtifactType
    ): Collection<File> {
        (scope as VariantScopeImpl)
        val v = scope.origin as com.android.build.gradle.internal.scope.VariantScope
        // The artifact store returns a file collection for the type, and its files property below
        // turns it into a plain set of files.
        val files = v.artifacts.getFinalArtifactFiles(type)
        return files.files
    }

    override fun mergedManifests(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // The application check comes first, and a version code below 330 also forces
        // MERGED_MANIFESTS, so on those versions a library gets the application type too; a scope
        // that is neither kind throws IllegalStateException through error.
        var type = if (variant.isApplication(scope) || AdvanceAGPInternal.getVersionCode() < 330) {
            InternalArtifactType.MERGED_MANIFESTS
        } else if (variant.isLibrary(scope)) {
            InternalArtifactType.LIBRARY_MANIFEST
        } else {
            error("error type")
        }
        // The path is composed, not looked up: for variant "debug" it is the type's output
        // directory under project.buildDir plus "/debug", returned as a single-element list
        // whether or not that directory exists yet.
        val outDir = File(type.getOutputDir(project.buildDir), variant.name)
        return listOf(outDir)
    }

    override fun jniNativeLibs(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope,
        type: JniNativeArtifact
    ): Collection<File>? {
        // Only LIBRARY_JNI has a matching type here, so every other JNI kind returns null rather
        // than an empty collection, and callers must handle null.
        val artifactType = mapJniNativeArtifact(type)
        return artifactType?.let {
            getFinalArtifactFiles(scope, it)
        }
    }

    /**
     * As an expression over the enum this when must be exhaustive, so a new JniNativeArtifact
     * constant will not compile until it is given a mapping here.
     */
    private fun mapJniNativeArtifact(type: JniNativeArtifact): InternalArtifactType? {
        return when (type) {
            JniNativeArtifact.NDK_LIBS -> null
            JniNativeArtifact.MERGED_JNI_LIBS -> null
            JniNativeArtifact.LIBRARY_JNI -> InternalArtifactType.LIBRARY_JNI
            JniNativeArtifact.MERGED_NATIVE_LIBS -> null
            JniNativeArtifact.STRIPPED_NATIVE_LIBS -> null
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
        // Unlike mergedManifests there is no version fallback: libraries always get
        // LIBRARY_ASSETS, and a scope that is neither kind throws.
        var type = if (variant.isApplication(scope)) {
            InternalArtifactType.MERGED_ASSETS
        } else if (variant.isLibrary(scope)) {
            InternalArtifactType.LIBRARY_ASSETS
        } else {
            error("error type")
        }
        return getFinalArtifactFiles(scope, type)
    }

    override fun processedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {

        return getFinalArtifactFiles(scope, InternalArtifactType.PROCESSED_RES)
    }

    override fun symbolList(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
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

    override fun javacClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.JAVAC)
    }

    override fun allClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        // ALL_CLASSES comes from AnchorOutputType rather than InternalArtifactType; both are
        // ArtifactType values, so the same helper serves it.
        return getFinalArtifactFiles(scope, AnchorOutputType.ALL_CLASSES)
    }

    override fun aar(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.AAR)
    }

    override fun apk(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.APK)
    }

    /**
     * Has the same VariantScopeImpl precondition as getFinalArtifactFiles and reads the
     * configuration from the wrapped scope's variant data.
     */
    private fun getVariantConfiguration(scope: VariantScope): GradleVariantConfiguration {
        (scope as VariantScopeImpl)
        val variantData: BaseVariantData = scope.origin.variantData
        return variantData.variantConfiguration
    }

    override fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String {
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
