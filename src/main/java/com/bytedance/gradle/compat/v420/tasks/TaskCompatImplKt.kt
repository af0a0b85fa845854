/*
 * Finds the plugin's analytics build service among the Gradle shared services registered for a
 * project.
 */
@file:JvmName("TaskCompatImplKt")

package com.bytedance.gradle.compat.v420.tasks

import com.android.build.gradle.internal.profile.AnalyticsService

import org.gradle.api.Project
import org.gradle.api.provider.Provider
import org.gradle.api.services.BuildServiceRegistration
import org.gradle.api.services.internal.DefaultBuildServicesRegistry

internal fun getAnalyticsService(project: Project): Provider<AnalyticsService>? {

    // The first registration whose name starts with the AnalyticsService class name wins, and null
    // results if the registry is not the default implementation or if nothing matches.
    val look: BuildServiceRegistration<*, *>? = (project.gradle.sharedServices as? DefaultBuildServicesRegistry)?.registrations?.toList()
            ?.firstOrNull { look ->
                look.name.startsWith(AnalyticsService::class.java.name)
            }

    return look?.service as? Provider<AnalyticsService>
}
