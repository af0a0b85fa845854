/*
 * Adapts an Android Gradle plugin AaptOptions DSL object to the AbsAaptOptions interface. Each
 * property reads from the object held in origin and writes straight through to it, so nothing is
 * cached here and changes land at once in the plugin's own settings.
 */
package com.bytedance.gradle.compat.v342.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {
    override val checkClazz: Class<AaptOptions> get() {
        return AaptOptions::class.java
    }

    override var additionalParameters: List<String>
        get() = origin.additionalParameters
        set(value) {
            origin.additionalParameters = value
        }
    override var ignoreAssetsPattern: String?
        get() = origin.ignoreAssetsPattern
        set(value) {
            origin.ignoreAssetsPattern = value
        }
    override var noCompress: Collection<String>
        get() = origin.noCompress
        set(value) {
            // Hands the collection to the wrapped options through setNoCompress rather than by
            // property assignment.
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
