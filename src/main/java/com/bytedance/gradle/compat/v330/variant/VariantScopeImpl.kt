/*
 * Adapts an AGP internal VariantScope to the compat scope contract. The transform manager and
 * global scope wrappers are made once and reused. Artifacts, DSL info, variant type and any
 * signing config are rewrapped through AGPFactory on each call.
 */
package com.bytedance.gradle.compat.v330.variant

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

import kotlin.LazyThreadSafetyMode

class VariantScopeImpl(
    project: Project, org: Any
) : AbsVariantScope<VariantScope>(project, org) {

    /**
     * Transform manager and global scope wrappers are built on first read and then reused; NONE
     * means the lazy does no locking, so concurrent first reads are not guarded.
     */
    @Suppress("UNCHECKED_CAST")
    override val transformManager: TransformManager by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newTransformManager(project, origin.transformManager)
    }
    override val globalScope: GlobalScope by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newGlobalScope(
            project, origin.globalScope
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

    override val useResourceShrinker: Boolean get() {
        return origin.useResourceShrinker()
    }


    /**
     * Rebuilt on each read and given both the AGP scope and this wrapper, so the artifacts object
     * can reach the compat scope as well.
     */
    override val artifacts: VariantArtifacts get() {
        return AGPFactory.newVariantArtifacts(project, origin, this)
    }


    override fun getDslInfo(): VariantDslInfo {
        return AGPFactory.newVariantDslInfo(project, origin.variantConfiguration)
    }

    /**
     * Calls getType on the scope, then isDynamicFeature on that type, both by reflection; a null
     * result makes the Boolean cast throw.
     */
    override fun isDynamicFeature(): Boolean {
        return origin.reflectInvoke<Any>("getType").reflectInvoke<Any?>("isDynamicFeature") as Boolean
    }

    @Suppress("UNCHECKED_CAST")
    override fun getSigningConfig(): SigningConfig? {
        // Returns null when the variant configuration has no signing config; otherwise it wraps
        // that config anew on each call.
        return origin.variantConfiguration.signingConfig?.let {
            AGPFactory.newSigningConfig(
                project,
                it
            )
        }
    }

    override val bundleManifestInfo: BundleManifestInfo get() {
        TODO("not implement")
    }

    override fun isTestOnly(): Boolean {
        return origin.isTestOnly
    }

    override fun <T> originScope(): T {
        return origin as T
    }

    /**
     * Unlike isDynamicFeature, the type here is read from the variant data, not from the scope
     * itself.
     */
    override fun getVariantType(): VariantType {
        return AGPFactory.newVariantType(
            project,
            origin.variantData.reflectInvoke("getType")
        )
    }

    override fun getMinSdkVersion(): Int {
        return origin.minSdkVersion.apiLevel
    }
}
