/*
 * Adapts the Android Gradle Plugin 3.4.x API to the compat interfaces. It reports the running
 * plugin version, decides whether this adapter applies, and hands out wrappers for plugins,
 * extensions, variant managers, scopes, tasks and transforms. Plugin and extension lookups pull
 * the raw object from the Gradle project and pass it, untyped, to AGPFactory or to an of* method,
 * which does the wrapping. The only state kept is the lazily parsed version number.
 */
package com.bytedance.gradle.compat.v342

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
import com.bytedance.gradle.compat.v342.tasks.TransformApiProviderImpl
import org.gradle.api.Project
import org.gradle.api.Task

internal class AdvanceAgpCompatImpl : AbsAdvanceAgpCompat() {

    override fun getVersion(): String {
        return Version.ANDROID_GRADLE_PLUGIN_VERSION
    }

    // Encodes major.minor.micro as one number, e.g. 3.4.2 -> 342
    private val _version by lazy(LazyThreadSafetyMode.NONE) {
        Revision.parseRevision(getVersion()).run {
            major * 100 + minor * 10 + micro
        }
    }

    override fun getVersionCode(): Int {
        return _version
    }

    /**
     * Accepts any 3.4.x release: 3.4.0 gives 340 and passes, 3.5.0 gives 350 and fails, and 3.3.2
     * gives 332 and fails.
     */
    override fun isSupport(): Boolean {
        return _version >= 340 && _version < 350
    }

    /**
     * getPlugin throws if the library plugin is not applied to the project, so call this only on
     * library modules; the same holds for the app and dynamic feature lookups.
     */
    override fun withLibraryPlugin(project: Project): LibraryPlugin {
        return ofLibraryPlugin(project, project.plugins.getPlugin(com.android.build.gradle.LibraryPlugin::class.java))
    }

    /**
     * Unlike the app and library lookups, this goes straight to AGPFactory rather than through an
     * of* method.
     */
    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin {
        return AGPFactory.newDynamicFeaturePlugin(project, project.plugins.getPlugin(com.android.build.gradle.DynamicFeaturePlugin::class.java))
    }

    override fun withAppPlugin(project: Project): AppPlugin {
        return ofAppPlugin(project, project.plugins.getPlugin(com.android.build.gradle.AppPlugin::class.java))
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

    /**
     * All three extension lookups read the extension registered as "android", and getByName throws
     * if there is none. The wrapper type depends on which method is called, not on the object
     * found.
     */
    override fun withAppExtension(project: Project): AppExtension {
        return AGPFactory.newAppExtension(project, project.extensions.getByName("android"))
    }

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension {
        return AGPFactory.newDynamicFeatureExtension(project, project.extensions.getByName("android"))
    }

    override fun withLibraryExtension(project: Project): LibraryExtension {
        return AGPFactory.newLibraryExtension(project, project.extensions.getByName("android"))
    }

    /**
     * A new ObjectFactoryImpl is built on every read of this property, and a new
     * AgpCompatExtensionImpl on every getCompatExtension call.
     */
    override val objectFactory: ObjectFactory get() {
        return ObjectFactoryImpl()
    }

    override fun getCompatExtension(): AgpCompatExtension {
        return AgpCompatExtensionImpl()
    }

}
