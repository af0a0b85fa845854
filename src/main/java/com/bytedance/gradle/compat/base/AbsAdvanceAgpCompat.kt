/*
 * Classifies a project as application, dynamic-feature or library purely by which Android plugin
 * ids it has applied. These checks choose which plugin or extension wrapper to return. A
 * dynamic-feature module counts as an application module and as an Android module. Its extension
 * still goes through withBaseAppExtension, where it gets the dynamic-feature wrapper. A project
 * with none of the three ids makes the withAndroid* methods throw IllegalStateException.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.AndroidExtension
import com.bytedance.gradle.compat.AndroidPlugin
import com.bytedance.gradle.compat.AppExtension
import com.bytedance.gradle.compat.advance.TaskFactory
import com.bytedance.gradle.compat.internal.AdvanceAgpCompatInternal
import org.gradle.api.Project

/**
 * What every AGP line does alike: module-type checks by the applied plugin ids, and the choice of
 * plugin and extension wrapper by module type. Each vNNN.AdvanceAgpCompatImpl adds the rest.
 */
abstract class AbsAdvanceAgpCompat : PrivateAgpCompat, AdvanceAgpCompatInternal {

    override fun isApplicationModule(project: Project): Boolean {
        // E.g. a project applying only com.android.dynamic-feature returns true here.
        return isBaseApplicationModule(project) || isDynamicFeatureModule(project)
    }

    /**
     * The installable base module: the one that applies com.android.application.
     */
    override fun isBaseApplicationModule(project: Project): Boolean {
        return project.plugins.hasPlugin("com.android.application")
    }

    override fun isDynamicFeatureModule(project: Project): Boolean {
        return project.plugins.hasPlugin("com.android.dynamic-feature")
    }

    override fun isLibraryModule(project: Project): Boolean {
        return project.plugins.hasPlugin("com.android.library")
    }

    override fun isAndroidModule(project: Project): Boolean {
        // Dynamic features count here through isApplicationModule.
        return isApplicationModule(project) || isLibraryModule(project)
    }

    override fun withAndroidPlugin(project: Project): AndroidPlugin {
        // Checked first-match in this order, so a project applying several of these ids gets the
        // earliest match.
        return when {
            isBaseApplicationModule(project) -> withAppPlugin(project)
            isDynamicFeatureModule(project) -> withDynamicFeaturePlugin(project)
            // Reached only when neither application id is applied.
            isLibraryModule(project) -> withLibraryPlugin(project)
            else -> error("not an android module: ${project.path}")
        }
    }

    override fun withAndroidExtension(project: Project): AndroidExtension {
        return when {
            // Covers dynamic features too, which withBaseAppExtension then routes to their own
            // wrapper.
            isApplicationModule(project) -> withBaseAppExtension(project)
            isLibraryModule(project) -> withLibraryExtension(project)
            else -> error("not an android module: ${project.path}")
        }
    }

    /**
     * The app-shaped extension of an application or dynamic-feature module.
     */
    override fun withBaseAppExtension(project: Project): AppExtension {
        // Dynamic feature is checked first; any other module gets the plain app extension.
        return if (isDynamicFeatureModule(project)) withDynamicFeatureExtension(project) else withAppExtension(project)
    }

    override fun taskFactory(project: Project): TaskFactory {
        return AGPFactory.newTaskFactory(project)
    }
}
