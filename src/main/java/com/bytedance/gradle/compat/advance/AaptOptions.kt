package com.bytedance.gradle.compat.advance

interface AaptOptions {
    fun getNamespaced(): Boolean
    fun setNamespaced(value: Boolean)

    fun getAdditionalParameters(): List<String>
    /**
     * Setters accept null but getters never return null; implementations substitute a value.
     */
    fun setAdditionalParameters(value: List<String>?)

    fun getIgnoreAssetsPattern(): String?
    fun setIgnoreAssetsPattern(value: String?)

    fun getNoCompress(): Collection<String>
    fun setNoCompress(value: Collection<String>?)

    fun getCruncherProcesses(): Int
    fun setCruncherProcesses(value: Int)
}
