/*
 * Creates compat wrappers from raw AGP or Gradle objects, which arrive untyped as Any together
 * with the owning Project. There is one creator per wrapped concept: global scope, signing,
 * variant artifacts and data, extensions, plugins, build types, transforms, variant management and
 * task wrappers. Callers hand in the underlying object, and a concrete factory decides how to read
 * it. Task-related creators instead take the Gradle Task itself, plus a VariantScope where the
 * task's behaviour depends on its variant.
 */
package com.bytedance.gradle.compat.base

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

import org.gradle.api.Project
import org.gradle.api.Task

interface ObjectFactory {
    /**
     * ext defaults to null, so callers may omit it when no extension object is at hand.
     */
    fun newGlobalScope(project: Project, data: Any, ext: Any? = null): GlobalScope
    fun newSigningConfig(project: Project, any: Any): SigningConfig
    /**
     * Needs both the raw data object and the variant it belongs to, unlike the single-object
     * creators below.
     */
    fun newVariantArtifacts(project: Project, data: Any, variant: Any): VariantArtifacts
    fun newBaseVariantData(project: Project, data: Any): BaseVariantData
    fun newTaskFactory(project: Project): TaskFactory

    fun newAppExtension(project: Project, data: Any): AppExtension
    fun newLibraryExtension(project: Project, data: Any): LibraryExtension
    fun newDynamicFeatureExtension(project: Project, data: Any): DynamicFeatureExtension
    fun newAppPlugin(project: Project, data: Any): AppPlugin
    fun newLibraryPlugin(project: Project, data: Any): LibraryPlugin
    fun newDynamicFeaturePlugin(project: Project, data: Any): DynamicFeaturePlugin
    fun newBuildType(project: Project, data: Any): BuildType
    fun newTransformManager(project: Project, data: Any): TransformManager


    fun newVariantManager(project: Project, data: Any): VariantManager
    fun newVariantDslInfo(project: Project, data: Any): VariantDslInfo
    fun newVariantScope(project: Project, data: Any): VariantScope
    fun newVariantType(project: Project, data: Any): VariantType

    /**
     * Takes no inputs, so whatever it returns cannot depend on a particular project or object.
     */
    fun newVariantCompatInternal(): VariantCompatInternal
    /**
     * Wraps any task with no variant context.
     */
    fun newTaskCompat(task: Task): TaskCompat
    /**
     * These four wrap a specific task kind and also receive the VariantScope the task was created
     * for.
     */
    fun newTaskProcessResource(task: Task, scope: VariantScope): TaskProcessResource
    fun newTaskMergeResources(task: Task, scope: VariantScope): TaskMergeResources
    fun newTaskMergeSourceSetFolders(task: Task, scope: VariantScope): TaskMergeSourceSetFolders
    fun newTaskPackageApplication(task: Task, scope: VariantScope): TaskPackageApplication
}
