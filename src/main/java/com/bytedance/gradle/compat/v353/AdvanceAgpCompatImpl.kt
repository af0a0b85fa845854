/*
 * Adapts the Android Gradle Plugin 3.5.x line to the project's version-neutral compat API. The
 * version string from AGP is parsed once into a three-digit code, which both getVersionCode and
 * isSupport read. The with... methods look up the applied plugin or the "android" extension on a
 * Project. The of... and with... methods then hand the raw AGP object to AGPFactory, which returns
 * the matching wrapper. The remaining factories build this package's own implementations.
 */
package com.bytedance.gradle.compat.v353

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
import com.bytedance.gradle.compat.v353.tasks.TransformApiProviderImpl
import org.gradle.api.Project
import org.gradle.api.Task

class AdvanceAgpCompatImpl : AbsAdvanceAgpCompat() {
    // Encodes major.minor.micro as one number, e.g. 3.5.3 -> 353
    private val _version: Int by lazy(LazyThreadSafetyMode.NONE) {
        // Computed on first read without locking and cached afterwards, so getVersion is parsed
        // only once per instance.
        Revision.parseRevision(getVersion()).let { it.major * 100 + it.minor * 10 + it.micro }
    }

    override fun getCompatExtension(): AgpCompatExtension {
        // A new instance is returned on every call; nothing is cached.
        return AgpCompatExtensionImpl()
    }

    override fun getVersion(): String {
        // Read from the AGP classes on the build classpath, so the result reflects the plugin
        // version actually loaded.
        return com.android.builder.model.Version.ANDROID_GRADLE_PLUGIN_VERSION
    }

    override fun getVersionCode(): Int {
        return _version
    }

    override fun isSupport(): Boolean {
        // Only 3.5.0 through 3.5.9 pass: for example, 3.5.3 gives 353, which is accepted, and
        // 3.6.0 gives 360, which is rejected.
        return _version in 350..359
    }

    override fun withLibraryPlugin(project: Project): LibraryPlugin {
        // Gradle's getPlugin throws if the library plugin has not been applied to the project, so
        // call this only after the plugin is applied.
        val p: com.android.build.gradle.LibraryPlugin =
            project.plugins.getPlugin(com.android.build.gradle.LibraryPlugin::class.java)
        // Routed through ofLibraryPlugin, so wrapping follows the same path as callers that
        // already hold the plugin object.
        return ofLibraryPlugin(project, p)
    }

    override fun withAppPlugin(project: Project): AppPlugin {
        val p: com.android.build.gradle.AppPlugin =
            project.plugins.getPlugin(com.android.build.gradle.AppPlugin::class.java)
        return ofAppPlugin(project, p)
    }

    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin {
        val p: com.android.build.gradle.DynamicFeaturePlugin =
            project.plugins.getPlugin(com.android.build.gradle.DynamicFeaturePlugin::class.java)
        // Unlike the app and library variants of this method, this one calls AGPFactory directly
        // rather than going through an of... method.
        return AGPFactory.newDynamicFeaturePlugin(project, p)
    }

    override fun ofAppPlugin(project: Project, origin: Any): AppPlugin {
        return AGPFactory.newAppPlugin(project, origin)
    }

    override fun ofLibraryPlugin(project: Project, origin: Any): LibraryPlugin {
        return AGPFactory.newLibraryPlugin(project, origin)
    }

    override fun ofVariantManager(project: Project, origin: Any): VariantManager {
        return AGPFactory.newVariantManager(project, origin)
    }

    override fun ofVariantScope(project: Project, origin: Any): VariantScope {
        return AGPFactory.newVariantScope(project, origin)
    }

    override fun withAppExtension(project: Project): AppExtension {
        // Gradle's getByName throws if no "android" extension is registered. The wrapper type
        // follows from which method is called, not from the extension's runtime class.
        return AGPFactory.newAppExtension(project, project.extensions.getByName("android"))
    }

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension {
        return AGPFactory.newDynamicFeatureExtension(
            project,
            project.extensions.getByName("android")
        )
    }

    override fun withLibraryExtension(project: Project): LibraryExtension {
        return AGPFactory.newLibraryExtension(project, project.extensions.getByName("android"))
    }

    override fun taskCompat(task: Task): TaskCompat {
        return AGPFactory.newTaskCompat(task)
    }

    override fun transformApiProvider(): TransformApiProvider {
        return TransformApiProviderImpl()
    }

    override fun variantCompat(): VariantCompatInternal {
        return AGPFactory.newVariantCompatInternal()
    }

    override val objectFactory: ObjectFactory get() {
        // The getter builds a fresh ObjectFactoryImpl on every access.
        return ObjectFactoryImpl()
    }
}
