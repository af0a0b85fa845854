/*
 * Wraps the plugin's AaptOptions DSL object behind the shared AbsAaptOptions properties. Each
 * property reads and writes straight through to the wrapped object and keeps no local copy.
 * Changes made here are therefore seen by the plugin, and changes made by the plugin are seen
 * here.
 */
package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {
    override val checkClazz: Class<AaptOptions> get() = AaptOptions::class.java

    override var additionalParameters: List<String>
        get() {
            return origin.additionalParameters
        }
        set(value) {
            origin.additionalParameters = value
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
            // Assigned through setNoCompress, which takes the collection, rather than by property
            // assignment.
            origin.setNoCompress(value)
        }

    override var namespaced: Boolean
        get() {
            return origin.namespaced
        }
        set(value) {
            origin.namespaced = value
        }

    override var cruncherProcesses: Int
        get() {
            return origin.cruncherProcesses
        }
        set(value) {
            // Passed to the wrapped options unchanged, with no range check here.
            origin.cruncherProcesses = value
        }
}
