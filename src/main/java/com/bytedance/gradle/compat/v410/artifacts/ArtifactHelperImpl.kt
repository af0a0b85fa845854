/*
 * Resolves Android build outputs for a variant into plain file collections, behind the shared
 * ArtifactHelper interface. Most lookups pick an internal artifact type, sometimes by whether the
 * variant is an application or a library, and pass it to getFinalArtifactFiles, which reads the
 * variant's artifact store. Every method that reads the store casts the scope to VariantScopeImpl,
 * so callers must pass that implementation. A few overrides only forward to the interface's
 * default bodies.
 */
package com.bytedance.gradle.compat.v410.artifacts

import com.android.build.api.artifact.Artifact
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.base.getRawRuntimeAllArtifactCollectionFiles
import com.bytedance.gradle.compat.v410.variant.VariantScopeImpl
import org.gradle.api.Project
import org.gradle.api.file.Directory
import org.gradle.api.file.FileSystemLocation
import java.io.File

class ArtifactHelperImpl : ArtifactHelper {
    /**
     * Forwards to the interface default; the same holds for the jar, processed-jar and
     * testArtifact overrides below.
     */
    override fun aarArtifactCollection(scope: VariantScope): Collection<File> {
        return super.aarArtifactCollection(scope)
    }


    override fun jarArtifactCollection(scope: VariantScope): Collection<File> {
        return super.jarArtifactCollection(scope)
    }

    override fun processedJarArtifactCollection(scope: VariantScope): Collection<File> {
        return super.processedJarArtifactCollection(scope)
    }

    override fun testArtifact(tag: String, project: Project, variant: BaseVariant, scope: VariantScope) {
        super.testArtifact(tag, project, variant, scope)
    }

    /**
     * Unlike the other lookups, this goes through a scope extension with the published CLASSES_JAR
     * artifact type instead of the variant's internal artifact store.
     */
    override fun classesArtifactCollection(
        scope: VariantScope
    ): Collection<File> {
        return scope.getRawRuntimeAllArtifactCollectionFiles(
            AndroidArtifacts.ArtifactType.CLASSES_JAR
        )
    }

    /**
     * Returns at most one file: orNull yields null when the provider has no value, and
     * listOfNotNull turns that into an empty list, so an absent artifact gives an empty collection
     * rather than an exception.
     */
    private fun <T> getFinalArtifactFiles(
        scope: VariantScope,
        type: Artifact.SingleArtifact<T>
    ): Collection<File> where T : FileSystemLocation {
        // Throws ClassCastException if the scope is any other VariantScope implementation.
        val provider = (scope as VariantScopeImpl).variant.artifacts.get(type)
        val p = provider.map { it.asFile }
        return listOfNotNull(p.orNull)
    }

    override fun mergedManifests(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {

        // Application variants use MERGED_MANIFESTS and library variants use LIBRARY_MANIFEST; any
        // other kind of variant throws before the store is touched.
        val type = if (variant.isApplication(scope)) {
            InternalArtifactType.MERGED_MANIFESTS
        } else if (variant.isLibrary(scope)) {
            InternalArtifactType.LIBRARY_MANIFEST
        } else {
            throw IllegalStateException("error type")
        } as InternalArtifactType<FileSystemLocation>

        return getFinalArtifactFiles(scope, type)
    }

    override fun jniNativeLibs(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope,
        type: JniNativeArtifact
    ): Collection<File>? {
        // A null from the mapping is passed back as null, which keeps an unsupported kind apart
        // from an empty list, meaning a supported artifact with no value yet.
        val t = mapJniNativeArtifact(type)
        return if (t != null) {
            getFinalArtifactFiles(scope, t)
        } else {
            null
        }
    }

    /**
     * Each of the five listed kinds maps to the internal type of the same name; any other
     * JniNativeArtifact value falls to the else branch and yields null.
     */
    private fun mapJniNativeArtifact(t: JniNativeArtifact): InternalArtifactType<out FileSystemLocation>? {
        return when (t) {
            JniNativeArtifact.LIBRARY_JNI -> InternalArtifactType.LIBRARY_JNI
            JniNativeArtifact.MERGED_JNI_LIBS -> InternalArtifactType.MERGED_JNI_LIBS
            JniNativeArtifact.NDK_LIBS -> InternalArtifactType.NDK_LIBS
            JniNativeArtifact.MERGED_NATIVE_LIBS -> InternalArtifactType.MERGED_NATIVE_LIBS
            JniNativeArtifact.STRIPPED_NATIVE_LIBS -> InternalArtifactType.STRIPPED_NATIVE_LIBS
            else -> null
        }
    }

    override fun mergedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        val type = InternalArtifactType.MERGED_RES
        return getFinalArtifactFiles(scope, type)
    }

    override fun apkMapping(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        val type = InternalArtifactType.APK_MAPPING
        return getFinalArtifactFiles(scope, type)
    }

    override fun mergedAssets(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        // Applications read MERGED_ASSETS and libraries read LIBRARY_ASSETS, with the same throw
        // for any other variant kind.
        val type = if (variant.isApplication(scope)) {
            InternalArtifactType.MERGED_ASSETS
        } else if (variant.isLibrary(scope)) {
            InternalArtifactType.LIBRARY_ASSETS
        } else {
            throw IllegalStateException("error type")
        } as InternalArtifactType<FileSystemLocation>

        return getFinalArtifactFiles(scope, type)
    }

    override fun processedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.PROCESSED_RES)
    }

    override fun symbolList(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        // Applications take the runtime symbol list and libraries the compile symbol list.
        val type = if (variant.isApplication(scope)) {
            InternalArtifactType.RUNTIME_SYMBOL_LIST
        } else if (variant.isLibrary(scope)) {
            InternalArtifactType.COMPILE_SYMBOL_LIST
        }  else {
            throw IllegalStateException("error type")
        } as InternalArtifactType<FileSystemLocation>
        return getFinalArtifactFiles(scope, type)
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

    override fun allClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        // Reads the store's all-classes file collection, so this can return many files, unlike the
        // single-artifact lookups above.
        return (scope as VariantScopeImpl).variant.artifacts.getAllClasses().files
    }

    override fun javacClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.JAVAC)
    }

    override fun aar(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.AAR)
    }

    override fun apk(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.APK)
    }

    override fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String {
        // Reads the DSL package name rather than the application ID; get() throws if the provider
        // has no value.
        return (scope as VariantScopeImpl).variant.variantDslInfo.packageName.get()
    }

    override fun applicationId(variant: BaseVariant, scope: VariantScope): String {
        // Returns the configured application ID, which can differ from the package name returned
        // by originalApplicationId.
        return (scope as VariantScopeImpl).variant.variantDslInfo.applicationId.get()
    }

    override fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }

    override fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }
}
