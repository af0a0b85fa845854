/*
 * Maps each abstract compat type declared by ObjectFactory to its implementation in this v342
 * package, so callers holding only an ObjectFactory get wrappers built for this plugin line. Most
 * methods take the Gradle Project plus an untyped object from the Android plugin and pass both
 * straight to a wrapper constructor, with no checks or caching in this class. Task wrappers
 * instead take the Gradle Task and the compat VariantScope already built for its variant. The
 * variant-compat accessor returns a shared object instead of a new instance, and the artifacts
 * method narrows its arguments by cast.
 */
package com.bytedance.gradle.compat.v342

import com.android.build.gradle.internal.scope.BuildArtifactsHolder
import com.bytedance.gradle.compat.AppExtension
import com.bytedance.gradle.compat.AppPlugin
import com.bytedance.gradle.compat.BaseVariantData
import com.bytedance.gradle.compat.BuildType
import com.bytedance.gradle.compat.DynamicFeatureExtension
import com.bytedance.gradle.compat.DynamicFeaturePlugin
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.LibraryExtension
import com.bytedance.gradle.compat.LibraryPlugin
import com.bytedance.gradle.compat.SigningConfig
import com.bytedance.gradle.compat.TaskCompat
import com.bytedance.gradle.compat.VariantArtifacts
import com.bytedance.gradle.compat.VariantDslInfo
import com.bytedance.gradle.compat.VariantManager
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.VariantType
import com.bytedance.gradle.compat.advance.TaskFactory
import com.bytedance.gradle.compat.advance.TaskMergeResources
import com.bytedance.gradle.compat.advance.TaskMergeSourceSetFolders
import com.bytedance.gradle.compat.advance.TaskPackageApplication
import com.bytedance.gradle.compat.advance.TaskProcessResource
import com.bytedance.gradle.compat.advance.TransformManager
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.base.ObjectFactory
import com.bytedance.gradle.compat.internal.TaskFactoryImpl
import com.bytedance.gradle.compat.v342.artifacts.VariantArtifactsImpl
import com.bytedance.gradle.compat.v342.tasks.TaskCompatImpl
import com.bytedance.gradle.compat.v342.tasks.TaskMergeResourcesImpl
import com.bytedance.gradle.compat.v342.tasks.TaskMergeSourceSetFoldersImpl
import com.bytedance.gradle.compat.v342.tasks.TaskPackageApplicationImpl
import com.bytedance.gradle.compat.v342.tasks.TaskProcessResourceImpl
import com.bytedance.gradle.compat.v342.tasks.TransformManagerImpl
import com.bytedance.gradle.compat.v342.variant.BuildTypeImpl
import com.bytedance.gradle.compat.v342.variant.GlobalScopeImpl
import com.bytedance.gradle.compat.v342.variant.SigningConfigImpl
import com.bytedance.gradle.compat.v342.variant.VariantCompat
import com.bytedance.gradle.compat.v342.variant.createVariantData
import com.bytedance.gradle.compat.v342.variant.VariantDslImpl
import com.bytedance.gradle.compat.v342.variant.VariantManagerImpl
import com.bytedance.gradle.compat.v342.variant.VariantScopeImpl
import com.bytedance.gradle.compat.v342.variant.VariantTypeImpl
import org.gradle.api.Project
import org.gradle.api.Task

class ObjectFactoryImpl : ObjectFactory {

    /**
     * The task is forwarded unchecked, and the wrapper receives it together with the compat scope
     * of the variant it belongs to; the three task factories below follow the same pattern.
     */
    override fun newTaskMergeSourceSetFolders(task: Task, scope: VariantScope): TaskMergeSourceSetFolders {
        return TaskMergeSourceSetFoldersImpl(task, scope)
    }

    override fun newTaskMergeResources(task: Task, scope: VariantScope): TaskMergeResources {
        return TaskMergeResourcesImpl(task, scope)
    }

    override fun newTaskPackageApplication(task: Task, scope: VariantScope): TaskPackageApplication {
        return TaskPackageApplicationImpl(task, scope)
    }

    override fun newTaskProcessResource(task: Task, scope: VariantScope): TaskProcessResource {
        return TaskProcessResourceImpl(task, scope)
    }

    override fun newVariantType(project: Project, data: Any): VariantType {
        return VariantTypeImpl(project, data)
    }

    /**
     * Goes through the createVariantData function rather than a constructor, so which
     * BaseVariantData implementation is built is left to that function.
     */
    override fun newBaseVariantData(project: Project, data: Any): BaseVariantData {
        return createVariantData(project, data)
    }

    /**
     * data reaches the plugin wrapper as Any, so an object of the wrong kind is not caught here
     * but only where the wrapper first uses it.
     */
    override fun newLibraryPlugin(project: Project, data: Any): LibraryPlugin {
        return LibraryPluginImpl(project, data)
    }

    override fun newAppPlugin(project: Project, data: Any): AppPlugin {
        return AppPluginImpl(project, data)
    }

    override fun newDynamicFeaturePlugin(project: Project, data: Any): DynamicFeaturePlugin {
        return DynamicFeaturePluginImpl(project, data)
    }

    /**
     * ext is accepted to satisfy the ObjectFactory signature but not forwarded; GlobalScopeImpl is
     * built from project and data alone, so any value passed for ext, including null, has no
     * effect.
     */
    override fun newGlobalScope(project: Project, data: Any, ext: Any?): GlobalScope {
        return GlobalScopeImpl(project, data)
    }

    override fun newVariantDslInfo(project: Project, data: Any): VariantDslInfo {
        return VariantDslImpl(project, data)
    }

    override fun newTaskCompat(task: Task): TaskCompat {
        return TaskCompatImpl(task)
    }

    override fun newAppExtension(project: Project, data: Any): AppExtension {
        return AppExtensionImpl(project, data)
    }

    override fun newDynamicFeatureExtension(project: Project, data: Any): DynamicFeatureExtension {
        return DynamicFeatureExtensionImpl(project, data)
    }

    override fun newLibraryExtension(project: Project, data: Any): LibraryExtension {
        return LibraryExtensionImpl(project, data)
    }

    override fun newVariantScope(project: Project, data: Any): VariantScope {
        return VariantScopeImpl(project, data)
    }

    override fun newVariantManager(project: Project, data: Any): VariantManager {
        return VariantManagerImpl(project, data)
    }

    /**
     * Returns the VariantCompat object itself rather than constructing anything, so every caller
     * shares that one instance and any state it holds.
     */
    override fun newVariantCompatInternal(): VariantCompatInternal {
        return VariantCompat
    }

    /**
     * Takes only the project; TaskFactoryImpl comes from the shared internal package rather than
     * from v342, so this factory reuses that implementation instead of a version-specific one.
     */
    override fun newTaskFactory(project: Project): TaskFactory {
        return TaskFactoryImpl(project)
    }

    override fun newBuildType(project: Project, data: Any): BuildType {
        return BuildTypeImpl(project, data)
    }

    override fun newTransformManager(project: Project, data: Any): TransformManager {
        return TransformManagerImpl(project, data)
    }

    override fun newSigningConfig(project: Project, any: Any): SigningConfig {
        return SigningConfigImpl(project, any)
    }

    /**
     * Unlike the other factories this one narrows its arguments: data must be a
     * BuildArtifactsHolder and variant a VariantScopeImpl, such as one returned by
     * newVariantScope, otherwise the cast throws ClassCastException before any wrapper exists.
     */
    override fun newVariantArtifacts(project: Project, data: Any, variant: Any): VariantArtifacts {
        return VariantArtifactsImpl(project, data as BuildArtifactsHolder, variant as VariantScopeImpl)
    }
}
