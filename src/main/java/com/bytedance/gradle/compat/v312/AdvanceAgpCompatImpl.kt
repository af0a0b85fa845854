/*
 * Adapts the Android Gradle plugin in the 3.0 to 3.1 range to the shared compat API. Most methods
 * find the real AGP plugin or the "android" extension on the project and pass that untyped object
 * to AGPFactory, which returns the matching compat wrapper. Dynamic feature support and the
 * transform API provider are not offered here and throw IllegalStateException. The AGP version
 * string is parsed once into a three-digit code that getVersionCode returns and isSupport checks.
 */
package com.bytedance.gradle.compat.v312

import com.android.builder.model.Version
import com.android.repository.Revision
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.AppExtension
import com.bytedance.gradle.compat.AppPlugin
import com.bytedance.gradle.compat.DynamicFeatureExtension
import com.bytedance.gradle.compat.DynamicFeaturePlugin
import com.bytedance.gradle.compat.LibraryExtension
import com.bytedance.gradle.compat.LibraryPlugin
import com.bytedance.gradle.compat.TaskCompat
import com.bytedance.gradle.compat.VariantManager
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.advance.TransformApiProvider
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.base.AbsAdvanceAgpCompat
import com.bytedance.gradle.compat.base.ObjectFactory
import com.bytedance.gradle.compat.extension.AgpCompatExtension
import org.gradle.api.Project
import org.gradle.api.Task

class AdvanceAgpCompatImpl : AbsAdvanceAgpCompat() {
    override fun withAppPlugin(project: Project): AppPlugin {
        // Gradle's getPlugin throws if the app plugin has not been applied, so call this only
        // after the Android application plugin is on the project.
        val plugin = project.plugins.getPlugin(com.android.build.gradle.AppPlugin::class.java)
        return ofAppPlugin(project, plugin)
    }

    override fun ofAppPlugin(project: Project, origin: Any): AppPlugin{
        return AGPFactory.newAppPlugin(project, origin)
    }

    override fun withLibraryPlugin(project: Project): LibraryPlugin {
        val plugin = project.plugins.getPlugin(com.android.build.gradle.LibraryPlugin::class.java)
        return ofLibraryPlugin(project, plugin)
    }

    override fun ofLibraryPlugin(project: Project, origin: Any): LibraryPlugin {
        return AGPFactory.newLibraryPlugin(project, origin)
    }

    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin {
        throw IllegalStateException("can't support dynamic feature")
    }

    override fun ofVariantScope(project: Project, origin: Any): VariantScope {
       return AGPFactory.newVariantScope(project, origin)
    }

    override fun ofVariantManager(project: Project, origin: Any): VariantManager {
        return AGPFactory.newVariantManager(project, origin)
    }

    /**
     * Reads the lazily parsed _version below, so the first call parses the AGP version string.
     */
    override fun getVersionCode(): Int = _version

    // AGP 3.0.0 up to (but not including) 3.2.0
    override fun isSupport(): Boolean {
        // For example, 3.1.4 gives 314, which is in range, while 3.2.0 gives 320, which is out of
        // range.
        return _version in 300..319
    }

    override fun getVersion(): String = Version.ANDROID_GRADLE_PLUGIN_VERSION

    // Encodes major.minor.micro as a single number, e.g. 3.1.2 -> 312
    private val _version by lazy(LazyThreadSafetyMode.NONE) {
        val revision = Revision.parseRevision(getVersion())
        revision.major * 100 + revision.minor * 10 + revision.micro
    }

    override fun taskCompat(task: Task): TaskCompat {
        return AGPFactory.newTaskCompat(task)
    }

    override fun variantCompat(): VariantCompatInternal {
        return AGPFactory.newVariantCompatInternal()
    }

    override fun transformApiProvider(): TransformApiProvider {
        throw IllegalStateException("can't support api")
    }

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension {
        throw IllegalStateException("can't support dynamic feature")
    }

    override fun withAppExtension(project: Project) : AppExtension{
        // getByName throws if the project has no extension named "android", and the object it
        // returns is passed to AGPFactory untyped.
        val oa = project.extensions.getByName("android")
        return AGPFactory.newAppExtension(project, oa)
    }

    override fun withLibraryExtension(project: Project) : LibraryExtension{
        val oa = project.extensions.getByName("android")
        return AGPFactory.newLibraryExtension(project, oa)
    }

    /**
     * The getter builds a new ObjectFactoryImpl on every access and caches nothing.
     */
    override val objectFactory: ObjectFactory get() {
        return ObjectFactoryImpl()
    }

    override fun getCompatExtension(): AgpCompatExtension {
        return AgpCompatExtensionImpl()
    }
}
