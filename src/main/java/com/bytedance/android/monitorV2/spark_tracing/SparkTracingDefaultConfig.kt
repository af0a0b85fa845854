/*
 * Supplies a default for every SparkTracingConfig value, such as the "monitor_st" storage path, a
 * repo size of 128 and reference mapping on, so callers set only the arguments they name.
 */
package com.bytedance.android.monitorV2.spark_tracing

open class SparkTracingDefaultConfig(
    manifestSrc: String = "",
    referenceMapSrc: String = "",
    referencesUsed: Set<String> = HashSet(),
    repoDbStoragePath: String = "monitor_st",
    repoSize: Long = 128,
    recordUsedPropertyOnly: Boolean = false,
    referenceMappingEnabled: Boolean = true,
    logEnabled: Boolean = false
) : SparkTracingConfig(
    recordUsedPropertyOnly,
    manifestSrc,
    referenceMapSrc,
    referencesUsed,
    repoDbStoragePath,
    repoSize,
    referenceMappingEnabled,
    logEnabled
)
