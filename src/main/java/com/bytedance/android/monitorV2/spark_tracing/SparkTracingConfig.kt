/*
 * Holds tracing settings given at construction and hands them to the native layer through the
 * SparkTracingNativeConfig getters, returning each value unchanged except the reference set, which
 * is turned into a JSON array string.
 */
package com.bytedance.android.monitorV2.spark_tracing

import com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNativeConfig
import org.json.JSONArray

/**
 * Callers passing arguments by position, such as SparkTracingDefaultConfig, must put the
 * record-only flag first, ahead of the two sources.
 */
open class SparkTracingConfig(
    private val _isRecordUsedPropertyOnly: Boolean,
    private val _manifestSource: String,
    private val _referenceMapSource: String,
    private val _referencesUsed: Set<String>,
    private val _repoDbStoragePath: String,
    private val _repoSize: Long,
    private val _referenceMappingEnabled: Boolean,
    private val _logEnabled: Boolean
) : SparkTracingNativeConfig {
    @Deprecated("This params is deprecated", ReplaceWith("0"))
    override fun getPulseInterval(): Long = 0L

    // Serialized as a JSON array; empty string if serialization fails
    override fun getReferencesUsed(): String = try {
        // A set holding "a" and "b" becomes ["a","b"], in the set's iteration order.
        JSONArray(_referencesUsed).toString()
    } catch (_: Throwable) {
        ""
    }

    override fun getManifestSrc(): String = _manifestSource

    override fun getReferenceMapSrc(): String = _referenceMapSource

    override fun isReferenceMappingEnabled(): Boolean =
        _referenceMappingEnabled

    override fun getRepoDbStoragePath(): String = _repoDbStoragePath

    override fun getRepoSize(): Long = _repoSize

    override fun isRecordUsedPropertyOnly(): Boolean = _isRecordUsedPropertyOnly

    override fun isLogEnable(): Boolean = _logEnabled
}
