/*
 * Resolves build outputs of one Android variant into plain files by reaching through the compat
 * VariantScope to the wrapped AGP scope's artifact store. Most lookups go through
 * getFinalArtifactFiles, which asks for the final product of one internal artifact type and
 * returns a list that is either empty or holds one file. Lookups whose artifact depends on the
 * variant kind pick the type first and throw for variants that are neither application nor
 * library. getFinalArtifactFiles, allClasses and the two application id readers cast the scope to
 * VariantScopeImpl, so any other VariantScope implementation fails there with a
 * ClassCastException.
 */
package com.bytedance.gradle.compat.v400.artifacts

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.android.build.gradle.internal.scope.SingleArtifactType
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.base.getRawRuntimeAllArtifactCollectionFiles
import com.bytedance.gradle.compat.v400.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

class ArtifactHelperImpl : ArtifactHelper {

    /**
     * Delegates to the shared getRawRuntimeAllArtifactCollectionFiles extension with CLASSES_JAR,
     * so unlike the other lookups it does not cast the scope or read the wrapped artifact store
     * directly.
     */
    override fun classesArtifactCollection(scope: VariantScope): Collection<File> {
        return scope.getRawRuntimeAllArtifactCollectionFiles(AndroidArtifacts.ArtifactType.CLASSES_JAR)
    }

    // Get Final Artifact
    private fun <T : FileSystemLocation> getFinalArtifactFiles(
        scope: VariantScope,
        type: SingleArtifactType<T>
    ): Collection<File> {
        // getFinalProduct gives a lazy provider, and mapping it to asFile keeps it lazy until
        // orNull resolves it, yielding null when the provider has no value.
        val finalProduct = (scope as VariantScopeImpl).origin.artifacts.getFinalProduct(type)
        // listOfNotNull turns an absent product into an empty list, so callers get zero or one
        // file and never null.
        return listOfNotNull(finalProduct.map { it.asFile }.orNull)
    }

    override fun mergedManifests(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // The application check runs first, so a variant matching both checks gets
        // MERGED_MANIFESTS; a library gets LIBRARY_MANIFEST, and any other kind throws
        // IllegalStateException before any artifact lookup.
        val type = when {
            variant.isApplication(scope) -> InternalArtifactType.MERGED_MANIFESTS
            variant.isLibrary(scope) -> InternalArtifactType.LIBRARY_MANIFEST
            else -> {
                throw IllegalStateException("error type")
            }
        }
        // The cast lets the type chosen by the when pass as SingleArtifactType<FileSystemLocation>
        // to the generic helper; as a generic cast it does not check the file kind at runtime.
        return getFinalArtifactFiles(scope, type as SingleArtifactType<FileSystemLocation>)
    }

    override fun jniNativeLibs(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope,
        type: JniNativeArtifact
    ): Collection<File>? {
        // An unmapped JniNativeArtifact returns null, which callers can tell apart from the empty
        // list returned when a mapped type has no product.
        val artifactType = mapJniNativeArtifact(type) ?: return null
        return getFinalArtifactFiles(scope, artifactType as SingleArtifactType<FileSystemLocation>)
    }

    /**
     * The five listed constants map one to one onto AGP internal types; the else branch covers
     * every other constant and yields null.
     */
    private fun mapJniNativeArtifact(type: JniNativeArtifact): InternalArtifactType<*>? = when (type) {
        JniNativeArtifact.LIBRARY_JNI -> InternalArtifactType.LIBRARY_JNI
        JniNativeArtifact.MERGED_JNI_LIBS -> InternalArtifactType.MERGED_JNI_LIBS
        JniNativeArtifact.NDK_LIBS -> InternalArtifactType.NDK_LIBS
        JniNativeArtifact.MERGED_NATIVE_LIBS -> InternalArtifactType.MERGED_NATIVE_LIBS
        JniNativeArtifact.STRIPPED_NATIVE_LIBS -> InternalArtifactType.STRIPPED_NATIVE_LIBS
        else -> null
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
        // Same application-before-library choice as mergedManifests: MERGED_ASSETS for
        // applications, LIBRARY_ASSETS for libraries, IllegalStateException otherwise.
        val type = when {
            variant.isApplication(scope) -> InternalArtifactType.MERGED_ASSETS
            variant.isLibrary(scope) -> InternalArtifactType.LIBRARY_ASSETS
            else -> {
                throw IllegalStateException("error type")
            }
        }
        return getFinalArtifactFiles(scope, type as SingleArtifactType<FileSystemLocation>)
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
        // Applications read RUNTIME_SYMBOL_LIST and libraries COMPILE_SYMBOL_LIST; any other
        // variant kind throws.
        val type = when {
            variant.isApplication(scope) -> InternalArtifactType.RUNTIME_SYMBOL_LIST
            variant.isLibrary(scope) -> InternalArtifactType.COMPILE_SYMBOL_LIST
            else -> {
                throw IllegalStateException("error type")
            }
        }
        return getFinalArtifactFiles(scope, type as SingleArtifactType<FileSystemLocation>)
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
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // Unlike the single-product lookups, this returns every file in the collection from
        // getAllClasses, so the result may hold many entries, and reading files resolves the
        // collection at call time.
        return (scope as VariantScopeImpl).origin.artifacts.getAllClasses().files
    }

    override fun javacClasses(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.JAVAC)
    }

    override fun aar(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.AAR)

    }

    override fun apk(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {

        return  getFinalArtifactFiles(scope, InternalArtifactType.APK)
    }

    override fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String {
        // Both id readers take the value from the DSL info of the wrapped variant data; the
        // variant argument is not used.
        val variantData = (scope as VariantScopeImpl).origin.variantData
        return variantData.variantDslInfo.originalApplicationId
    }

    override fun applicationId(variant: BaseVariant, scope: VariantScope): String {
        val variantData = (scope as VariantScopeImpl).origin.variantData
        return variantData.variantDslInfo.applicationId
    }

    override fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }

    override fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }
}
