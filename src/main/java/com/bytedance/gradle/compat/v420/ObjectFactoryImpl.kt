/*
 * Builds the compat wrapper objects from one fixed set of implementation classes. Each method
 * takes a raw build object, typed as Any, along with the Gradle Project or Task it belongs to. It
 * returns the matching implementation behind the shared compat interface. This class keeps no
 * state, and each constructor call here yields a new wrapper. Some factories expect objects made
 * by others: newVariantArtifacts needs a scope made by newVariantScope, and the task factories
 * take an already wrapped VariantScope, so scopes must exist before the artifact and task wrappers
 * that use them.
 */
package com.bytedance.gradle.compat.v420

import com.android.build.api.artifact.impl.ArtifactsImpl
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
import com.bytedance.gradle.compat.v420.artifacts.VariantArtifactsImpl
import com.bytedance.gradle.compat.v420.tasks.TaskCompatImpl
import com.bytedance.gradle.compat.v420.tasks.TaskMergeResourcesImpl
import com.bytedance.gradle.compat.v420.tasks.TaskMergeSourceSetFoldersImpl
import com.bytedance.gradle.compat.v420.tasks.TaskPackageApplicationImpl
import com.bytedance.gradle.compat.v420.tasks.TaskProcessResourceImpl
import com.bytedance.gradle.compat.v420.tasks.TransformManagerImpl
import com.bytedance.gradle.compat.v420.variant.BuildTypeImpl
import com.bytedance.gradle.compat.v420.variant.GlobalScopeImpl
import com.bytedance.gradle.compat.v420.variant.SigningConfigImpl
import com.bytedance.gradle.compat.v420.variant.VariantCompat
import com.bytedance.gradle.compat.v420.variant.createVariantData
import com.bytedance.gradle.compat.v420.variant.VariantDslImpl
import com.bytedance.gradle.compat.v420.variant.VariantManagerImpl
import com.bytedance.gradle.compat.v420.variant.VariantScopeImpl
import com.bytedance.gradle.compat.v420.variant.VariantTypeImpl

import org.gradle.api.Project
import org.gradle.api.Task

class ObjectFactoryImpl : ObjectFactory {
    /**
     * The raw signing configuration is passed through with no type check, so SigningConfigImpl
     * alone decides how to read it and fails on anything it cannot handle.
     */
    override fun newSigningConfig(project: Project, any: Any): SigningConfig {
        return SigningConfigImpl(project, any)
    }

    override fun newTransformManager(project: Project, data: Any): TransformManager {
        return TransformManagerImpl(project, data)
    }

    override fun newVariantArtifacts(
        project: Project,
        data: Any,
        variant: Any
    ): VariantArtifacts {
        // data must be the Android Gradle plugin's ArtifactsImpl. variant must be the
        // VariantScopeImpl wrapper returned by newVariantScope, not the raw scope it wraps. Any
        // other type fails here with ClassCastException before a wrapper is built, unlike the
        // other factories, which defer every check to the wrapper.
        return VariantArtifactsImpl(project, data as ArtifactsImpl, variant as VariantScopeImpl)
    }

    override fun newBuildType(project: Project, data: Any): BuildType {
        return BuildTypeImpl(project, data)
    }

    override fun newTaskFactory(project: Project): TaskFactory {
        // This is the only factory that takes no raw object, and it uses the implementation from
        // the shared internal package rather than one from this package.
        return TaskFactoryImpl(project)
    }

    override fun newVariantCompatInternal(): VariantCompatInternal {
        // Returns VariantCompat itself instead of constructing anything, so all callers share a
        // single instance and whatever state it holds.
        return VariantCompat
    }

    override fun newVariantManager(project: Project, data: Any): VariantManager {
        return VariantManagerImpl(project, data)
    }

    override fun newVariantScope(project: Project, data: Any): VariantScope {
        return VariantScopeImpl(project, data)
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

    override fun newTaskCompat(task: Task): TaskCompat {
        // Wraps a Gradle Task directly, without a Project argument or a raw object to cast.
        return TaskCompatImpl(task)
    }

    override fun newLibraryPlugin(project: Project, data: Any): LibraryPlugin {
        return LibraryPluginImpl(project, data)
    }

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
        return VariantDslImpl(project, data)
    }

    override fun newTaskMergeResources(task: Task, scope: VariantScope): TaskMergeResources {
        // This and the other task factories below pair the task with a VariantScope that is
        // already a compat wrapper, so callers must build the scope through newVariantScope first.
        return TaskMergeResourcesImpl(task, scope)
    }

    override fun newTaskPackageApplication(
        task: Task,
        scope: VariantScope
    ): TaskPackageApplication {
        return TaskPackageApplicationImpl(task, scope)
    }

    override fun newTaskProcessResource(task: Task, scope: VariantScope): TaskProcessResource {
        return TaskProcessResourceImpl(task, scope)
    }

    override fun newTaskMergeSourceSetFolders(
        task: Task,
        scope: VariantScope
    ): TaskMergeSourceSetFolders {
        return TaskMergeSourceSetFoldersImpl(task, scope)
    }

    override fun newVariantType(project: Project, data: Any): VariantType {
        return VariantTypeImpl(project, data)
    }

    override fun newBaseVariantData(project: Project, data: Any): BaseVariantData {
        // Delegates to createVariantData rather than calling a constructor, so which
        // BaseVariantData implementation comes back is chosen inside that function.
        return createVariantData(project, data)
    }

}
