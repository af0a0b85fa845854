package com.bytedance.gradle.compat.v312.variant

import com.android.build.gradle.internal.dsl.AaptOptions
import com.bytedance.gradle.compat.base.AbsAaptOptions

/**
 * Every getter and setter goes straight to the wrapped DSL object, so changes are seen by anything
 * else that holds it.
 */
class AaptOptionsImpl(data: Any) : AbsAaptOptions<AaptOptions>(data) {
    override fun getCheckClazz(): Class<AaptOptions> = AaptOptions::class.java

    override fun getAdditionalParameters(): List<String>? {
        return origin.additionalParameters
    }

    override fun getIgnoreAssetsPattern(): String? {
        return origin.ignoreAssetsPattern
    }

    override fun getNoCompress(): Collection<String>? {
        return origin.noCompress
    }

    override fun getNamespaced(): Boolean {
        return origin.namespaced
    }

    override fun setAdditionalParameters(value: List<String>?) {
        origin.additionalParameters = value
    }

    override fun setNoCompress(value: Collection<String>?) {
        origin.setNoCompress(value)
    }

    override fun setIgnoreAssetsPattern(value: String?) {
        origin.ignoreAssetsPattern = value
    }

    override fun setNamespaced(value: Boolean) {
        origin.namespaced = value
    }

    /**
     * Passed through unchanged, with no range check here.
     */
    override fun setCruncherProcesses(value: Int) {
        origin.cruncherProcesses = value
    }

    override fun getCruncherProcesses(): Int {
        return origin.cruncherProcesses
    }
}
