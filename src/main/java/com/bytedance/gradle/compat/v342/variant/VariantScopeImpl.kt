/*
 * Adapts the plugin's internal VariantScope to AbsVariantScope by forwarding each query to the
 * wrapped origin and converting plugin objects to compat types through AGPFactory. The transform
 * manager and global scope are cached per wrapper. Artifacts, DSL info, signing config and bundle
 * manifest info are rebuilt on every call. Dynamic-feature and variant-type lookups call getType
 * by name through reflection.
 */
package com.bytedance.gradle.compat.v342.variant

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
import com.bytedance.gradle.compat.util.reflectInvoke
import com.bytedance.gradle.compat.v342.tasks.BundleManifestInfoImpl
import org.gradle.api.Project

class VariantScopeImpl(project: Project, org: Any) :
    AbsVariantScope<VariantScope>(
        project,
        org
    ) {
    override val checkClazz: Class<VariantScope>
        get() = VariantScope::class.java

    override val name: String get() {
        return origin.fullVariantName
    }

    override fun computeTaskName(prefix: String, suffix: String): String {
        return origin.getTaskName(prefix, suffix)
    }

    override val useResourceShrinker: Boolean
        get() = origin.useResourceShrinker()

    override fun getTaskContainer(): MutableTaskContainer {
        return origin.taskContainer
    }

    /**
     * Built on first access and then reused. LazyThreadSafetyMode.NONE does no locking, so
     * concurrent first reads could each build a wrapper.
     */
    override val transformManager: TransformManager by lazy(LazyThreadSafetyMode.NONE) {
        val transformManager = origin.transformManager
        AGPFactory.newTransformManager(project, transformManager)
    }


    /**
     * Passes this scope along so the artifacts wrapper can refer back to it.
     */
    override val artifacts: VariantArtifacts get() {
        return AGPFactory.newVariantArtifacts(
            project,
            origin.artifacts, this
        )
    }

    override fun getDslInfo(): VariantDslInfo {
        return AGPFactory.newVariantDslInfo(project, origin.variantConfiguration)
    }

    /**
     * Cached the same unsynchronized way as transformManager.
     */
    override val globalScope: GlobalScope by lazy(LazyThreadSafetyMode.NONE) {
        val globalScope = origin.globalScope
        AGPFactory.newGlobalScope(project, globalScope)
    }

    /**
     * Reflectively calls getType on the scope, then calls isDynamicFeature on the returned type
     * object.
     */
    override fun isDynamicFeature(): Boolean {
        val method = origin.reflectInvoke<Any>("getType")
        return method.reflectInvoke<Boolean>("isDynamicFeature")
    }

    override fun getSigningConfig(): SigningConfig? {
        val config = origin.variantConfiguration.signingConfig
        // Returns null when the variant configuration has no signing config, rather than wrapping
        // it.
        return if (config != null) AGPFactory.newSigningConfig(project, config) else null
    }

    override fun getMinSdkVersion(): Int {
        return origin.minSdkVersion.apiLevel
    }

    override val bundleManifestInfo: BundleManifestInfo get() {
        return BundleManifestInfoImpl(project, this)
    }

    override fun isTestOnly(): Boolean {
        return origin.isTestOnly
    }

    /**
     * Reads the type from the variant data, not from the scope, again through a reflective getType
     * call.
     */
    override fun getVariantType(): VariantType {
        val variantData = origin.variantData
        return AGPFactory.newVariantType(project, variantData.reflectInvoke("getType"))
    }

    /**
     * Unchecked cast: the caller chooses T, and a wrong choice only fails where the result is
     * used.
     */
    override fun <T> originScope(): T {
        return origin as T
    }


}
