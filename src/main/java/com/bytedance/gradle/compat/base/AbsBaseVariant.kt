/*
 * Adapts an Android Gradle Plugin BaseVariant, held as the untyped origin, to this library's
 * BaseVariant and TestBaseVariant interfaces. Simple properties such as name and dirName are read
 * straight from the cast variant. Output locations such as manifests, resources, classes, APKs and
 * mappings go to the subclass's artifactHelper, along with project, the variant and variantScope.
 * Task accessors look up or wrap the AGP task through AGPFactory. Nothing is cached, so each read
 * recasts, looks up and wraps afresh, and errors surface on read rather than at construction.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AGP
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.AndroidArtifacts
import com.bytedance.gradle.compat.ApplicationVariant
import com.bytedance.gradle.compat.ArtifactProvider
import com.bytedance.gradle.compat.ArtifactProviderType
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.JniNativeArtifact
import com.bytedance.gradle.compat.advance.RawVariantArtifacts
import com.bytedance.gradle.compat.advance.TaskMergeAsset
import com.bytedance.gradle.compat.advance.TaskMergeResources
import com.bytedance.gradle.compat.advance.TaskMergeSourceSetFolders
import com.bytedance.gradle.compat.advance.TaskPackageApplication
import com.bytedance.gradle.compat.advance.TaskProcessResource
import com.bytedance.gradle.compat.test.TestBaseVariant
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.artifacts.ArtifactCollection
import org.gradle.api.attributes.Attribute
import org.gradle.api.file.FileCollection
import java.io.File
import kotlin.io.walkBottomUp

abstract class AbsBaseVariant <T> (val project: Project, origin: Any) : CompatAble<T>(origin), BaseVariant, TestBaseVariant {
    /**
     * Throws ClassCastException when origin is not an AGP BaseVariant.
     */
    private val _base: com.android.build.gradle.api.BaseVariant get() = origin as com.android.build.gradle.api.BaseVariant

    override val name: String get() = _base.name

    override val description: String get() = _base.description

    override val dirName: String get() = _base.dirName

    override val baseName: String get() = _base.baseName

    override val flavorName: String get() = _base.flavorName

    override val mergeResources: TaskMergeResources
        get() = AGPFactory.newTaskMergeResources(_base.mergeResources, variantScope)

    override val mergeSourceSet: TaskMergeSourceSetFolders
        get() = AGPFactory.newTaskMergeSourceSetFolders(_base.mergeAssets, variantScope)

    override val mergeAssets: TaskMergeAsset
        get() = mergeSourceSet as TaskMergeAsset

    override val mergedManifests: Collection<File>
        get() = artifactHelper.mergedManifests(project, _base, variantScope)

    override val packageApplication: TaskPackageApplication
        get() = AGPFactory.newTaskPackageApplication(_packageApplication, variantScope)

    override val processResource: TaskProcessResource
        get() = AGPFactory.newTaskProcessResource(_processResource, variantScope)

    /**
     * Looked up by name on every read; Gradle's getByName throws if the project has no task with
     * the computed name.
     */
    private val _packageApplication: Task
        get() = project.tasks.getByName(
            variantScope.computeTaskName(
                "package",
                ""
            )
        )

    /**
     * Same lookup, with the name built from the prefix "process" and the suffix "resources".
     */
    private val _processResource: Task
        get() = project.tasks.getByName(
            variantScope.computeTaskName("process", "resources")
        )

    override val mergedManifestFiles: Collection<File> get() {
        // Each entry is expanded: a directory gives every regular file beneath it, children before
        // parents, a plain file stands for itself, and a missing path gives nothing. Only names
        // ending in .xml are then kept. Example: a folder holding AndroidManifest.xml and
        // notes.txt yields just the manifest.
        val allManifests = mergedManifests.flatMap {
            (if (it.isDirectory) it.walkBottomUp().filter { it.isFile }.toList() else if (it.isFile) listOf(
                it
            ) else emptyList())
                .filter {
                    it.isFile && it.name.endsWith(".xml")
                }
        }
        return allManifests
    }

    override val mergedManifestFilesWithFeatures: Collection<File> get() {
        // Scans only subprojects of the root, so a base application module that is the root
        // project itself is never included.
        val baseAppModuleVariants = project.rootProject.subprojects.filter {
            AGP.isBaseApplicationModule(it)
        }.map {
            AGP.withAppExtension(it)
        }.map { appExtension ->
            // Among variants whose name is part of this variant's name, keep the most specific one
            var matched: ApplicationVariant? = null
            for (candidate in appExtension.applicationVariants) {
                if (name.contains(candidate.name)) {
                    // A later candidate replaces the current match only if its name contains that
                    // match. Example: for this variant freeDebugAndroidTest, candidates free then
                    // freeDebug both fit and freeDebug wins. In the reverse order freeDebug stays,
                    // because free does not contain it. Two fits where neither contains the other
                    // keep whichever came first.
                    if (matched != null && !candidate.name.contains(matched.name)) {
                        continue
                    }
                    matched = candidate
                }
            }
            // Null when no candidate name is contained in this one; contains is case-sensitive, so
            // a case difference alone means no match.
            matched
        }
        // Modules without a match contribute no files.
        return baseAppModuleVariants.flatMap { variant ->
            variant?.mergedManifestFiles ?: emptyList()
        }
    }

    override val mergedRes: Collection<File>
        get() = artifactHelper.mergedRes(project, _base, variantScope)

    override val mergedAssets: Collection<File>
        get() = artifactHelper.mergedAssets(project, _base, variantScope)

    override val processedRes: Collection<File>
        get() = artifactHelper.processedRes(project, _base, variantScope)

    override fun jniNativeLibs(type: JniNativeArtifact): Collection<File>? {
        return artifactHelper.jniNativeLibs(project, _base, variantScope, type)
    }

    override val symbolList: Collection<File>
        get() = artifactHelper.symbolList(project, _base, variantScope)

    override val symbolListWithPackageName: Collection<File>
        get() = artifactHelper.symbolListWithPackageName(project, _base, variantScope)

    /**
     * Returns Unit; anything the helper does is a side effect.
     */
    override fun testArtifact(name: String) {
        return artifactHelper.testArtifact(name, project, _base, variantScope)
    }

    /**
     * A null set list is reported as empty.
     */
    override val resourceSetList: Collection<File>
        get() = mergeResources.computeResourceSetList0() ?: emptyList()

    override val blameLogOutputFolder: File
        get() = mergeResources.getBlameLogOutputFolder()

    val dataBindingDependencyArtifacts: Collection<File>
        get() = artifactHelper.dataBindingDependencyArtifacts(project, _base, variantScope)

    override val allClasses: Collection<File>
        get() = artifactHelper.allClasses(project, _base, variantScope)

    override val aar: Collection<File>
        get() = artifactHelper.aar(project, _base, variantScope)

    override val apk: Collection<File>
        get() = artifactHelper.apk(project, _base, variantScope)

    override val originalApplicationId: String
        get() = artifactHelper.originalApplicationId(_base, variantScope)

    override val applicationId: String
        get() = artifactHelper.applicationId(_base, variantScope)

    override val apkMapping: Collection<File>
        get() = artifactHelper.apkMapping(project, _base, variantScope)

    override val assetSetList: Collection<File>
        get() = mergeSourceSet.assetSetList()

    override val javacClasses: Collection<File>
        get() = artifactHelper.javacClasses(project, _base, variantScope)

    /**
     * Supplied by each concrete subclass; every artifact path above is resolved through it, so it
     * must be ready whenever those properties are read.
     */
    abstract val artifactHelper: ArtifactHelper

    /**
     * This and the artifact queries below go to variantScope.artifacts with their arguments
     * unchanged.
     */
    override fun getArtifactProvider(type: ArtifactProviderType): ArtifactProvider = variantScope.artifacts.getArtifactProvider(type)

    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): ArtifactCollection = variantScope.artifacts.getArtifactCollection(configType, scope, artifactType)

    override val rawArtifacts: RawVariantArtifacts
        get() = variantScope.artifacts.rawArtifacts


    override fun getArtifactFileCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType
    ): FileCollection = variantScope.artifacts.getArtifactFileCollection(configType, scope, artifactType)

    /**
     * Same as the three-argument overload plus an optional attribute map, passed through as given,
     * including null.
     */
    override fun getArtifactCollection(
        configType: AndroidArtifacts.ConsumedConfigType,
        scope: AndroidArtifacts.ArtifactScope,
        artifactType: AndroidArtifacts.ArtifactType,
        attributeMap: Map<Attribute<String>, String>?
    ): ArtifactCollection = variantScope.artifacts.getArtifactCollection(configType, scope, artifactType, attributeMap)

    /**
     * These four collections are built from variantScope alone, unlike the other helper calls,
     * which also get project and the variant.
     */
    override fun aarArtifactCollection(): Collection<File> = artifactHelper.aarArtifactCollection(variantScope)

    override fun jarArtifactCollection(): Collection<File> = artifactHelper.jarArtifactCollection(variantScope)

    override fun processedJarArtifactCollection(): Collection<File> = artifactHelper.processedJarArtifactCollection(variantScope)

    override fun classesArtifactCollection(): Collection<File> = artifactHelper.classesArtifactCollection(variantScope)
}
