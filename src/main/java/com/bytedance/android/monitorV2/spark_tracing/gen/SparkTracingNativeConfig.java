package com.bytedance.android.monitorV2.spark_tracing.gen;

/**
 * What the tracing engine is started with: the manifest, the reference map, which references are
 * used, the property repository and the log switch.
 */
public interface SparkTracingNativeConfig {
  long getPulseInterval();

  /** A JSON array of the reference names in use. */
  String getReferencesUsed();

  String getManifestSrc();

  String getReferenceMapSrc();

  boolean isReferenceMappingEnabled();

  String getRepoDbStoragePath();

  long getRepoSize();

  boolean isRecordUsedPropertyOnly();

  boolean isLogEnable();
}
