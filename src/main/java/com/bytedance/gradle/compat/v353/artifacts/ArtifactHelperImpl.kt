/*
 * Resolves Android build outputs for a variant into files by mapping each request onto an internal
 * artifact type. Most lookups read the wrapped scope's artifact store, either as a final file
 * collection or as provider-backed products. Manifests and assets are instead built from the
 * type's output directory under a build dir plus the variant name, without touching the store.
 * Methods that read the store or application ids cast the scope to VariantScopeImpl, so any other
 * implementation fails there with a ClassCastException.
 */
package com.bytedance.gradle.compat.v353.artifacts

import com.android.build.api.artifact.ArtifactType
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.scope.AnchorOutputType
import com.android.build.gradle.internal.scope.getOutputDir
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.v353.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation

class ArtifactHelperImpl : ArtifactHelper {

  /**
   * Reads the type's final artifact from the origin scope's artifact store and returns its current
   * file set.
   */
  private fun getFinalArtifactFiles(scope: VariantScope, type: ArtifactType): Collection<File> {
    return (scope as VariantScopeImpl).origin.artifacts.getFinalArtifactFiles(type).files
  }

  /**
   * If the type's products provider has no value, orNull yields null and the result is an empty
   * list, not an error.
   */
  private fun getFinalProducts(scope: VariantScope, type: ArtifactType): Collection<File> {
    return (scope as VariantScopeImpl).origin.artifacts.getFinalProducts<FileSystemLocation>(type).orNull?.map {
      it.asFile
    } ?: emptyList()
  }

  private fun getFinalArtifactFiles(scope: VariantScope, project: Project, type: ArtifactType): Collection<File> {
    return type.getOutputDir(project.buildDir).let {
      listOf(File(it, scope.name))
    }
  }

  /**
   * Picks the manifest type by module kind and returns one directory, the type's output dir under
   * the project build dir plus the variant name, e.g. .../debug for variant debug. A variant that
   * is neither application nor library throws IllegalStateException from error().
   */
  override fun mergedManifests(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
    val artifactType = when {
      variant.isApplication(scope) -> InternalArtifactType.MERGED_MANIFESTS
      variant.isLibrary(scope) -> InternalArtifactType.LIBRARY_MANIFEST
      else -> error("error type")
    }
    return artifactType.getOutputDir(project.buildDir).let {
      listOf(File(it, variant.name))
    }
  }

  /**
   * Returns null when the requested kind has no internal mapping; otherwise returns the mapped
   * type's products, which are empty when no producer has set them.
   */
  override fun jniNativeLibs(
    project: Project,
    variant: BaseVariant,
    scope: VariantScope,
    type: JniNativeArtifact
  ): Collection<File>? {
    val internalType = type.mapType

    return internalType?.let { getFinalProducts(scope, internalType) }
  }

  /**
   * Maps the five listed JNI kinds one to one onto internal types of the same name; any other
   * value maps to null.
   */
  private val JniNativeArtifact.mapType: InternalArtifactType?
    get() {
      return when (this) {
        JniNativeArtifact.LIBRARY_JNI -> InternalArtifactType.LIBRARY_JNI
        JniNativeArtifact.MERGED_JNI_LIBS -> InternalArtifactType.MERGED_JNI_LIBS
        JniNativeArtifact.NDK_LIBS -> InternalArtifactType.NDK_LIBS
        JniNativeArtifact.MERGED_NATIVE_LIBS -> InternalArtifactType.MERGED_NATIVE_LIBS
        JniNativeArtifact.STRIPPED_NATIVE_LIBS -> InternalArtifactType.STRIPPED_NATIVE_LIBS
        else -> null
      }
    }

  override fun mergedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.MERGED_RES)

  override fun apkMapping(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.APK_MAPPING)

  /**
   * Same kind check as mergedManifests, and again throws IllegalStateException for any other kind.
   */
  override fun mergedAssets(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
    val artifactType = when {
      variant.isApplication(scope) -> InternalArtifactType.MERGED_ASSETS
      variant.isLibrary(scope) -> InternalArtifactType.LIBRARY_ASSETS
      else -> error("error type")
    }

    // Unlike mergedManifests, the base comes from the global scope's build dir and an /out suffix
    // is added, e.g. <output dir>/debug/out for variant debug.
    return listOf(File(artifactType.getOutputDir(scope.globalScope.buildDir), variant.name + "/out"))
  }

  override fun processedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.PROCESSED_RES)

  override fun symbolList(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.SYMBOL_LIST)

  override fun symbolListWithPackageName(
    project: Project,
    variant: BaseVariant,
    scope: VariantScope
  ): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.SYMBOL_LIST_WITH_PACKAGE_NAME)

  override fun dataBindingDependencyArtifacts(
    project: Project,
    variant: BaseVariant,
    scope: VariantScope
  ): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.DATA_BINDING_DEPENDENCY_ARTIFACTS)

  /**
   * ALL_CLASSES is an anchor type rather than an internal one, but it is read the same way, as a
   * final file collection.
   */
  override fun allClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalArtifactFiles(scope, AnchorOutputType.ALL_CLASSES)

  /**
   * Unlike its neighbours, JAVAC goes through getFinalProducts, so a missing producer gives an
   * empty list.
   */
  override fun javacClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalProducts(scope, InternalArtifactType.JAVAC)

  override fun aar(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.AAR)

  override fun apk(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> =
    getFinalArtifactFiles(scope, InternalArtifactType.APK)

  /**
   * Both this and applicationId read the wrapped scope's variant configuration directly, not the
   * artifact store.
   */
  override fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String {
    return (scope as VariantScopeImpl).origin.variantData.variantConfiguration.originalApplicationId
  }

  override fun applicationId(variant: BaseVariant, scope: VariantScope): String {
    return (scope as VariantScopeImpl).origin.variantData.variantConfiguration.applicationId
  }

  override fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String {
    TODO("Not yet implemented")
  }

  override fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String {
    TODO("Not yet implemented")
  }
}
