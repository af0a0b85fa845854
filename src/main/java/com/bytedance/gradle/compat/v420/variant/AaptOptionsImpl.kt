package com.bytedance.gradle.compat.v420.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

/**
 * Every accessor reads or writes the wrapped DSL object directly; nothing is stored here.
 */
class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {

    override fun getAdditionalParameters(): List<String>? {
        return origin.additionalParameters
    }

    override fun setAdditionalParameters(value: List<String>?) {
        origin.setAdditionalParameters(value)
    }

    override fun getCruncherProcesses(): Int {
        return origin.cruncherProcesses
    }

    override fun setCruncherProcesses(value: Int) {
        origin.cruncherProcesses = value
    }

    /**
     * Null passes through unchanged in both directions.
     */
    override fun getIgnoreAssetsPattern(): String? {
        return origin.ignoreAssetsPattern
    }

    override fun setIgnoreAssetsPattern(value: String?) {
        origin.ignoreAssetsPattern = value
    }

    /**
     * Null passes through unchanged in both directions.
     */
    override fun getNoCompress(): Collection<String>? {
        return origin.noCompress
    }

    override fun setNoCompress(value: Collection<String>?) {
        origin.setNoCompress(value)
    }

    override fun getNamespaced(): Boolean {
        return origin.namespaced
    }

    override fun setNamespaced(value: Boolean) {
        origin.namespaced = value
    }

    override fun getCheckClazz(): Class<AaptOptions> {
        return AaptOptions::class.java
    }
}
