/*
 * Implements the advanced compatibility entry point for Android Gradle plugin versions whose code
 * falls between 360 and 399. It reads the running plugin's version string and turns it into a
 * three-digit code, which isSupport checks. Otherwise it acts as a factory: the with* methods look
 * up the applied plugin or the "android" extension on a project and pass it to the matching of*
 * method or AGPFactory call, which wraps the raw object. The object factory and the compat
 * extension are new instances on every call; only the version code is cached.
 */
package com.bytedance.gradle.compat.v360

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
import com.bytedance.gradle.compat.v360.tasks.TransformApiProviderImpl
import org.gradle.api.Project
import org.gradle.api.Task

class AdvanceAgpCompatImpl: AbsAdvanceAgpCompat() {

    override val objectFactory: ObjectFactory get() {
        return ObjectFactoryImpl()
    }

    override fun getVersion(): String {
        return Version.ANDROID_GRADLE_PLUGIN_VERSION
    }

    override fun getVersionCode(): Int {
        return _version
    }

    override fun isSupport(): Boolean {
        // Accepts codes from 360 through 399, so 3.6.0 (360) passes while 3.5.3 (353) and 4.0.0
        // (400) do not.
        return _version >= 360 && _version < 400
    }

    override fun withLibraryPlugin(project: Project): LibraryPlugin {
        // Gradle's getPlugin with an id throws if no plugin with that id is applied, so call this
        // only on a project that has the library plugin.
        return ofLibraryPlugin(
            project, project.plugins.getPlugin("com.android.internal.library")
        )
    }

    override fun withAppPlugin(project: Project): AppPlugin {
        return ofAppPlugin(
            project, project.plugins.getPlugin("com.android.internal.application")
        )
    }

    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin {
        return project.plugins.getPlugin("com.android.internal.dynamic-feature").let {
            AGPFactory.newDynamicFeaturePlugin(
                project, it
            )
        }
    }

    override fun ofLibraryPlugin(project: Project, origin: Any): LibraryPlugin {
        return AGPFactory.newLibraryPlugin(project, origin)
    }

    override fun ofAppPlugin(project: Project, origin: Any): AppPlugin {
        return AGPFactory.newAppPlugin(project, origin)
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

    override fun transformApiProvider(): TransformApiProvider = TransformApiProviderImpl()

    override fun withAppExtension(project: Project): AppExtension {
        // getByName throws when no "android" extension is registered. The object found is wrapped
        // as it is, with no check here that it is an application extension.
        return project.extensions.getByName("android").let {
            AGPFactory.newAppExtension(
                project, it
            )
        }
    }

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension {
        return project.extensions.getByName("android").let {
            AGPFactory.newDynamicFeatureExtension(
                project, it
            )
        }
    }

    override fun withLibraryExtension(project: Project): LibraryExtension {
        return project.extensions.getByName("android").let {
            AGPFactory.newLibraryExtension(
                project, it
            )
        }
    }

    override fun getCompatExtension(): AgpCompatExtension {
        return AgpCompatExtensionImpl()
    }

    /**
     * Packs major, minor and micro into one integer: for example, "3.6.1" gives 3*100 + 6*10 + 1 =
     * 361. The value is computed once, on first use, without locking.
     */
    private val _version by lazy(LazyThreadSafetyMode.NONE) {
        Revision.parseRevision(getVersion()).let {
            it.major * 100 + it.minor * 10 + it.micro
        }
    }
}
