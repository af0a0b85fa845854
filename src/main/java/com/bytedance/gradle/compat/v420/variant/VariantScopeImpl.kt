/*
 * Presents an AGP component as the shared VariantScope. Names, task naming, the task container,
 * artifacts, DSL info, signing, type and SDK level are all taken from the unwrapped component, and
 * results are wrapped through AGPFactory. globalScope and transformManager are built once and
 * cached, while every other wrapper is rebuilt on each call.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.api.component.impl.ComponentImpl
import com.android.build.api.variant.impl.VariantImpl
import com.android.build.gradle.internal.scope.MutableTaskContainer
import com.android.build.gradle.internal.variant.ComponentInfo
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.SigningConfig
import com.bytedance.gradle.compat.VariantArtifacts
import com.bytedance.gradle.compat.VariantDependencies
import com.bytedance.gradle.compat.VariantDslInfo
import com.bytedance.gradle.compat.VariantType
import com.bytedance.gradle.compat.advance.TransformManager
import com.bytedance.gradle.compat.base.AbsVariantScope
import com.bytedance.gradle.compat.v420.tasks.BundleManifestInfoImpl
import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import kotlin.LazyThreadSafetyMode

/**
 * The origin may be a ComponentInfo or a ComponentImpl. Every member goes through variant, which
 * unwraps the first case.
 */
class VariantScopeImpl(project: Project, org: Any) : AbsVariantScope<Any>(project, org) {

    /**
     * No single class fits both accepted origin types, so reading checkClazz throws
     * IllegalStateException and checkCompat does the type test instead.
     */
    override val checkClazz: Class<Any> get() = error("error checkCompat")

    /**
     * For a ComponentInfo this reads variant, so a failure there surfaces during the check. A
     * ComponentImpl passes untouched, and any other type throws.
     */
    override fun checkCompat() {
        when (val temp = originObj) {
            is ComponentInfo<*, *> -> {
                temp.variant
            }
            is ComponentImpl -> {
            }
            else -> {
                throw IllegalStateException("type error $temp")
            }
        }
    }

    /**
     * Computed on first read and then cached. NONE mode takes no lock, so concurrent first reads
     * may each build a wrapper.
     */
    override val globalScope: GlobalScope by lazy(mode = LazyThreadSafetyMode.NONE) {
        AGPFactory.newGlobalScope(project, variant.globalScope)
    }

    /**
     * Resolved again on every read rather than cached.
     */
    val variant: ComponentImpl
        get() {
            return when (val temp = origin) {
                is ComponentInfo<*, *> -> {
                    temp.variant
                }
                is ComponentImpl -> {
                    temp
                }
                else -> {
                    throw IllegalStateException("type error $temp")
                }
            }
        }

    override fun getVariantDependencies(): VariantDependencies = VariantDependenciesImpl(variant.variantData.variantDependencies)

    override fun computeTaskName(prefix: String, suffix: String): String {
        return variant.computeTaskName(prefix, suffix)
    }

    override fun getTaskContainer(): MutableTaskContainer {
        return variant.taskContainer
    }

    override val name: String get() {
        return variant.name
    }

    override val artifacts: VariantArtifacts
        get() = AGPFactory.newVariantArtifacts(project, variant.artifacts, this)
    override fun isDynamicFeature(): Boolean = variant.variantType.isDynamicFeature

    override fun getDslInfo(): VariantDslInfo {
        return AGPFactory.newVariantDslInfo(project, variant.variantDslInfo)
    }

    /**
     * Returns null when the variant's DSL has no signing config.
     */
    override fun getSigningConfig(): SigningConfig? {
        val config = variant.variantDslInfo.signingConfig
        return if (config != null) {
            AGPFactory.newSigningConfig(project, config)
        } else {
            null
        }
    }

    /**
     * Built fresh on each read and handed this scope.
     */
    override val bundleManifestInfo: BundleManifestInfo
        get() = BundleManifestInfoImpl(project, this)

    override val useResourceShrinker: Boolean
        get() = variant.useResourceShrinker()

    /**
     * Requires the component to be a VariantImpl; any other ComponentImpl makes the cast throw
     * ClassCastException.
     */
    override fun isTestOnly(): Boolean {
        return variant.variantScope.isTestOnly(variant as VariantImpl)
    }

    override fun getVariantType(): VariantType = AGPFactory.newVariantType(project, variant.variantType)

    /**
     * The cast to T is unchecked, so a wrong T fails only where the caller uses the result as that
     * type.
     */
    override fun <T> originScope(): T {
        return variant.variantScope as T
    }

    override fun getMinSdkVersion(): Int = variant.minSdkVersion.apiLevel

    override val transformManager: TransformManager by lazy(mode = LazyThreadSafetyMode.NONE) {
        AGPFactory.newTransformManager(project, variant.transformManager)
    }

    /**
     * Reads both configurations from the wrapped dependencies on each access.
     */
    class VariantDependenciesImpl(val dependencies: com.android.build.gradle.internal.dependency.VariantDependencies) :
        VariantDependencies {
        override val runtimeClasspath: Configuration get() {
            return dependencies.runtimeClasspath
        }

        override val compileClasspath: Configuration get() {
            return dependencies.compileClasspath
        }

    }
}
