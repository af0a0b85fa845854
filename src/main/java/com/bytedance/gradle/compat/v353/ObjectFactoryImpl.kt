/*
 * Builds the v353 wrappers behind the ObjectFactory interface, so callers get compat types without
 * naming version-specific classes. Most methods take the Gradle project plus an untyped data
 * object and pass both unchanged to the matching v353 class. The task wrappers take a Gradle Task
 * and a VariantScope instead. The factory keeps no fields, so its methods can be called in any
 * order. Some wrappers still expect inputs made by earlier calls, such as the VariantScopeImpl
 * that newVariantArtifacts casts to.
 */
package com.bytedance.gradle.compat.v353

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
import com.bytedance.gradle.compat.v353.artifacts.VariantArtifactsImpl
import com.bytedance.gradle.compat.v353.tasks.TaskCompatImpl
import com.bytedance.gradle.compat.v353.tasks.TaskMergeResourcesImpl
import com.bytedance.gradle.compat.v353.tasks.TaskMergeSourceSetFoldersImpl
import com.bytedance.gradle.compat.v353.tasks.TaskPackageApplicationImpl
import com.bytedance.gradle.compat.v353.tasks.TaskProcessResourceImpl
import com.bytedance.gradle.compat.v353.tasks.TransformManagerImpl
import com.bytedance.gradle.compat.v353.variant.BuildTypeImpl
import com.bytedance.gradle.compat.v353.variant.GlobalScopeImpl
import com.bytedance.gradle.compat.v353.variant.SigningConfigImpl
import com.bytedance.gradle.compat.v353.variant.VariantCompat
import com.bytedance.gradle.compat.v353.variant.createVariantData
import com.bytedance.gradle.compat.v353.variant.VariantDslImpl
import com.bytedance.gradle.compat.v353.variant.VariantManagerImpl
import com.bytedance.gradle.compat.v353.variant.VariantScopeImpl
import com.bytedance.gradle.compat.v353.variant.VariantTypeImpl

import org.gradle.api.Project
import org.gradle.api.Task

class ObjectFactoryImpl : ObjectFactory {
    /**
     * Goes through the createVariantData extension function on Project rather than a constructor,
     * so how data is wrapped is decided in that function.
     */
    override fun newBaseVariantData(project: Project, data: Any): BaseVariantData {
        return project.createVariantData(data)
    }

    override fun newTransformManager(project: Project, data: Any): TransformManager {
        return TransformManagerImpl(project, data)
    }

    override fun newVariantArtifacts(project: Project, data: Any, variant: Any): VariantArtifacts {
        // Both untyped arguments are cast before construction: data must be a BuildArtifactsHolder
        // and variant a VariantScopeImpl, such as the value returned by newVariantScope below.
        // Passing, for example, some other scope object as variant throws ClassCastException here,
        // before the wrapper is built.
        return VariantArtifactsImpl(project, data as BuildArtifactsHolder, variant as VariantScopeImpl)
    }

    override fun newBuildType(project: Project, data: Any): BuildType {
        return BuildTypeImpl(project, data)
    }

    override fun newTaskFactory(project: Project): TaskFactory {
        // Needs only the project; the returned factory is the TaskFactoryImpl from the internal
        // package, not a v353 class.
        return TaskFactoryImpl(project)
    }

    override fun newVariantCompatInternal(): VariantCompatInternal {
        // Returns VariantCompat itself with no arguments, so every call hands back the same value
        // rather than building a new one.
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
        // Task wrappers are built from the Gradle Task alone, with no project argument.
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

    override fun newTaskMergeResources(task: Task, scope:VariantScope): TaskMergeResources {
        // This and the next three task wrappers take the VariantScope compat wrapper, not a raw
        // object, so a caller must already hold a VariantScope, for instance one from
        // newVariantScope.
        return TaskMergeResourcesImpl(task, scope)
    }

    override fun newTaskPackageApplication(task: Task, scope: VariantScope): TaskPackageApplication {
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

    override fun newSigningConfig(project: Project, any: Any): SigningConfig {
        // The untyped argument is named any here but is forwarded exactly as data is in the other
        // methods.
        return SigningConfigImpl(project, any)
    }
}
