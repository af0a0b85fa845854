/*
 * Wraps an Android Gradle plugin AaptOptions object so the shared AbsAaptOptions contract can read
 * and write its settings. Every property forwards straight to origin with no caching, so changes
 * land on the plugin's own DSL object.
 */
package com.bytedance.gradle.compat.v400.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {
  override val checkClazz: Class<AaptOptions>
    get() = AaptOptions::class.java
  override var additionalParameters: List<String>
    get() = origin.additionalParameters
    set(value) { origin.additionalParameters = value }
  override var ignoreAssetsPattern: String?
    get() = origin.ignoreAssetsPattern
    set(value) { origin.ignoreAssetsPattern = value }
  override var noCompress: Collection<String>
    get() = origin.noCompress
    set(value) { origin.setNoCompress(value) }
  override var namespaced: Boolean
    get() = origin.namespaced
    set(value) { origin.namespaced = value }
  override var cruncherProcesses: Int
    get() = origin.cruncherProcesses
    set(value) { origin.cruncherProcesses = value }
}
