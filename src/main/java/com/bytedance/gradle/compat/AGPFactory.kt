/*
 * Implements ObjectFactory by passing every call straight to globalObjectFactory, so callers can
 * name one stable object instead of the global value. The delegate is read once, when the object
 * is first initialized, and each later call goes to that same instance. Each method wraps an
 * untyped data or task argument into a compat type. Checking that the argument fits is left to the
 * delegate.
 */
package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.advance.TaskFactory
import com.bytedance.gradle.compat.advance.TaskMergeResources
import com.bytedance.gradle.compat.advance.TaskMergeSourceSetFolders
import com.bytedance.gradle.compat.advance.TaskPackageApplication
import com.bytedance.gradle.compat.advance.TaskProcessResource
import com.bytedance.gradle.compat.advance.TransformManager
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.base.ObjectFactory
import org.gradle.api.Project
import org.gradle.api.Task

object AGPFactory : ObjectFactory {
    /**
     * Evaluated once when AGPFactory is first touched, so whatever globalObjectFactory yields at
     * that moment serves every call after it.
     */
    private val delegate: ObjectFactory = globalObjectFactory
    override fun newAppExtension(project: Project, data: Any): AppExtension =
        delegate.newAppExtension(project, data)

    override fun newAppPlugin(project: Project, data: Any): AppPlugin =
        delegate.newAppPlugin(project, data)

    override fun newBaseVariantData(project: Project, data: Any): BaseVariantData =
        delegate.newBaseVariantData(project, data)

    override fun newBuildType(project: Project, data: Any): BuildType =
        delegate.newBuildType(project, data)

    override fun newDynamicFeatureExtension(project: Project, data: Any): DynamicFeatureExtension =
        delegate.newDynamicFeatureExtension(project, data)

    override fun newDynamicFeaturePlugin(project: Project, data: Any): DynamicFeaturePlugin =
        delegate.newDynamicFeaturePlugin(project, data)

    /**
     * ext is nullable and is passed on unchanged, so a missing extra object reaches the delegate
     * as null.
     */
    override fun newGlobalScope(project: Project, data: Any, ext: Any?): GlobalScope =
        delegate.newGlobalScope(project, data, ext)

    override fun newLibraryExtension(project: Project, data: Any): LibraryExtension =
        delegate.newLibraryExtension(project, data)

    override fun newLibraryPlugin(project: Project, data: Any): LibraryPlugin =
        delegate.newLibraryPlugin(project, data)

    /**
     * The parameter is named any instead of data, but it is forwarded the same way.
     */
    override fun newSigningConfig(project: Project, any: Any): SigningConfig =
        delegate.newSigningConfig(project, any)

    /**
     * Task-level wrappers take a Gradle Task rather than untyped data. The ones below also take a
     * VariantScope alongside the task.
     */
    override fun newTaskCompat(task: Task): TaskCompat =
        delegate.newTaskCompat(task)

    override fun newTaskFactory(project: Project): TaskFactory =
        delegate.newTaskFactory(project)

    override fun newTaskMergeResources(task: Task, scope: VariantScope): TaskMergeResources =
        delegate.newTaskMergeResources(task, scope)

    override fun newTaskMergeSourceSetFolders(
        task: Task,
        scope: VariantScope
    ): TaskMergeSourceSetFolders =
        delegate.newTaskMergeSourceSetFolders(task, scope)

    override fun newTaskPackageApplication(task: Task, scope: VariantScope): TaskPackageApplication =
        delegate.newTaskPackageApplication(task, scope)

    override fun newTaskProcessResource(task: Task, scope: VariantScope): TaskProcessResource =
        delegate.newTaskProcessResource(task, scope)

    override fun newTransformManager(project: Project, data: Any): TransformManager =
        delegate.newTransformManager(project, data)

    /**
     * Needs both the raw data and the variant object, which are forwarded in the same order.
     */
    override fun newVariantArtifacts(
        project: Project,
        data: Any,
        variant: Any
    ): VariantArtifacts =
        delegate.newVariantArtifacts(project, data, variant)

    /**
     * This is the only factory method with no project or data, so the delegate alone decides what
     * instance comes back.
     */
    override fun newVariantCompatInternal(): VariantCompatInternal =
        delegate.newVariantCompatInternal()

    override fun newVariantDslInfo(project: Project, data: Any): VariantDslInfo =
        delegate.newVariantDslInfo(project, data)

    override fun newVariantManager(project: Project, data: Any): VariantManager =
        delegate.newVariantManager(project, data)

    override fun newVariantScope(project: Project, data: Any): VariantScope =
        delegate.newVariantScope(project, data)

    override fun newVariantType(project: Project, data: Any): VariantType =
        delegate.newVariantType(project, data)

}
