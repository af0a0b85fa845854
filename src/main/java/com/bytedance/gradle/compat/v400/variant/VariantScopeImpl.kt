/*
 * Adapts a plugin VariantScope to the compat VariantScope interface. Simple values such as the
 * name, task names, test-only flag and minimum SDK are passed straight through from origin. Richer
 * objects such as artifacts, DSL info, signing config and variant type are wrapped through
 * AGPFactory, and a new wrapper is built on every call. Only globalScope and transformManager are
 * built once and cached per instance.
 */
package com.bytedance.gradle.compat.v400.variant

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
import com.bytedance.gradle.compat.v400.tasks.BundleManifestInfoImpl
import org.gradle.api.Project

class VariantScopeImpl(project: Project, o: Any) :
    AbsVariantScope<VariantScope>(project, o) {

    override val name: String get() {
        return origin.name
    }

    override val checkClazz: Class<VariantScope> get() = VariantScope::class.java


    override fun computeTaskName(prefix: String, suffix: String): String {
        // Task name building is left to the plugin's own getTaskName, so the names match the tasks
        // the plugin registers.
        return origin.getTaskName(prefix, suffix)
    }

    override fun getTaskContainer(): MutableTaskContainer {
        return origin.taskContainer
    }

    override val useResourceShrinker: Boolean get() {
        return origin.useResourceShrinker()
    }

    override val artifacts: VariantArtifacts get() {
        // Passes this scope as well, so the artifacts wrapper can reach back to the variant it
        // belongs to.
        return AGPFactory.newVariantArtifacts(project, origin.artifacts, this)
    }

    override fun getDslInfo(): VariantDslInfo {
        return AGPFactory.newVariantDslInfo(project, this.origin.variantDslInfo)
    }

    override fun isDynamicFeature(): Boolean {
        return origin.type.isDynamicFeature
    }

    override fun getSigningConfig(): SigningConfig? {
        // Signing config comes from the variant DSL info, not from the scope itself.
        val originSigningConfig = this.origin.variantDslInfo.signingConfig
        // An unsigned variant yields null instead of a wrapper around null.
        return if (originSigningConfig != null) {
            AGPFactory.newSigningConfig(project, originSigningConfig)
        } else {
            null
        }
    }

    override val bundleManifestInfo: BundleManifestInfo get() {
        // The manifest info gets this wrapper rather than origin, so it works through the compat
        // interface.
        return BundleManifestInfoImpl(project, this)
    }

    override fun isTestOnly(): Boolean {
        return origin.isTestOnly
    }

    override fun getVariantType(): VariantType {
        // The type is read from the variant data here, while isDynamicFeature reads it from the
        // scope.
        return AGPFactory.newVariantType(project, origin.variantData.type)
    }

    override fun <T> originScope(): T {
        // The cast is unchecked, so the caller's chosen T decides how origin is treated.
        return origin as T;
    }

    override fun getMinSdkVersion(): Int {
        // Returns the numeric API level of the minimum SDK version, not its string form.
        return origin.minSdkVersion.apiLevel
    }

    /**
     * With LazyThreadSafetyMode.NONE the wrapper is built on first access with no locking, and the
     * same instance is returned afterwards.
     */
    override val globalScope: GlobalScope by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newGlobalScope(
            project,
            origin.globalScope
        )
    }

    override val transformManager: TransformManager by lazy(LazyThreadSafetyMode.NONE) {
        AGPFactory.newTransformManager(project, origin.transformManager)
    }
}
