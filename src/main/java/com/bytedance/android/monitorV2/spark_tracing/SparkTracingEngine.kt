/*
 * Declares the contract for a tracing engine that takes a config and native client at initialize,
 * creates property nodes by id and links them to parents, writes and reads key-value properties,
 * and evaluates expressions or snapshots its state.
 */
package com.bytedance.android.monitorV2.spark_tracing

import com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNativeClient
import org.json.JSONException

interface SparkTracingEngine {
    @Throws(JSONException::class)
    public fun initialize(initConfig: SparkTracingConfig, client: SparkTracingNativeClient)
    public fun setManifestSrc(manifestSrc: String)
    /**
     * The default lifeMs of 1000 * 60 * 10 is 600000 ms, which is ten minutes.
     */
    public fun createProperties(
        id: String,
        lifeMs: Long = 1000 * 60 * 10,
        isStatic: Boolean = false,
        isLeaf: Boolean = false
    )

    public fun updateLink(id: String, parentId: String, op: SparkTracing.LinkOp)
    /**
     * Unless told otherwise, a write uses RecordPolicy.DEFAULT and SavePolicy.MEMORY_AND_DISK, and
     * setProperties applies the same defaults to a whole map.
     */
    public fun setProperty(
        id: String,
        key: String,
        value: Any?,
        recordPolicy: SparkTracing.RecordPolicy = SparkTracing.RecordPolicy.DEFAULT,
        savePolicy: SparkTracing.SavePolicy = SparkTracing.SavePolicy.MEMORY_AND_DISK
    )

    public fun setProperties(
        id: String,
        values: Map<*, *>,
        recordPolicy: SparkTracing.RecordPolicy = SparkTracing.RecordPolicy.DEFAULT,
        savePolicy: SparkTracing.SavePolicy = SparkTracing.SavePolicy.MEMORY_AND_DISK
    )

    public fun getProperty(id: String, key: String, mixin: Boolean = true): Any?
    public fun getChildIds(id: String): Array<String>?
    public fun getProperties(id: String): Map<String, Any?>?
    public fun getContextProperties(
        id: String?,
        prefix: String = ""
    ): SparkTracingPropsHandler?

    public fun setPropertiesAliveState(
        id: String,
        isAlive: Boolean
    )

    public fun shouldRecord(
        key: String,
        recordPolicy: SparkTracing.RecordPolicy
    ): Boolean

    public fun onMethodCalled(
        methodName: SparkTracing.MethodCall,
        args: Array<out Any?>
    )

    /**
     * compute gets both the value and the manifest as serialized strings, while computeExpr takes
     * a node id and an expression; both may return null.
     */
    public fun compute(serializedValue: String, serializedManifest: String): String?
    public fun computeExpr(id: String, expr: String): String?

    @Throws(JSONException::class)
    public fun snapshot(): String?
}
