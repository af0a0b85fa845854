/*
 * Static facade that forwards each query about the Android Gradle plugin to the lazily resolved
 * agpImpl, and hands out agpInternalImpl through advance(). No method here holds state of its own.
 * The first call of any method triggers the engine lookup behind agpImpl, so the engine must be
 * ready before then.
 */
package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.advance.AdvanceAgpCompat
import kotlin.jvm.JvmStatic
import org.gradle.api.Project

object AGP {
    @JvmStatic
    fun agpVersion(): String = agpImpl.getVersion()

    @JvmStatic
    fun agpVersionCode(): Int = agpImpl.getVersionCode()

    @JvmStatic
    fun advance(): AdvanceAgpCompat = agpInternalImpl

    @JvmStatic
    fun isSupport(): Boolean = agpImpl.isSupport()

    @JvmStatic
    fun withAppPlugin(project: Project): AppPlugin = agpImpl.withAppPlugin(project)

    @JvmStatic
    fun withLibraryPlugin(project: Project): LibraryPlugin = agpImpl.withLibraryPlugin(project)

    @JvmStatic
    fun withAndroidPlugin(project: Project): AndroidPlugin = agpImpl.withAndroidPlugin(project)

    @JvmStatic
    fun withAppExtension(project: Project): AppExtension = agpImpl.withBaseAppExtension(project)

    @JvmStatic
    fun withLibraryExtension(project: Project): LibraryExtension = agpImpl.withLibraryExtension(project)

    @JvmStatic
    fun withAndroidExtension(project: Project): AndroidExtension = agpImpl.withAndroidExtension(project)

    @JvmStatic
    fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension = agpImpl.withDynamicFeatureExtension(project)

    @JvmStatic
    fun isApplicationModule(project: Project): Boolean = agpImpl.isApplicationModule(project)

    @JvmStatic
    fun isBaseApplicationModule(project: Project): Boolean = agpImpl.isBaseApplicationModule(project)

    @JvmStatic
    fun isDynamicFeatureModule(project: Project): Boolean = agpImpl.isDynamicFeatureModule(project)

    @JvmStatic
    fun isLibraryModule(project: Project): Boolean = agpImpl.isLibraryModule(project)

    @JvmStatic
    fun isAndroidModule(project: Project): Boolean = agpImpl.isAndroidModule(project)
}
