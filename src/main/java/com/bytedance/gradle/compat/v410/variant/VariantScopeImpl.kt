/*
 * Wraps an AGP variant component as the compat VariantScope. Nearly every member resolves the
 * ComponentPropertiesImpl through variant and forwards to it, wrapping AGP objects with AGPFactory
 * or with small adapter classes. Only globalScope and transformManager are built once and cached.
 * checkCompat runs its own type test, so checkClazz just throws if anything asks for it.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.api.component.impl.ComponentPropertiesImpl
import com.android.build.gradle.internal.scope.MutableTaskContainer
import com.android.build.gradle.internal.variant.ComponentInfo
import com.bytedance.gradle.compat.AGPFactory
import com.bytedance.gradle.compat.BundleManifestInfo
import com.bytedance.gradle.compat.GlobalScope
import com.bytedance.gradle.compat.SigningConfig
import com.bytedance.gradle.compat.VariantArtifacts
import com.bytedance.gradle.compat.VariantDependencies
import com.bytedance.gradle.compat.VariantDslInfo
import com.bytedance.gradle.compat.VariantScope
import com.bytedance.gradle.compat.VariantType
import com.bytedance.gradle.compat.advance.TransformManager
import com.bytedance.gradle.compat.base.AbsVariantScope
import com.bytedance.gradle.compat.v410.tasks.BundleManifestInfoImpl
import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration

/**
 * The origin may be either a ComponentInfo or a ComponentPropertiesImpl; every getter goes through
 * variant to reach the latter.
 */
class VariantScopeImpl(project: Project, o: Any) : AbsVariantScope<Any>(project, o) {
  /**
   * Built on first access without locking, then reused for the life of this scope.
   */
  override val globalScope: GlobalScope by lazy(LazyThreadSafetyMode.NONE) {
    AGPFactory.newGlobalScope(project, variant.globalScope)
  }

  override val transformManager: TransformManager by lazy(LazyThreadSafetyMode.NONE) {
    AGPFactory.newTransformManager(project, variant.transformManager)
  }

  /**
   * Accepts only the two origin kinds that variant can unwrap, so any other origin fails here with
   * IllegalStateException instead of on some later member access. A ComponentPropertiesImpl needs
   * no further probing.
   */
  override fun checkCompat() {
    when (val originObj = originObj) {
      is ComponentInfo<*, *> -> {
        // Touching the properties fails early on an incompatible AGP
        originObj.properties
      }

      is ComponentPropertiesImpl -> {

      }

      else -> throw IllegalStateException("type error $origin")
    }
  }

  /**
   * Forwarded to AGP's internal variant scope, not the component properties themselves.
   */
  override val useResourceShrinker: Boolean get() {
    return variant.variantScope.useResourceShrinker()
  }

  override val checkClazz: Class<Any>
    get() = throw IllegalStateException("override checkCompat")

  /**
   * Recomputed on each access; a variant's or a test component's properties.
   */
  val variant: ComponentPropertiesImpl
    get() = when (val origin = origin) {
      is ComponentInfo<*, *> -> {
        // The same properties that checkCompat touched to detect an incompatible AGP.
        origin.properties
      }

      is ComponentPropertiesImpl -> origin
      else -> throw IllegalStateException("type error $origin")
    }

  /**
   * A new adapter is made on each call, exposing only the runtime and compile classpaths.
   */
  override fun getVariantDependencies(): VariantDependencies =
    VariantDependenciesImpl(variant.variantData.variantDependencies)

  override fun computeTaskName(prefix: String, suffix: String): String {
    return variant.computeTaskName(prefix, suffix)
  }

  override fun getTaskContainer(): MutableTaskContainer = variant.taskContainer

  override val name: String
    get() {
      val name = variant.name
      return name
    }

  /**
   * This scope is passed along with AGP's artifacts, so the returned wrapper is tied to it.
   */
  override val artifacts: VariantArtifacts get() = AGPFactory.newVariantArtifacts(project, variant.artifacts, this)

  override fun isDynamicFeature(): Boolean = variant.variantType.isDynamicFeature


  override fun getDslInfo(): VariantDslInfo = AGPFactory.newVariantDslInfo(project, variant.variantDslInfo)

  /**
   * Null when the variant DSL has no signing config; otherwise the config is wrapped.
   */
  override fun getSigningConfig(): SigningConfig? {
      return variant.variantDslInfo.signingConfig?.let { AGPFactory.newSigningConfig(project, it) }
    }

  /**
   * Builds a new manifest-info object on each access, bound to this scope.
   */
  override val bundleManifestInfo: BundleManifestInfo
    get() = BundleManifestInfoImpl(project, this as VariantScope)

  override fun isTestOnly(): Boolean {
      return variant.variantScope.isTestOnly
    }
  override fun getVariantType(): VariantType = AGPFactory.newVariantType(project, variant.variantType)

  /**
   * The cast to T is unchecked, so a wrong T fails only where the caller uses the result.
   */
  override fun <T> originScope(): T {
    return variant.variantScope as T
  }

  override fun getMinSdkVersion(): Int = variant.minSdkVersion.apiLevel

  /**
   * Each property reads through to AGP's configuration at the moment it is accessed.
   */
  class VariantDependenciesImpl(
    val dependencies: com.android.build.gradle.internal.dependency.VariantDependencies
  ) : com.bytedance.gradle.compat.VariantDependencies {
    override val runtimeClasspath: Configuration get() = dependencies.runtimeClasspath

    override val compileClasspath: Configuration get() = dependencies.compileClasspath
  }
}
