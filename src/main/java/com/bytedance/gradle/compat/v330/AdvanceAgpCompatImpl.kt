/*
 * Adapts Android Gradle Plugin releases whose packed version falls in 320..339 to the project's
 * compatibility interfaces. Plugins and the "android" extension are looked up on a Gradle project,
 * and each raw AGP object is passed to AGPFactory, which returns the matching wrapper. The of*
 * methods wrap objects a caller already holds. The packed version number decides isSupport, and
 * this implementation offers no transform API provider.
 */
package com.bytedance.gradle.compat.v330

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

internal class AdvanceAgpCompatImpl : AbsAdvanceAgpCompat() {

    override fun getVersion(): String = Version.ANDROID_GRADLE_PLUGIN_VERSION

    override fun getVersionCode(): Int = _version

    /**
     * Packed range check: 3.2.1 packs to 321 and passes, while 3.4.0 packs to 340 and fails.
     */
    override fun isSupport(): Boolean = _version in 320..339

    /**
     * getPlugin throws Gradle's UnknownPluginException when the library plugin is not applied, so
     * call this only on library modules; the app and dynamic-feature lookups behave the same way.
     */
    override fun withLibraryPlugin(project: Project): LibraryPlugin =
        project.plugins.getPlugin(com.android.build.gradle.LibraryPlugin::class.java)
            .let { ofLibraryPlugin(project, it) }

    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin =
        project.plugins.getPlugin(com.android.build.gradle.DynamicFeaturePlugin::class.java)
            .let { AGPFactory.newDynamicFeaturePlugin(project, it) }

    override fun withAppPlugin(project: Project): AppPlugin =
        project.plugins.getPlugin(com.android.build.gradle.AppPlugin::class.java)
            .let { ofAppPlugin(project, it) }

    override fun ofAppPlugin(project: Project, origin: Any): AppPlugin = AGPFactory.newAppPlugin(project, origin)

    override fun ofLibraryPlugin(project: Project, origin: Any): LibraryPlugin =
        AGPFactory.newLibraryPlugin(project, origin)

    override fun ofVariantManager(project: Project, origin: Any): VariantManager =
        AGPFactory.newVariantManager(project, origin)

    override fun ofVariantScope(project: Project, origin: Any): VariantScope =
        AGPFactory.newVariantScope(project, origin)

    override fun taskCompat(task: Task): TaskCompat = AGPFactory.newTaskCompat(task)

    override fun variantCompat(): VariantCompatInternal = AGPFactory.newVariantCompatInternal()

    /**
     * Callers always get IllegalStateException here, because this implementation builds no
     * TransformApiProvider.
     */
    override fun transformApiProvider(): TransformApiProvider =
        throw IllegalStateException("can't support api")

    /**
     * getByName throws when no extension named "android" exists. The dynamic-feature and library
     * methods below use the same lookup, so the wrapper type depends only on which method the
     * caller picks.
     */
    override fun withAppExtension(project: Project): AppExtension =
        project.extensions.getByName("android")
            .let { AGPFactory.newAppExtension(project, it) }

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension =
        project.extensions.getByName("android")
            .let { AGPFactory.newDynamicFeatureExtension(project, it) }

    override fun withLibraryExtension(project: Project): LibraryExtension =
        project.extensions.getByName("android")
            .let { AGPFactory.newLibraryExtension(project, it) }

    /**
     * Each read builds a new ObjectFactoryImpl, because nothing is cached.
     */
    override val objectFactory: ObjectFactory get() = ObjectFactoryImpl()

    /**
     * Each call also returns a new instance.
     */
    override fun getCompatExtension(): AgpCompatExtension = AgpCompatExtensionImpl()

    // AGP version packed as major * 100 + minor * 10 + micro, e.g. 3.3.0 -> 330
    private val _version by lazy(LazyThreadSafetyMode.NONE) {
        val revision = Revision.parseRevision(getVersion())
        revision.major * 100 + revision.minor * 10 + revision.micro
    }
}
