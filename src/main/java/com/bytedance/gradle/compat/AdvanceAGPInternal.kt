/*
 * Combines the private and advanced compat surfaces into one object by delegating to two globals.
 * Task factory, transform API and variant compat calls go to internalCompat, and every other
 * member goes to privateCompat. Both delegates are read once, when the object is first
 * initialized, so later reads of the globals do not affect it. No method adds logic, so results
 * and failures are those of the delegate.
 */
package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.advance.TaskFactory
import com.bytedance.gradle.compat.advance.TransformApiProvider
import com.bytedance.gradle.compat.advance.VariantCompatInternal
import com.bytedance.gradle.compat.base.ObjectFactory
import com.bytedance.gradle.compat.base.PrivateAgpCompat
import com.bytedance.gradle.compat.extension.AgpCompatExtension
import com.bytedance.gradle.compat.internal.AdvanceAgpCompatInternal
import org.gradle.api.Project
import org.gradle.api.Task

object AdvanceAGPInternal : PrivateAgpCompat, AdvanceAgpCompatInternal {
    /**
     * Serves the version, module-type, plugin, extension and wrapping calls.
     */
    private val privateCompat: PrivateAgpCompat = globalAgpCompat
    /**
     * Serves only taskFactory, transformApiProvider and variantCompat.
     */
    private val internalCompat: AdvanceAgpCompatInternal = globalAgpCompatInternalInternal
    override fun getCompatExtension(): AgpCompatExtension = privateCompat.getCompatExtension()

    /**
     * Declared as a getter, so each access re-reads objectFactory from privateCompat instead of
     * caching it.
     */
    override val objectFactory: ObjectFactory get() = privateCompat.objectFactory

    override fun getVersion(): String = privateCompat.getVersion()

    override fun getVersionCode(): Int = privateCompat.getVersionCode()

    override fun isAndroidModule(project: Project): Boolean = privateCompat.isAndroidModule(project)

    override fun isApplicationModule(project: Project): Boolean = privateCompat.isApplicationModule(project)

    override fun isBaseApplicationModule(project: Project): Boolean = privateCompat.isBaseApplicationModule(project)

    override fun isDynamicFeatureModule(project: Project): Boolean = privateCompat.isDynamicFeatureModule(project)

    override fun isLibraryModule(project: Project): Boolean = privateCompat.isLibraryModule(project)

    override fun isSupport(): Boolean = privateCompat.isSupport()

    /**
     * The of* methods wrap an existing origin object for the given project rather than looking one
     * up.
     */
    override fun ofAppPlugin(project: Project, origin: Any): AppPlugin = privateCompat.ofAppPlugin(project, origin)

    override fun ofLibraryPlugin(project: Project, origin: Any): LibraryPlugin = privateCompat.ofLibraryPlugin(project, origin)

    override fun ofVariantManager(project: Project, origin: Any): VariantManager = privateCompat.ofVariantManager(project, origin)

    override fun ofVariantScope(project: Project, origin: Any): VariantScope = privateCompat.ofVariantScope(project, origin)

    override fun taskCompat(task: Task): TaskCompat = privateCompat.taskCompat(task)

    /**
     * From here on, the three advanced members switch to internalCompat.
     */
    override fun taskFactory(project: Project): TaskFactory = internalCompat.taskFactory(project)

    override fun transformApiProvider(): TransformApiProvider = internalCompat.transformApiProvider()

    override fun variantCompat(): VariantCompatInternal = internalCompat.variantCompat()

    override fun withAndroidExtension(project: Project): AndroidExtension = privateCompat.withAndroidExtension(project)

    override fun withAndroidPlugin(project: Project): AndroidPlugin = privateCompat.withAndroidPlugin(project)

    override fun withAppExtension(project: Project): AppExtension = privateCompat.withAppExtension(project)

    override fun withAppPlugin(project: Project): AppPlugin = privateCompat.withAppPlugin(project)

    /**
     * Kept separate from withAppExtension and forwarded to its own counterpart.
     * AGP.withAppExtension uses this one.
     */
    override fun withBaseAppExtension(project: Project): AppExtension = privateCompat.withBaseAppExtension(project)

    override fun withDynamicFeatureExtension(project: Project): DynamicFeatureExtension = privateCompat.withDynamicFeatureExtension(project)

    override fun withDynamicFeaturePlugin(project: Project): DynamicFeaturePlugin = privateCompat.withDynamicFeaturePlugin(project)

    override fun withLibraryExtension(project: Project): LibraryExtension = privateCompat.withLibraryExtension(project)

    override fun withLibraryPlugin(project: Project): LibraryPlugin = privateCompat.withLibraryPlugin(project)
}
