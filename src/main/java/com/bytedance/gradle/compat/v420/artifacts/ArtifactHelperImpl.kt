/*
 * Resolves the build outputs of an Android variant to files and reads its application ids from the
 * variant's DSL info. The outputs are class jars, manifests, JNI and native libs, resources,
 * assets, symbol lists, the mapping file, the AAR and the APK. Most getters cast the VariantScope
 * to VariantScopeImpl, reach its variant's artifacts and go through getFinalArtifactFiles, which
 * turns the final provider for one artifact type into a list of zero or one file. Manifests,
 * assets and symbol lists pick the artifact type by whether the variant is an application or a
 * library, and call error for any other kind. A scope that is not a VariantScopeImpl makes those
 * casts throw ClassCastException.
 */
package com.bytedance.gradle.compat.v420.artifacts

import com.android.build.api.artifact.Artifact
import com.android.build.api.artifact.ArtifactType
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.internal.core.VariantDslInfoImpl
import com.android.build.gradle.internal.publishing.AndroidArtifacts
import com.android.build.gradle.internal.scope.InternalArtifactType
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.base.ArtifactHelper
import com.bytedance.gradle.compat.base.getRawRuntimeAllArtifactCollectionFiles
import com.bytedance.gradle.compat.util.reflectInvoke
import com.bytedance.gradle.compat.v420.variant.VariantScopeImpl
import java.io.File
import org.gradle.api.Project
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

class ArtifactHelperImpl : ArtifactHelper {

    /**
     * Reads CLASSES_JAR files from the scope's raw runtime artifact collection; unlike the other
     * getters, it does not cast the scope.
     */
    override fun classesArtifactCollection(scope: VariantScope): Collection<File> {
        return scope.getRawRuntimeAllArtifactCollectionFiles(AndroidArtifacts.ArtifactType.CLASSES_JAR)
    }

    /**
     * Maps the provider to a File and takes orNull, so an artifact with no value gives an empty
     * list instead of throwing; listOfNotNull caps the result at one element.
     */
    private fun <T : FileSystemLocation> getFinalArtifactFiles(
        scope: VariantScope,
        type: Artifact.SingleArtifact<T>
    ): Collection<File> {
        val variant = (scope as VariantScopeImpl).variant
        return listOfNotNull(
            variant
                .artifacts.get(type)
                .map { it.asFile }
                .orNull
        )
    }

    override fun testArtifact(tag: String, project: Project, variant: BaseVariant, scope: VariantScope) {
        // A new ArtifactTest is created on each call; nothing is kept between calls.
        ArtifactTest().testArtifact(tag, project, variant, scope)
    }

    /**
     * An application reads MERGED_MANIFESTS straight as a file, while a library goes through the
     * metadata in the PACKAGED_MANIFESTS directory; in both cases a null result becomes an empty
     * list.
     */
    override fun mergedManifests(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        val artifacts = (scope as VariantScopeImpl).variant.artifacts
        return when {
            variant.isApplication(scope) -> {
                listOfNotNull(artifacts.getArtifactAsFile(InternalArtifactType.MERGED_MANIFESTS))
            }
            variant.isLibrary(scope) -> {
                listOfNotNull(artifacts.getSingleOutputFileAtMetaDir(InternalArtifactType.PACKAGED_MANIFESTS))
            }
            else -> error("error type")
        }
    }

    override fun jniNativeLibs(
        project: Project,
        variant: BaseVariant,
        scope: VariantScope,
        type: JniNativeArtifact
    ): Collection<File>? {
        // NDK_LIBS and any kind without a mapping make the whole call return null rather than an
        // empty list; mapped kinds give zero or one file.
        var type = mapJniNativeArtifact(type)
        return type?.let {
            getFinalArtifactFiles(scope, type)
        }
    }

    private fun mapJniNativeArtifact(type: JniNativeArtifact): InternalArtifactType<*>? {
        return when (type) {
            JniNativeArtifact.NDK_LIBS -> null
            JniNativeArtifact.LIBRARY_JNI -> InternalArtifactType.LIBRARY_JNI
            JniNativeArtifact.MERGED_JNI_LIBS -> InternalArtifactType.MERGED_JNI_LIBS
            JniNativeArtifact.MERGED_NATIVE_LIBS -> InternalArtifactType.MERGED_NATIVE_LIBS
            JniNativeArtifact.STRIPPED_NATIVE_LIBS -> InternalArtifactType.STRIPPED_NATIVE_LIBS
            else -> null
        }
    }

    override fun mergedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.MERGED_RES)
    }

    override fun apkMapping(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, ArtifactType.OBFUSCATION_MAPPING_FILE)
    }

    override fun mergedAssets(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        val type = when {
            // An application takes the merged assets and a library takes LIBRARY_ASSETS, so the
            // same call returns a different output depending on the variant kind.
            variant.isApplication(scope) -> InternalArtifactType.MERGED_ASSETS
            variant.isLibrary(scope) -> InternalArtifactType.LIBRARY_ASSETS
            else -> error("error type")
        }
        return getFinalArtifactFiles(scope, type)
    }

    override fun processedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.PROCESSED_RES)
    }

    override fun symbolList(project: Project, variant: BaseVariant, scope: VariantScope):Collection<File>  {
        val type = when {
            // An application uses the runtime symbol list and a library uses the compile symbol
            // list.
            variant.isApplication(scope) -> InternalArtifactType.RUNTIME_SYMBOL_LIST
            variant.isLibrary(scope) -> InternalArtifactType.COMPILE_SYMBOL_LIST
            else -> error("error type")
        }
        return getFinalArtifactFiles(scope, type)
    }

    override fun symbolListWithPackageName(project: Project, variant: BaseVariant, scope: VariantScope):Collection<File>  {
        return getFinalArtifactFiles(scope, InternalArtifactType.SYMBOL_LIST_WITH_PACKAGE_NAME)
    }

    override fun dataBindingDependencyArtifacts(project: Project, variant: BaseVariant, scope: VariantScope):Collection<File>  {
        return getFinalArtifactFiles(scope, InternalArtifactType.DATA_BINDING_DEPENDENCY_ARTIFACTS)
    }

    override fun allClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        // Returns every file of the all-classes collection, so unlike the getFinalArtifactFiles
        // getters the result can hold many files.
        return (scope as VariantScopeImpl).variant.artifacts.getAllClasses().files
    }

    override fun javacClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, InternalArtifactType.JAVAC)
    }

    override fun aar(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, ArtifactType.AAR)
    }

    override fun apk(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File> {
        return getFinalArtifactFiles(scope, ArtifactType.APK)
    }

    /**
     * Casts twice, so a variantDslInfo that is not a VariantDslInfoImpl throws ClassCastException.
     */
    private val VariantScope.dslInfoImpl
        get() = (this as VariantScopeImpl).variant.variantDslInfo as VariantDslInfoImpl

    override fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String {
        // Calls getDslOrManifestNamespace by name through reflectInvoke; get() throws if the
        // provider has no value.
        return scope.dslInfoImpl.reflectInvoke<Provider<String>>("getDslOrManifestNamespace")
            .get()
    }

    override fun applicationId(variant: BaseVariant, scope: VariantScope): String {
        // Unlike originalApplicationId, this reads the applicationId provider directly; get()
        // throws when no value is set.
        return (scope as VariantScopeImpl).variant.variantDslInfo.applicationId.get()
    }

    override fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }

    override fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String {
        TODO("Not yet implemented")
    }

}
