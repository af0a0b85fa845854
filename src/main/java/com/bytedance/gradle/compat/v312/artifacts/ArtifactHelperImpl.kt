/*
 * Resolves the files an Android Gradle build variant produces, such as manifests, resources,
 * assets, classes, mapping files, APK, AAR and JNI libraries, by mapping each request to a
 * TaskOutputHolder output type. It then reads the files the wrapped variant scope registered under
 * that type. Every file lookup goes through getFinalArtifactFiles, so the VariantScope passed to
 * any of them must be a VariantScopeImpl or the cast throws ClassCastException. Manifest and asset
 * lookups pick their output type by whether the variant is an application or a library.
 * Application-id lookups read the variant configuration reached from the same wrapped origin.
 */
package com.bytedance.gradle.compat.v312.artifacts

import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.core.GradleVariantConfiguration
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.TaskOutputHolder
import com.bytedance.gradle.compat.AdvanceAGPInternal
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.base.getRawRuntimeAllArtifactCollectionFiles
import com.bytedance.gradle.compat.v312.variant.VariantScopeImpl
import org.gradle.api.Project
import java.io.File

class ArtifactHelperImpl : ArtifactHelper {
    override fun mergedManifests(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // Application variants read the merged manifests output and library variants the library
        // manifest. Any other variant kind throws IllegalStateException before a lookup happens.
        val outputType = when {
            variant.isApplication(scope) -> TaskOutputHolder.TaskOutputType.MERGED_MANIFESTS
            variant.isLibrary(scope) ->TaskOutputHolder.TaskOutputType.LIBRARY_MANIFEST
            else -> throw IllegalStateException("error type")
        }
        return getFinalArtifactFiles(scope, outputType)
    }

    override fun jniNativeLibs(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope,
        type:JniNativeArtifact
    ): Collection<File>? {
        // Only LIBRARY_JNI has an output type here, so the other kinds return null rather than an
        // empty collection, and callers must handle null.
        val taskType = mapJniNativeArtifact(type)?:return null
        return getFinalArtifactFiles(scope, taskType)
    }

    private fun mapJniNativeArtifact(type:JniNativeArtifact):TaskOutputHolder.TaskOutputType?{
        return when(type){
            JniNativeArtifact.LIBRARY_JNI -> TaskOutputHolder.TaskOutputType.LIBRARY_JNI
            // The merged, NDK, merged-native and stripped kinds have no counterpart output type in
            // this mapping and all yield null.
            JniNativeArtifact.MERGED_JNI_LIBS,JniNativeArtifact.NDK_LIBS -> null
            JniNativeArtifact.MERGED_NATIVE_LIBS,JniNativeArtifact.STRIPPED_NATIVE_LIBS -> null
        }
    }

    override fun mergedRes(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, TaskOutputHolder.TaskOutputType.MERGED_RES)
    }

    override fun apkMapping(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, TaskOutputHolder.TaskOutputType.APK_MAPPING)
    }

    override fun mergedAssets(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // Application variants always use MERGED_ASSETS. When AdvanceAGPInternal.getVersionCode()
        // is 310 or more, a library variant uses LIBRARY_ASSETS and any other kind throws. Below
        // 310, every non-application variant falls back to MERGED_ASSETS. For example, a library
        // variant gets LIBRARY_ASSETS at 312 but MERGED_ASSETS at 300.
        val outputType = when {
            variant.isApplication(scope) -> TaskOutputHolder.TaskOutputType.MERGED_ASSETS
            AdvanceAGPInternal.getVersionCode() >= 310 -> when{
                variant.isLibrary(scope)->TaskOutputHolder.TaskOutputType.LIBRARY_ASSETS
                else -> throw IllegalStateException("error type")
            }
            else->TaskOutputHolder.TaskOutputType.MERGED_ASSETS
        }
        return getFinalArtifactFiles(scope, outputType)
    }

    override fun processedRes(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, TaskOutputHolder.TaskOutputType.PROCESSED_RES)
    }

    override fun processedJarArtifactCollection(scope: VariantScope): Collection<File> {
        // This reads runtime JAR artifacts through the shared
        // getRawRuntimeAllArtifactCollectionFiles extension instead of this variant's own task
        // outputs.
        return scope.getRawRuntimeAllArtifactCollectionFiles(AndroidArtifacts.ArtifactType.JAR)
    }

    override fun symbolList(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, TaskOutputHolder.TaskOutputType.SYMBOL_LIST)
    }

    override fun symbolListWithPackageName(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(
            scope,
            TaskOutputHolder.TaskOutputType.SYMBOL_LIST_WITH_PACKAGE_NAME
        )
    }

    override fun dataBindingDependencyArtifacts(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(
            scope,
            TaskOutputHolder.TaskOutputType.DATA_BINDING_DEPENDENCY_ARTIFACTS
        )
    }

    /**
     * Taking the general OutputType lets both TaskOutputType values and the AnchorOutputType used
     * by allClasses be looked up. The result is the files of the output registered under that type
     * on the wrapped origin scope.
     */
    private fun getFinalArtifactFiles(
        scope: VariantScope,
        type: TaskOutputHolder.OutputType
    ): Collection<File> {
        return (scope as VariantScopeImpl).origin.getOutput(type).files
    }

    override fun javacClasses(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, TaskOutputHolder.TaskOutputType.JAVAC)
    }

    override fun allClasses(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        // ALL_CLASSES is an anchor output rather than a task output, which is why
        // getFinalArtifactFiles accepts the broader OutputType.
        return getFinalArtifactFiles(scope, TaskOutputHolder.AnchorOutputType.ALL_CLASSES)
    }

    override fun aar(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, TaskOutputHolder.TaskOutputType.AAR)
    }

    override fun apk(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope
    ): Collection<File> {
        return getFinalArtifactFiles(scope, TaskOutputHolder.TaskOutputType.APK)
    }


    /**
     * Reaches the variant configuration through the same origin as getFinalArtifactFiles, so the
     * same VariantScopeImpl cast requirement applies.
     */
    private fun getVariantConfiguration(scope: VariantScope):GradleVariantConfiguration{
        return (scope as VariantScopeImpl).origin.variantData.variantConfiguration
    }

    /**
     * Returns the configuration's original application id, while applicationId below returns its
     * applicationId property.
     */
    override fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String {
        val variantConf = getVariantConfiguration(scope)
        return variantConf.originalApplicationId
    }

    override fun applicationId(variant: BaseVariant, scope: VariantScope): String {
        val variantConf = getVariantConfiguration(scope)
        return variantConf.applicationId
    }

    override fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }

    override fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }
}
