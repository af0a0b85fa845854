/*
 * Declares how to locate files for one Android variant, given the Gradle project, the AGP variant
 * and the compat VariantScope. These include merged and processed resources, symbol lists, class
 * outputs, AAR and APK outputs, mapping files, native libraries, manifests, assets and
 * data-binding inputs. Implementations must supply the abstract lookups. The default members need
 * only the scope, or only the variant's runtime type.
 */
package com.bytedance.gradle.compat.base

import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariant
import com.android.build.gradle.api.LibraryVariant
import com.bytedance.gradle.compat.AndroidArtifacts
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.VariantScope

import java.io.File

import org.gradle.api.Project

interface ArtifactHelper {
    fun mergedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun processedRes(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun symbolList(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun symbolListWithPackageName(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>


    fun javacClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun allClasses(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    /**
     * Does nothing by default.
     */
    fun testArtifact(tag: String, project: Project, variant: BaseVariant, scope: VariantScope) {
    }

    /**
     * Each of these four defaults asks the scope for runtime artifacts of a single
     * AndroidArtifacts type, with the type fixed per method. An implementation can override one
     * without touching the others.
     */
    fun aarArtifactCollection(scope: VariantScope): Collection<File> {
        return scope.getRuntimeAllArtifactCollectionFiles(AndroidArtifacts.ArtifactType.AAR)
    }

    fun jarArtifactCollection(scope: VariantScope): Collection<File> {
        return scope.getRuntimeAllArtifactCollectionFiles(AndroidArtifacts.ArtifactType.JAR)
    }

    fun classesArtifactCollection(scope: VariantScope): Collection<File> {
        return scope.getRuntimeAllArtifactCollectionFiles(AndroidArtifacts.ArtifactType.CLASSES)
    }

    fun processedJarArtifactCollection(scope: VariantScope): Collection<File> {
        return scope.getRuntimeAllArtifactCollectionFiles(AndroidArtifacts.ArtifactType.PROCESSED_JAR)
    }

    fun aar(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun apk(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun apkMapping(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    /**
     * This is the only lookup whose result may be null, so callers must handle a null return as
     * well as an empty collection. The type argument selects which JniNativeArtifact kind to
     * return.
     */
    fun jniNativeLibs(project: Project, variant: BaseVariant, scope: VariantScope, type: JniNativeArtifact): Collection<File>?

    fun mergedManifests(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun mergedAssets(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    fun dataBindingDependencyArtifacts(project: Project, variant: BaseVariant, scope: VariantScope): Collection<File>

    /**
     * An extension declared inside the interface can be called only where an ArtifactHelper is in
     * scope as a dispatch receiver, for example within with(helper) { }. The answer comes solely
     * from whether the receiver is a LibraryVariant.
     */
    fun BaseVariant.isLibrary(scope: VariantScope): Boolean {
        return this is LibraryVariant
    }

    /**
     * Likewise true only when the receiver is an ApplicationVariant, so a variant can be neither
     * library nor application.
     */
    fun BaseVariant.isApplication(scope: VariantScope): Boolean {
        return this is ApplicationVariant
    }

    /**
     * Versions and ids are returned as strings, not numbers.
     */
    fun minSdkVersion(variant: BaseVariant, scope: VariantScope): String
    fun targetSdkVersion(variant: BaseVariant, scope: VariantScope): String
    fun originalApplicationId(variant: BaseVariant, scope: VariantScope): String
    fun applicationId(variant: BaseVariant, scope: VariantScope): String
}
