/*
 * Wraps the plugin's VariantScope behind AbsVariantScope, mostly by forwarding each member to the
 * wrapped origin. The global scope and transform manager wrappers are built through AGPFactory
 * once, on first read. Artifacts, DSL info, signing config, bundle manifest info and variant type
 * are rebuilt through AGPFactory or BundleManifestInfoImpl on every call, so callers should not
 * expect the same instance twice.
 */
package com.bytedance.gradle.compat.v353.variant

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
import com.bytedance.gradle.compat.v353.tasks.BundleManifestInfoImpl
import org.gradle.api.Project

class VariantScopeImpl(project: Project, org: Any): AbsVariantScope<VariantScope>(project, org) {

    /**
     * The lazy value is computed without locking, so it is built only once as long as the first
     * reads do not happen at the same time.
     */
    override val globalScope: GlobalScope by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newGlobalScope(project, origin.globalScope)
    }

    override val transformManager: TransformManager by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newTransformManager(project, origin.transformManager)
    }

    override val name: String get() {
        return origin.fullVariantName
    }

    override val checkClazz: Class<VariantScope> get() = VariantScope::class.java

    override fun computeTaskName(prefix: String, suffix: String): String {
        return origin.getTaskName(prefix, suffix)
    }

    /**
     * This is an unchecked cast, and the caller's T is not verified here, so a wrong type fails
     * only where the result is used.
     */
    override fun <T> originScope(): T {
        return origin as T
    }

    override fun getTaskContainer(): MutableTaskContainer {
        return origin.taskContainer
    }

    override fun getMinSdkVersion(): Int {
        return origin.minSdkVersion.apiLevel
    }

    override val useResourceShrinker: Boolean get() {
        return origin.useResourceShrinker()
    }

    override val artifacts: VariantArtifacts get() {
        return AGPFactory.newVariantArtifacts(project, origin.artifacts, this)
    }

    override fun getDslInfo(): VariantDslInfo {
        return AGPFactory.newVariantDslInfo(project, origin.variantConfiguration)
    }

    override fun isDynamicFeature(): Boolean = origin.type.isDynamicFeature

    /**
     * Returns null when the variant configuration has no signing config; otherwise it wraps that
     * config through AGPFactory.
     */
    override fun getSigningConfig(): SigningConfig? {
        return origin.variantConfiguration.signingConfig?.let {
            AGPFactory.newSigningConfig(project, it)
        }
    }

    override val bundleManifestInfo: BundleManifestInfo get() {
        return BundleManifestInfoImpl(project, this)
    }

    override fun isTestOnly(): Boolean {
        return origin.isTestOnly
    }

    override fun getVariantType(): VariantType {
        return AGPFactory.newVariantType(project, origin.variantData.type)
    }
}
