/*
 * Adds transform-related extension properties: the Task, Project and compat variant behind a
 * Context or TransformInvocation.
 */
package com.bytedance.gradle.compat.extension

import com.android.build.api.transform.Context
import com.android.build.api.transform.TransformInvocation
import com.bytedance.gradle.compat.AGP
import com.bytedance.gradle.compat.AppExtension
import com.bytedance.gradle.compat.BaseVariant
import com.bytedance.gradle.compat.LibraryExtension

import org.gradle.api.Project
import org.gradle.api.Task

val Context.task: Task
    get() {
        // A HookContext answers directly; any other context is resolved through AGPExtImpl.
        if (this is HookContext) {
            return getHookTask()
        } else {
            val context = this
            // Inside run, AGPExtImpl is an implicit receiver, so its member extension Context.task
            // takes priority over this top-level property and does not recurse. The context
            // variable keeps the Context reference, because this now means AGPExtImpl.
            return AGPExtImpl.run { context.task }
        }
    }

val TransformInvocation.project: Project
    get() {
        return context.task.project
    }

val TransformInvocation.variant: BaseVariant
    get() {
        val extension = AGP.withAndroidExtension(project)
        return if (extension is AppExtension || extension is LibraryExtension) {
            // The suffix picks the list, for example "debugAndroidTest" searches testVariants. The
            // single call throws unless exactly one variant has that name.
            if (context.variantName.endsWith("AndroidTest")) {
                extension.testVariants.single { it.name == context.variantName }
            } else if (context.variantName.endsWith("UnitTest")) {
                extension.unitTestVariants.single { it.name == context.variantName }
            } else {
                extension.variants.single { it.name == context.variantName }
            }
        } else {
            // Any other extension kind is rejected.
            throw IllegalStateException("variant not found")
        }
    }
