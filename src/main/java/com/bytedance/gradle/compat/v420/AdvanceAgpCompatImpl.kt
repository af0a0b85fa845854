/*
 * Adapts the Android Gradle Plugin of the running build to the compat layer's interfaces for the
 * 4.2 line. It reads the AGP version and reports support only for codes 420 through 699. It looks
 * up the internal plugin objects and the "android" extension on a Project, then passes each raw
 * object to AGPFactory for wrapping. Variant, task, transform, object-factory and extension
 * helpers come from the same package.
 */
package com.bytedance.gradle.compat.v420

import com.android.builder.model.Version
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
import com.bytedance.gradle.compat.util.Revision
import com.bytedance.gradle.compat.v420.tasks.TransformApiProviderImpl
import org.gradle.api.Project
import org.gradle.api.Task
import kotlin.LazyThreadSafetyMode

class AdvanceAgpCompatImpl : AbsAdvanceAgpCompat() {
    /**
     * Read from AGP's own Version constant, so the result reflects the AGP on the build classpath.
     */
    override fun getVersion(): String = Version.ANDROID_GRADLE_PLUGIN_VERSION

    // AGP version as a number, e.g. 4.2.1 -> 421
    private val _version: Int by lazy(LazyThreadSafetyMode.NONE) {
        Revision.parseRevision(getVersion()).let {
            it.major * 100 + it.minor * 10 + it.micro
        }
    }

    override fun getVersionCode(): Int = _version

    /**
     * The range is inclusive: 4.2.0 gives 420 and is supported, 6.9.9 gives 699 and is supported,
     * and 7.0.0 gives 700 and is not.
     */
    override fun isSupport(): Boolean {
        return _version in 420..699
    }

    /**
     * Looks the plugin up by its internal id; Gradle's getPlugin throws if no plugin with that id
     * has been applied to the project.
     */
    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin {
        return AGPFactory.newDynamicFeaturePlugin(
            project,
            project.plugins.getPlugin("com.android.internal.dynamic-feature")
        )
    }

    /**
     * Goes through ofLibraryPlugin, so a plugin looked up here and one passed in directly are
     * wrapped the same way.
     */
    override fun withLibraryPlugin(project: Project): LibraryPlugin {
        return ofLibraryPlugin(
            project,
            project.plugins.getPlugin("com.android.internal.library")
        )
    }

    override fun withAppPlugin(project: Project): AppPlugin {
        return ofAppPlugin(
            project,
            project.plugins.getPlugin("com.android.internal.application")
        )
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
     * getByName throws when the project has no extension named android, so call this only after an
     * Android plugin has been applied.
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
     * This is a getter, so each read returns a new ObjectFactoryImpl rather than a shared one.
     */
    override val objectFactory: ObjectFactory get() {
        return ObjectFactoryImpl()
    }

    override fun getCompatExtension(): AgpCompatExtension {
        return AgpCompatExtensionImpl()
    }
}
