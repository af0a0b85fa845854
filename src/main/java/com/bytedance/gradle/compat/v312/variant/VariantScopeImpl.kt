/*
 * Presents the plugin's internal VariantScope through AbsVariantScope. Most members forward to the
 * wrapped scope or its variantConfiguration and wrap the plugin objects through AGPFactory. The
 * transform manager and global scope wrappers are built once and kept, while the rest are rebuilt
 * on each call. The variant type and the dynamic-feature flag are read through reflective getType
 * calls.
 */
package com.bytedance.gradle.compat.v312.variant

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
import com.bytedance.gradle.compat.util.reflectInvoke

import org.gradle.api.Project

class VariantScopeImpl(
    project: Project, org: Any
) : AbsVariantScope<VariantScope>(project, org) {

    /**
     * LazyThreadSafetyMode.NONE takes no lock: the wrapper is created on the first read, and that
     * same instance is returned afterwards.
     */
    override val transformManager: TransformManager by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newTransformManager(
            project,
            origin.transformManager
        )
    }
    override val globalScope: GlobalScope by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newGlobalScope(
            project,
            origin.globalScope
        )
    }

    override val name: String get() {
        return origin.fullVariantName
    }

    override val checkClazz: Class<VariantScope> get() {
        return VariantScope::class.java
    }

    override fun computeTaskName(prefix: String, suffix: String): String {
        return origin.getTaskName(prefix, suffix)
    }

    override val artifacts: VariantArtifacts get() {
        return AGPFactory.newVariantArtifacts(project, origin, this)
    }

    override fun getDslInfo(): VariantDslInfo {
        return AGPFactory.newVariantDslInfo(project, origin.variantConfiguration)
    }

    override val useResourceShrinker: Boolean get() {
        return origin.useResourceShrinker()
    }

    override fun isDynamicFeature(): Boolean {
        // Calls getType on the scope, then isDynamicFeature on the returned type object, both by
        // reflection.
        return origin.reflectInvoke<Any>("getType").reflectInvoke<Boolean>("isDynamicFeature")
    }

    override fun getSigningConfig(): SigningConfig? {
            val signingConfig1 = origin.variantConfiguration.signingConfig
                ?: return null
            return AGPFactory.newSigningConfig(project, signingConfig1)
        }

    override val bundleManifestInfo: BundleManifestInfo get() {
        TODO("not implement")
    }

    override fun isTestOnly(): Boolean {
        return origin.isTestOnly
    }

    override fun getVariantType(): VariantType {
        // Unlike isDynamicFeature, this reads the type from the scope's variant data.
        val type = origin.variantData.reflectInvoke<Any>("getType")
        return AGPFactory.newVariantType(project, type)
    }

    override fun <T> originScope(): T {
        // Unchecked cast: the caller's T is not verified, so a wrong type fails only where the
        // result is used.
        return origin as T
    }

    override fun getMinSdkVersion(): Int {
        return origin.minSdkVersion.apiLevel
    }

}
