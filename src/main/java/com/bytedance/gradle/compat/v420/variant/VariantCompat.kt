/*
 * Applies per-variant setup to a task made through a VariantTaskCreationAction. It can add a
 * dependency on the variant's pre-build task, and for Android variant tasks it sets the variant
 * name and the analytics build service. The variant is reached by casting the action's variantDes
 * to VariantScopeImpl and unwrapping its component, so any other descriptor type throws
 * ClassCastException.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.profile.AnalyticsService
import com.android.build.gradle.internal.services.getBuildServiceName
import com.android.build.gradle.internal.tasks.AndroidVariantTask
import com.bytedance.gradle.compat.VariantDes
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.advance.VariantTaskCreationAction
import org.gradle.api.Task
import org.gradle.api.services.BuildServiceRegistration

object VariantCompat : VariantCompatInternal {

    /**
     * variantDes must be this version's scope, made from a ComponentInfo or a BaseVariant.
     */
    override fun <TaskT : Task, VariantDesT : VariantDes> configureVariantTask(
        create: VariantTaskCreationAction<TaskT, VariantDesT>,
        task: TaskT
    ) {
        // configure dependsOnPreBuild.
        val variant = (create.variantDes as VariantScopeImpl).variant
        if (create.dependsOnPreBuildTask) {
            task.dependsOn(variant.taskContainer.preBuildTask)
        }

        // The analytics service is looked up by its registered build-service name. getByName
        // throws if the shared services hold no such registration.
        if (task is AndroidVariantTask) {
            // configure variant name
            task.variantName = variant.name
            // reassign analytics service
            task.analyticsService.set(
                (task.project.gradle.sharedServices.registrations.getByName(
                    getBuildServiceName(AnalyticsService::class.java)
                ) as BuildServiceRegistration<AnalyticsService, *>).service
            )
        }
    }

}
