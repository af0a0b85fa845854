/*
 * Declares the version-independent contract for reaching Android Gradle plugin objects: plugin and
 * extension wrappers per project, module-type checks, task wrapping and version info. AgpEngine
 * exposes an implementation, and the AGP facade forwards to it.
 */
package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.extension.AgpCompatExtension
import org.gradle.api.Project
import org.gradle.api.Task

interface AgpCompat {
    fun withAppPlugin(project: Project): AppPlugin
    fun withLibraryPlugin(project: Project): LibraryPlugin
    fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin
    fun withAndroidPlugin(project: Project): AndroidPlugin

    fun withAppExtension(project: Project): AppExtension
    fun withLibraryExtension(project: Project): LibraryExtension
    fun withAndroidExtension(project: Project): AndroidExtension
    fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension

    fun isApplicationModule(project: Project): Boolean
    fun isBaseApplicationModule(project: Project): Boolean
    fun isDynamicFeatureModule(project: Project): Boolean
    fun isLibraryModule(project: Project): Boolean
    fun isAndroidModule(project: Project): Boolean

    fun taskCompat(task: Task): TaskCompat

    fun getCompatExtension(): AgpCompatExtension
    fun isSupport(): Boolean
    /**
     * AGP exposes these two as agpVersion and agpVersionCode.
     */
    fun getVersion(): String
    fun getVersionCode(): Int

    /**
     * with BaseAppExtension
     * @param project Project
     * @return AppExtension
     */
    fun withBaseAppExtension(project: Project): AppExtension
}
