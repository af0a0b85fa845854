/*
 * Acts as the entry point for one range of Android Gradle plugin versions, turning the plugin and
 * extension objects found on a Gradle project into the library's wrapper types. The project-based
 * methods look up an internal plugin by id, or the extension named android, and pass it to
 * AGPFactory or to the matching of-method. getVersion reads the plugin's version constant, which
 * is parsed once into a packed number that isSupport checks. The transform provider, object
 * factory and compat extension are new instances on each call.
 */
package com.bytedance.gradle.compat.v400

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
import com.bytedance.gradle.compat.v400.tasks.TransformApiProviderImpl
import org.gradle.api.Project
import org.gradle.api.Task

class AdvanceAgpCompatImpl : AbsAdvanceAgpCompat() {
    override fun transformApiProvider(): TransformApiProvider {
        return TransformApiProviderImpl()
    }

    /**
     * getByName throws if no extension named android is registered, so this only works after an
     * Android plugin has been applied.
     */
    override fun withAppExtension(project: Project): AppExtension {
        return AGPFactory.newAppExtension(
            project, project.extensions.getByName("android")
        )
    }

    override fun getVersion(): String = Version.ANDROID_GRADLE_PLUGIN_VERSION

    /**
     * Packs the revision as major*100 + minor*10 + micro. For example, 4.0.1 gives 400 + 0 + 1 =
     * 401. The value is computed on first use and then cached.
     */
    private val _version by lazy(LazyThreadSafetyMode.NONE) {
        val revision = Revision.parseRevision(getVersion())
        revision.major * 100 + revision.minor * 10 + revision.micro
    }


    override fun getVersionCode(): Int = _version

    /**
     * Accepts packed codes 400 through 409, which means 4.0.0 up to 4.0.9. A version of 4.1.0
     * packs to 410 and is rejected.
     */
    override fun isSupport(): Boolean {
            return _version in 400..409
        }

    override fun withAppPlugin(project: Project): AppPlugin {
        // getPlugin throws if no plugin with this id is applied, so this is valid only for
        // projects that apply the application plugin.
        return ofAppPlugin(project, project.plugins.getPlugin("com.android.internal.application"))
    }

    override fun withLibraryPlugin(project: Project): LibraryPlugin {
        return ofLibraryPlugin(project, project.plugins.getPlugin("com.android.internal.library"))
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

    override fun getCompatExtension(): AgpCompatExtension = AgpCompatExtensionImpl()


    override fun variantCompat(): VariantCompatInternal {
        return AGPFactory.newVariantCompatInternal()
    }

    override fun ofLibraryPlugin(project: Project, origin: Any): LibraryPlugin {
        return AGPFactory.newLibraryPlugin(project, origin)
    }

    override fun ofAppPlugin(project: Project, origin: Any): AppPlugin {
        return AGPFactory.newAppPlugin(project, origin)
    }

    override val objectFactory: ObjectFactory
        get() = ObjectFactoryImpl()

    override fun withLibraryExtension(project: Project): LibraryExtension {
        return AGPFactory.newLibraryExtension(
            project,
            project.extensions.getByName("android")
        )
    }

    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin {
        return AGPFactory.newDynamicFeaturePlugin(
            project,
            project.plugins.getPlugin("com.android.internal.dynamic-feature")
        )
    }

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension {
        return AGPFactory.newDynamicFeatureExtension(
            project,
            project.extensions.getByName("android")
        )
    }

}
