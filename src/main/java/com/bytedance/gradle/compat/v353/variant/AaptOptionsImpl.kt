/*
 * Adapts the Android Gradle Plugin's AaptOptions DSL object to the AbsAaptOptions contract. Every
 * property reads from origin, the wrapped AaptOptions, and writes back to it, so changes land on
 * the plugin's own object and this wrapper keeps no state of its own.
 */
package com.bytedance.gradle.compat.v353.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {
  /**
   * The class this wrapper declares for its wrapped object; origin is typed as AaptOptions through
   * T.
   */
  override val checkClazz: Class<AaptOptions>
    get() = AaptOptions::class.java

  override var additionalParameters: List<String>
    get() = origin.additionalParameters
    set(value) {
      origin.additionalParameters = value
    }

  override var ignoreAssetsPattern: String?
    get() = origin.ignoreAssetsPattern
    set(value) {
      origin.setIgnoreAssetsPattern(value)
    }

  override var noCompress: Collection<String>
    get() = origin.noCompress
    set(value) {
      origin.setNoCompress(value)
    }

  override var namespaced: Boolean
    get() = origin.namespaced
    set(value) {
      origin.namespaced = value
    }

  override var cruncherProcesses: Int
    get() = origin.cruncherProcesses
    set(value) {
      origin.cruncherProcesses = value
    }
}
