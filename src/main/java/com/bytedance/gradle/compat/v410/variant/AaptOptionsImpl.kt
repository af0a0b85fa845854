/*
 * Exposes the plugin's AaptOptions DSL object through AbsAaptOptions. Each property reads from and
 * writes to the wrapped object directly, so a change made here is seen by any other holder of that
 * object.
 */
package com.bytedance.gradle.compat.v410.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

class AaptOptionsImpl constructor(data: Any) : AbsAaptOptions<AaptOptions>(data) {
    override val checkClazz: Class<AaptOptions>
        get() = AaptOptions::class.java

    /**
     * Nothing is cached here: each read returns the wrapped object's current value.
     */
    override var additionalParameters: List<String>
        get() = origin.additionalParameters
        set(value) {
            origin.setAdditionalParameters(value)
        }
    override var ignoreAssetsPattern: String?
        get() = origin.ignoreAssetsPattern
        set(value) {
            origin.ignoreAssetsPattern = value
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
