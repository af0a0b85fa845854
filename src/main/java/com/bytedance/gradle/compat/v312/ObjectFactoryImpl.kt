/*
 * Implements the ObjectFactory contract for the v312 package. It turns raw objects passed in as
 * Any, together with the Gradle Project or Task they belong to, into typed wrappers from the v312
 * variant, tasks and artifacts packages. Each supported method that uses a constructor passes its
 * arguments straight through and returns a new wrapper on every call. No state is kept between
 * calls, so they can be made in any order. Requests for dynamic-feature objects throw
 * IllegalStateException through Kotlin's error.
 */
package com.bytedance.gradle.compat.v312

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
import com.bytedance.gradle.compat.v312.artifacts.VariantArtifactsImpl
import com.bytedance.gradle.compat.v312.tasks.TaskMergeResourcesImpl
import com.bytedance.gradle.compat.v312.tasks.TaskMergeSourceSetFoldersImpl
import com.bytedance.gradle.compat.v312.tasks.TaskPackageApplicationImpl
import com.bytedance.gradle.compat.v312.tasks.TaskProcessResourceImpl
import com.bytedance.gradle.compat.v312.variant.BuildTypeImpl
import com.bytedance.gradle.compat.v312.variant.GlobalScopeImpl
import com.bytedance.gradle.compat.v312.variant.SigningConfigImpl
import com.bytedance.gradle.compat.v312.variant.createVariantData
import com.bytedance.gradle.compat.v312.variant.VariantManagerImpl
import com.bytedance.gradle.compat.v312.variant.VariantScopeImpl

import org.gradle.api.Project
import org.gradle.api.Task

class ObjectFactoryImpl : ObjectFactory {
    override fun newSigningConfig(project: Project, any: Any): SigningConfig {
        return SigningConfigImpl(project, any)
    }

    override fun newTransformManager(project: Project, data: Any): TransformManager {
        TODO("not implement")
    }

    /**
     * The variant argument is cast to VariantScopeImpl, not just VariantScope. It must therefore
     * be a scope built by this package's implementation, such as one from newVariantScope; any
     * other object throws ClassCastException before the wrapper is built.
     */
    override fun newVariantArtifacts(project: Project, data: Any, variant: Any): VariantArtifacts {
        return VariantArtifactsImpl(project, data, variant as VariantScopeImpl)
    }

    override fun newBuildType(project: Project, data: Any): BuildType {
        return BuildTypeImpl(project, data)
    }

    /**
     * TaskFactoryImpl comes from the shared internal package rather than v312, and it needs only
     * the Project, with no wrapped data object.
     */
    override fun newTaskFactory(project: Project): TaskFactory {
         return TaskFactoryImpl(project)
    }

    override fun newVariantCompatInternal(): VariantCompatInternal {
        TODO("not implement")
    }

    override fun newVariantManager(project: Project, data: Any): VariantManager {
        return VariantManagerImpl(project, data)
    }

    override fun newVariantScope(project: Project, data: Any): VariantScope {
        return VariantScopeImpl(project, data)
    }

    /**
     * newDynamicFeaturePlugin refuses in the same way. Dynamic-feature modules must not be routed
     * through this factory, because error throws IllegalStateException as soon as it is called.
     */
    override fun newDynamicFeatureExtension(project: Project, data: Any): DynamicFeatureExtension {
        error("can't support dynamic feature")
    }

    /**
     * The app and library extension and plugin classes live in this same v312 package, which is
     * why they need no import.
     */
    override fun newAppExtension(project: Project, data: Any): AppExtension {
        return AppExtensionImpl(project, data)
    }

    override fun newLibraryExtension(project: Project, data: Any): LibraryExtension {
        return LibraryExtensionImpl(project, data)
    }

    override fun newTaskCompat(task: Task): TaskCompat {
        TODO("not implement")
    }

    override fun newLibraryPlugin(project: Project, data: Any): LibraryPlugin {
        return LibraryPluginImpl(project, data)
    }

    override fun newAppPlugin(project: Project, data: Any): AppPlugin {
        return AppPluginImpl(project, data)
    }

    override fun newDynamicFeaturePlugin(project: Project, data: Any): DynamicFeaturePlugin {
        error("can't support dynamic feature")
    }

    /**
     * ext is accepted only to match the ObjectFactory signature and is not passed on.
     * GlobalScopeImpl is built from project and data alone, so any ext value, null included, gives
     * the same result.
     */
    override fun newGlobalScope(project: Project, data: Any, ext: Any?): GlobalScope {
        return GlobalScopeImpl(project, data)
    }

    override fun newVariantDslInfo(project: Project, data: Any): VariantDslInfo {
        TODO("not implement")
    }

    /**
     * Each task wrapper from here on takes the Gradle Task plus the VariantScope interface rather
     * than the Impl type. Unlike newVariantArtifacts, no cast happens, so any VariantScope
     * implementation is accepted at this point.
     */
    override fun newTaskMergeResources(task: Task, scope: VariantScope): TaskMergeResources {
        return TaskMergeResourcesImpl(task, scope)
    }

    override fun newTaskPackageApplication(task: Task, scope: VariantScope): TaskPackageApplication {
        return TaskPackageApplicationImpl(task, scope)
    }

    override fun newTaskProcessResource(
        task: Task, scope: VariantScope
    ): TaskProcessResource {
        return TaskProcessResourceImpl(task, scope)
    }

    override fun newTaskMergeSourceSetFolders(task: Task, scope: VariantScope): TaskMergeSourceSetFolders {
        return TaskMergeSourceSetFoldersImpl(task, scope)
    }

    override fun newVariantType(project: Project, data: Any): VariantType {
        TODO("not implement")
    }

    /**
     * Unlike the other supported methods, this one delegates to the top-level createVariantData
     * function instead of calling a constructor. How the BaseVariantData is built from project and
     * data is decided there, not here.
     */
    override fun newBaseVariantData(project: Project, data: Any): BaseVariantData {
        return createVariantData(project, data)
    }
}
