package com.bytedance.android.monitorV2.spark_tracing.gen;

/**
 * The host side of the tracing engine: receives each computed tracing event.
 */
public interface SparkTracingNativeClient {
  /**
   * @param target where the event goes (SparkTracing.Target's native value: 0 AppLog, 1 APM)
   * @param name the event name
   * @param params the event's values as a JSON object string
   */
  void onEvent(int target, String name, String params);
}
