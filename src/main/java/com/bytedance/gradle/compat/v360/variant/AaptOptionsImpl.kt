/*
 * Adapts the Android plugin's AaptOptions DSL object, received as an untyped value, to the shared
 * AbsAaptOptions type by forwarding each property read and write straight to the wrapped object.
 * No values are cached, so a get shows the DSL object's current state and a set changes that
 * object directly.
 */
package com.bytedance.gradle.compat.v360.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {
    /**
     * Names AaptOptions as the class the wrapped value is expected to have.
     */
    override val checkClazz: Class<AaptOptions> get() {
        return AaptOptions::class.java
    }

    override var additionalParameters: List<String>
        get() = (origin as AaptOptions).additionalParameters
        set(value) {
            (origin as AaptOptions).additionalParameters = value
        }
    override var ignoreAssetsPattern: String?
        get() = origin.ignoreAssetsPattern
        set(value) {
            origin.ignoreAssetsPattern = value
        }
    /**
     * The setter goes through setNoCompress rather than assigning the property, and the getter
     * returns whatever collection the DSL object holds.
     */
    override var noCompress: Collection<String>
        get() = (origin as AaptOptions).noCompress
        set(value) {
            (origin as AaptOptions).setNoCompress(value)
        }
    override var namespaced: Boolean
        get() = (origin as AaptOptions).namespaced
        set(value) {
            (origin as AaptOptions).namespaced = value
        }
    override var cruncherProcesses: Int
        get() = origin.cruncherProcesses
        set(value) {
            origin.cruncherProcesses = value
        }
}
