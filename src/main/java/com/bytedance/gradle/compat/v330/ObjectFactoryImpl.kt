/*
 * Builds the v330 implementations of the compat interfaces declared by ObjectFactory, so callers
 * get wrapper objects without naming concrete classes. Most builders take the Gradle Project plus
 * an untyped data object and pass both straight to a constructor in this package or its
 * subpackages. Task wrappers instead take a Gradle Task together with a VariantScope. The factory
 * keeps no state of its own, so its methods can be called in any order. The one link between calls
 * is that newVariantArtifacts expects a scope made by newVariantScope.
 */
package com.bytedance.gradle.compat.v330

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
import com.bytedance.gradle.compat.v330.artifacts.VariantArtifactsImpl
import com.bytedance.gradle.compat.v330.tasks.TaskMergeResourcesImpl
import com.bytedance.gradle.compat.v330.tasks.TaskMergeSourceSetFoldersImpl
import com.bytedance.gradle.compat.v330.tasks.TaskPackageApplicationImpl
import com.bytedance.gradle.compat.v330.tasks.TaskProcessResourceImpl
import com.bytedance.gradle.compat.v330.variant.BuildTypeImpl
import com.bytedance.gradle.compat.v330.variant.GlobalScopeImpl
import com.bytedance.gradle.compat.v330.variant.SigningConfigImpl
import com.bytedance.gradle.compat.v330.variant.VariantManagerImpl
import com.bytedance.gradle.compat.v330.variant.VariantScopeImpl
import com.bytedance.gradle.compat.v330.variant.createVariantData
import org.gradle.api.Project
import org.gradle.api.Task

class ObjectFactoryImpl : ObjectFactory {

    /**
     * The raw signing-config object reaches SigningConfigImpl with no type check at this point.
     */
    override fun newSigningConfig(project: Project, any: Any): SigningConfig {
        return SigningConfigImpl(project, any)
    }

    override fun newTransformManager(project: Project, data: Any): TransformManager {
        TODO("not implement")
    }

    /**
     * The variant argument must be a VariantScopeImpl, such as the scope returned by
     * newVariantScope below; any other type makes the cast throw ClassCastException before an
     * artifacts object exists.
     */
    override fun newVariantArtifacts(project: Project, data: Any, variant: Any): VariantArtifacts {
        return VariantArtifactsImpl(project, data, variant as VariantScopeImpl)
    }

    override fun newBuildType(project: Project, data: Any): BuildType {
        return BuildTypeImpl(project, data)
    }

    /**
     * Only the project is needed, and the shared TaskFactoryImpl from the internal package is
     * returned rather than a class from this package.
     */
    override fun newTaskFactory(project: Project): TaskFactory {
        return TaskFactoryImpl(project)
    }

    override fun newVariantCompatInternal(): VariantCompatInternal {
        TODO("not implement")
    }

    /**
     * Wraps the plugin's variant manager object; LibraryPluginImpl.get_variantManager is one
     * source of that untyped value.
     */
    override fun newVariantManager(project: Project, data: Any): VariantManager {
        return VariantManagerImpl(project, data)
    }

    /**
     * Builds a fresh wrapper on each call, so two calls with the same data give two distinct
     * VariantScopeImpl objects.
     */
    override fun newVariantScope(project: Project, data: Any): VariantScope {
        return VariantScopeImpl(project, data)
    }

    /**
     * The three extension builders differ only in the wrapper class; each passes project and data
     * unchanged.
     */
    override fun newAppExtension(project: Project, data: Any): AppExtension {
        return AppExtensionImpl(project, data)
    }

    override fun newDynamicFeatureExtension(project: Project, data: Any): DynamicFeatureExtension {
        return DynamicFeatureExtensionImpl(project, data)
    }

    override fun newLibraryExtension(project: Project, data: Any): LibraryExtension {
        return LibraryExtensionImpl(project, data)
    }

    override fun newTaskCompat(task: Task): TaskCompat {
        TODO("not implement")
    }

    /**
     * LibraryPluginImpl checks its wrapped object against LibraryPlugin and exposes the plugin's
     * variantManager as Any.
     */
    override fun newLibraryPlugin(project: Project, data: Any): LibraryPlugin {
        return LibraryPluginImpl(project, data)
    }

    /**
     * App and dynamic-feature plugins follow the same pattern with their own wrapper classes from
     * this package.
     */
    override fun newAppPlugin(project: Project, data: Any): AppPlugin {
        return AppPluginImpl(project, data)
    }

    override fun newDynamicFeaturePlugin(project: Project, data: Any): DynamicFeaturePlugin {
        return DynamicFeaturePluginImpl(project, data)
    }

    override fun newGlobalScope(project: Project, data: Any, ext: Any?): GlobalScope {
        return GlobalScopeImpl(project, data)
    }

    override fun newVariantDslInfo(project: Project, data: Any): VariantDslInfo {
        TODO("not implement")
    }

    /**
     * The task wrappers are the only builders that take no Project; each pairs the Gradle task
     * with the VariantScope passed by the caller.
     */
    override fun newTaskMergeResources(task: Task, scope: VariantScope): TaskMergeResources {
        return TaskMergeResourcesImpl(task, scope)
    }

    override fun newTaskPackageApplication(task: Task, scope: VariantScope): TaskPackageApplication {
        return TaskPackageApplicationImpl(task, scope)
    }

    override fun newTaskProcessResource(task: Task, scope: VariantScope): TaskProcessResource {
        return TaskProcessResourceImpl(task, scope)
    }

    override fun newTaskMergeSourceSetFolders(task: Task, scope: VariantScope): TaskMergeSourceSetFolders {
        return TaskMergeSourceSetFoldersImpl(task, scope)
    }

    override fun newVariantType(project: Project, data: Any): VariantType {
        TODO("not implement")
    }

    /**
     * Unlike the other builders, this delegates to the package-level createVariantData function
     * instead of calling a constructor directly.
     */
    override fun newBaseVariantData(project: Project, data: Any): BaseVariantData {
        return createVariantData(project, data)
    }
}
