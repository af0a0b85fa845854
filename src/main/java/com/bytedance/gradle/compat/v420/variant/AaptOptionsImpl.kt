/*
 * Exposes AGP's AaptOptions DSL object through the compat AbsAaptOptions API as read-write
 * properties. Each getter and setter goes straight to the wrapped options, so changes land on the
 * DSL object itself and nothing is stored here.
 */
package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {

    override var additionalParameters: List<String>
        get() {
            return origin.additionalParameters
        }
        set(value) {
            // Calls the explicit setter method rather than property assignment, as noCompress
            // below does too.
            origin.setAdditionalParameters(value)
        }

    override var cruncherProcesses: Int
        get() {
            return origin.cruncherProcesses
        }
        set(value) {
            origin.cruncherProcesses = value
        }

    override var ignoreAssetsPattern: String?
        get() {
            return origin.ignoreAssetsPattern
        }
        set(value) {
            origin.ignoreAssetsPattern = value
        }

    override var noCompress: Collection<String>
        get() {
            return origin.noCompress
        }
        set(value) {
            origin.setNoCompress(value)
        }

    override var namespaced: Boolean
        get() {
            return origin.namespaced
        }
        set(value) {
            origin.namespaced = value
        }

    override val checkClazz: Class<AaptOptions> get() {
        return AaptOptions::class.java
    }
}
