/*
 * Adapts an internal per-variant scope to the shared variant scope interface, so callers can read
 * names, task names, SDK level, signing and variant type without using the internal type. Most
 * members read straight from the typed origin. Richer values are wrapped through AGPFactory. The
 * global scope and transform manager are built once per instance, and the other wrappers are
 * rebuilt on every access.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.scope.MutableTaskContainer
import com.android.build.gradle.internal.scope.VariantScope
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.SigningConfig
import com.bytedance.gradle.compat.VariantArtifacts
import com.bytedance.gradle.compat.VariantDslInfo
import com.bytedance.gradle.compat.VariantType
import com.bytedance.gradle.compat.advance.TransformManager
import com.bytedance.gradle.compat.base.AbsVariantScope
import com.bytedance.gradle.compat.v360.tasks.BundleManifestInfoImpl
import org.gradle.api.Project

class VariantScopeImpl(project: Project, org: Any) :
    AbsVariantScope<VariantScope>(project, org) {

    override val checkClazz: Class<VariantScope>
        get() = VariantScope::class.java

    override val name: String
        get() = origin.fullVariantName

    override fun computeTaskName(prefix: String, suffix: String): String {
        return origin.getTaskName(prefix, suffix)
    }

    override fun getTaskContainer(): MutableTaskContainer = origin.taskContainer

    /**
     * This is an unchecked cast: the caller chooses T, and a wrong choice only fails where the
     * result is used.
     */
    override fun <T> originScope(): T {
        return origin as T
    }

    /**
     * The global scope is built on first read and then reused. LazyThreadSafetyMode.NONE does no
     * locking, so the first access must not race across threads.
     */
    override val globalScope: GlobalScope by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newGlobalScope(
            project, origin.globalScope
        )
    }

    override val useResourceShrinker: Boolean
        get() = origin.useResourceShrinker()

    /**
     * Makes a fresh wrapper on each read and passes this scope along with the internal artifacts.
     */
    override val artifacts: VariantArtifacts
        get() = AGPFactory.newVariantArtifacts(
            project, origin.artifacts, this
        )

    override fun getDslInfo(): VariantDslInfo = AGPFactory.newVariantDslInfo(
            project, origin.variantConfiguration
        )

    override fun isDynamicFeature(): Boolean = origin.type.isDynamicFeature

    override fun getMinSdkVersion(): Int = origin.minSdkVersion.apiLevel

    /**
     * Returns null, not an empty wrapper, when the variant configuration has no signing config.
     */
    override fun getSigningConfig(): SigningConfig? {
            val signingConfig = origin.variantConfiguration.signingConfig
            return if (signingConfig != null) AGPFactory.newSigningConfig(
                project, signingConfig
            ) else null
        }

    override val bundleManifestInfo: BundleManifestInfo
        get() = BundleManifestInfoImpl(project, this)

    override fun isTestOnly(): Boolean = origin.isTestOnly

    override fun getVariantType(): VariantType = AGPFactory.newVariantType(
            project, origin.variantData.type
        )

    /**
     * Like globalScope, this is created once on first access without locking and is shared by
     * later reads.
     */
    override val transformManager: TransformManager by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newTransformManager(
            project, origin.transformManager
        )
    }
}
