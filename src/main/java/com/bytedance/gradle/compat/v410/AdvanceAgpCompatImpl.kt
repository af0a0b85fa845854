/*
 * Serves as the entry point for plugin versions 4.1.x. It reports the plugin version, accepts
 * packed codes 410 to 419, and builds compat wrappers for plugins, extensions, variant managers,
 * scopes and tasks. It finds the applied Android plugins by their internal plugin ids and the
 * extension by the name "android", then passes them to AGPFactory. The packed version code is
 * parsed once from the plugin's own version constant.
 */
package com.bytedance.gradle.compat.v410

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
import com.bytedance.gradle.compat.v410.tasks.TransformApiProviderImpl
import org.gradle.api.Project
import org.gradle.api.Task

class AdvanceAgpCompatImpl : AbsAdvanceAgpCompat() {

    override fun getVersion(): String {
        return Version.ANDROID_GRADLE_PLUGIN_VERSION
    }

    override fun getVersionCode(): Int {
        return _version
    }

    override fun isSupport(): Boolean {
        // For example, 4.1.3 packs to 413 and is supported, while 4.2.0 packs to 420 and is
        // rejected.
        return _version in 410..419
    }

    override fun withLibraryPlugin(project: Project): LibraryPlugin {
        // Gradle's getPlugin by id throws when no plugin with that id is applied, so this must
        // only be called on a project that has the library plugin.
        return ofLibraryPlugin(project, project.plugins.getPlugin("com.android.internal.library"))
    }

    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin {
        return AGPFactory.newDynamicFeaturePlugin(
            project,
            project.plugins.getPlugin("com.android.internal.dynamic-feature")
        )
    }

    override fun withAppPlugin(project: Project): AppPlugin {
        return ofAppPlugin(project, project.plugins.getPlugin("com.android.internal.application"))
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

    override fun taskCompat(task: Task): TaskCompat {
        return AGPFactory.newTaskCompat(task)
    }

    override fun variantCompat(): VariantCompatInternal {
        return AGPFactory.newVariantCompatInternal()
    }

    override fun transformApiProvider(): TransformApiProvider {
        return TransformApiProviderImpl()
    }

    override fun withAppExtension(project: Project): AppExtension {
        // getByName throws if the project has no extension named "android", so the Android plugin
        // has to be applied first.
        return AGPFactory.newAppExtension(project, project.extensions.getByName("android"))
    }

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension {
        return AGPFactory.newDynamicFeatureExtension(
            project,
            project.extensions.getByName("android")
        )
    }

    override fun withLibraryExtension(project: Project): LibraryExtension {
        return AGPFactory.newLibraryExtension(
            project,
            project.extensions.getByName("android")
        )
    }

    override val objectFactory: ObjectFactory
        get() = ObjectFactoryImpl()

    override fun getCompatExtension(): AgpCompatExtension {
        return AgpCompatExtensionImpl()
    }

    // Plugin version packed as major * 100 + minor * 10 + micro, e.g. 4.1.0 -> 410
    private val _version by lazy(LazyThreadSafetyMode.NONE) {
        // The version string is parsed into major, minor and micro parts before packing.
        val androidPluginVersion = Revision.parseRevision(getVersion())
        androidPluginVersion.major * 100 + androidPluginVersion.minor * 10 + androidPluginVersion.micro
    }


}
