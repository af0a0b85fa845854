/*
 * Maps this compatibility layer's artifact queries onto the Android Gradle Plugin's internal
 * artifact types. Each method first casts the given VariantScope to VariantScopeImpl and works on
 * its wrapped plugin scope, `origin`. Most getters choose an InternalArtifactType and pass it to
 * getFinalArtifactFiles, which returns at most one file. Some getters choose the type by whether
 * the variant is an application or a library. allClasses reads the plugin's whole class collection
 * instead, and the two id getters read the variant configuration.
 */
package com.bytedance.gradle.compat.v360.artifacts

import com.android.build.api.artifact.ArtifactType
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v360.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

@Suppress("UnstableApiUsage")
class ArtifactHelperImpl : ArtifactHelper {

    // Resolves the final product of the given artifact type to a list holding its file, if present.
    private fun <T : FileSystemLocation> getFinalArtifactFiles(scope: VariantScope, type: ArtifactType<T>): Collection<File> {
        // The cast throws ClassCastException for any VariantScope that is not a VariantScopeImpl,
        // so callers must pass scopes built by this implementation.
        return (scope as VariantScopeImpl).origin
                .artifacts
                .getFinalProduct(type)
                .let { it.map { locate -> locate.asFile } }
                .orNull
                .let { listOfNotNull(it) }
    }


    override fun mergedManifests(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        // Application is tested before library, so a variant matching both gets MERGED_MANIFESTS.
        // A variant matching neither reaches the throwing branch.
        val type = when {
            variant.isApplication(scope) -> {
                InternalArtifactType.MERGED_MANIFESTS
            }
            variant.isLibrary(scope) -> {
                InternalArtifactType.LIBRARY_MANIFEST
            }
            else -> {
                throw  IllegalStateException("error type")
            }
        }
        return getFinalArtifactFiles(scope, type)
    }

    /**
     * The result is null when mapJniNativeArtifact has no mapping for the constant. An empty
     * collection instead means the type is mapped but has no final product yet.
     */
    override fun jniNativeLibs(project: Project,
                               variant: BaseVariant,
                               scope: VariantScope,
                               type: JniNativeArtifact):
            Collection<File>? {
        return mapJniNativeArtifact(type)
                ?.let {
                    getFinalArtifactFiles(scope, it)
                }
    }

    private fun mapJniNativeArtifact(type: JniNativeArtifact)
            : InternalArtifactType<out FileSystemLocation>? {
        // Each of the five listed constants maps to the internal type of the same name. Any other
        // JniNativeArtifact value falls to the null branch.
        return when (type) {
            JniNativeArtifact.LIBRARY_JNI -> {
                InternalArtifactType.LIBRARY_JNI
            }
            JniNativeArtifact.MERGED_JNI_LIBS -> {
                InternalArtifactType.MERGED_JNI_LIBS
            }
            JniNativeArtifact.NDK_LIBS -> {
                InternalArtifactType.NDK_LIBS
            }
            JniNativeArtifact.MERGED_NATIVE_LIBS -> {
                InternalArtifactType.MERGED_NATIVE_LIBS
            }
            JniNativeArtifact.STRIPPED_NATIVE_LIBS -> {
                InternalArtifactType.STRIPPED_NATIVE_LIBS
            }
            else -> {
                null
            }
        }
    }

    override fun mergedRes(
            project: Project,
            variant: BaseVariant,
            scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.MERGED_RES)
    }

    override fun apkMapping(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.APK_MAPPING)
    }


    override fun mergedAssets(
            project: Project,
            variant: BaseVariant,
            scope: VariantScope)
            : Collection<File> {
        // Applications read MERGED_ASSETS and libraries read LIBRARY_ASSETS. Anything else throws
        // IllegalStateException, as in mergedManifests.
        val type = when {
            variant.isApplication(scope) -> {
                InternalArtifactType.MERGED_ASSETS
            }
            variant.isLibrary(scope) -> {
                InternalArtifactType.LIBRARY_ASSETS
            }
            else -> throw  IllegalStateException("error type")
        }
        return getFinalArtifactFiles(scope, type)
    }

    override fun processedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.PROCESSED_RES)
    }

    override fun symbolList(
            project: Project,
            variant: BaseVariant,
            scope: VariantScope
    ): Collection<File> {
        // Applications resolve the runtime symbol list and libraries the compile symbol list. The
        // order and the failure case match mergedManifests.
        val type = when {
            variant.isApplication(scope) -> {
                InternalArtifactType.RUNTIME_SYMBOL_LIST
            }
            variant.isLibrary(scope) -> {
                InternalArtifactType.COMPILE_SYMBOL_LIST
            }
            else -> throw  IllegalStateException("error type")
        }
        return getFinalArtifactFiles(scope, type)
    }


    override fun symbolListWithPackageName(
            project: Project,
            variant: BaseVariant,
            scope: VariantScope
    )
            : Collection<File> {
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
        // Unlike the other getters, this skips getFinalArtifactFiles and returns every file of
        // getAllClasses(). The result can therefore hold many entries, and reading `.files`
        // resolves the collection at call time.
        return ((scope as VariantScopeImpl).origin)
                .run {
                    artifacts.getAllClasses().files
                }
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
        // Reads originalApplicationId from the plugin's variant configuration through the same
        // cast, so a scope that is not a VariantScopeImpl fails here too.
        return ((scope as VariantScopeImpl).origin)
                .run {
                    variantData
                }.variantConfiguration.originalApplicationId
    }

    override fun applicationId(variant: BaseVariant, scope: VariantScope): String {
        // Takes applicationId from the same variant configuration that originalApplicationId
        // reads, through the same cast.
        return (scope as VariantScopeImpl).origin.variantData
                .run {
                    variantConfiguration.applicationId
                }
    }

    override fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }

    override fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }
}
