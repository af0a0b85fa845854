/*
 * Forwards tracing property writes to a native tracing engine and drives that engine's periodic
 * update. initialize reads tuning values from the manifest JSON. It then runs doInit at once or
 * after a delay on a background thread. doInit loads the native library, builds the native object,
 * can collect used symbols from a snapshot, and may start a self-rescheduling background loop.
 * With batch writing on, writes queue in _batchQueue and flushProperties drains them into one
 * native call per id; otherwise they go straight through. Calls that reach _nativeImpl before
 * doInit sets it do nothing.
 */
package com.bytedance.android.monitorV2.spark_tracing

import android.util.Log
import com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNative
import com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNativeClient
import com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNativeConfig
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

class SparkTracingEngineV2: SparkTracingEngine {
    /**
     * Handler for the static COMMON context, built in doInit with an unlimited lifetime.
     */
    private var _commonProperties: SparkTracingPropsHandler? = null
    /**
     * Starts at 0, so the first onMethodCalled always passes the throttle, since now minus 0
     * exceeds any normal interval.
     */
    private var _lastMethodCalledTime: Long = 0L

    private var _isRecordUsedPropertyOnly: Boolean = false
    private var _logEnabled: Boolean = false
    /**
     * Filled once in doInit from the snapshot's symbols_used; shouldRecord checks DEFAULT-policy
     * keys against it.
     */
    private val _usedReferences: HashSet<String> = HashSet()
    private var _nativeImpl: SparkTracingNative? = null

    /**
     * Pending (id, values) pairs; a concurrent queue because writers and the background loop both
     * drain it through flushProperties.
     */
    private val _batchQueue: ConcurrentLinkedQueue<Pair<String, Map<*, *>>> = ConcurrentLinkedQueue()

    /**
     * These defaults hold unless initialize finds the matching manifest keys.
     */
    private var expIsPollingActiveEnabled: Boolean = false
    private var expPollingInterval: Long = 3000
    private var expBatchCacheSize: Int = 64
    private var expIsBatchWriteEnabled: Boolean = false

    override fun initialize(initConfig: SparkTracingConfig, client: SparkTracingNativeClient) {
        _isRecordUsedPropertyOnly = initConfig.isRecordUsedPropertyOnly
        _logEnabled = initConfig.isLogEnable

        // A malformed manifest makes this constructor throw, which is not caught here, so
        // initialization stops before doInit.
        val manifestJson = JSONObject(initConfig.manifestSrc)
        expPollingInterval = manifestJson.optLong("_exp_polling_interval", expPollingInterval)
        expIsPollingActiveEnabled = manifestJson.optBoolean("_exp_polling_active_enabled", expIsPollingActiveEnabled)
        expBatchCacheSize = manifestJson.optInt("_exp_batch_write_size", expBatchCacheSize)
        expIsBatchWriteEnabled = manifestJson.optBoolean("_exp_batch_write_enabled", expIsBatchWriteEnabled)
        // Delays the whole initialization, unlike _exp_start_delay_ms in doInit, which only delays
        // the first loop run.
        val expStartDelayMs = manifestJson.optLong("_exp_init_delay_ms", 0)
        if (expStartDelayMs > 0) {
            SparkTracing.runOnBackground(runnable = {
                doInit(initConfig, client, manifestJson)
            }, delayMs = expStartDelayMs)
        } else {
            doInit(initConfig, client, manifestJson)
        }
    }

    private fun doInit(initConfig: SparkTracingConfig, client: SparkTracingNativeClient, manifestJson: JSONObject) {
        // The library must be loaded before SparkTracingNative is constructed.
        System.loadLibrary("bdhm_native")
        // Throws ClassCastException unless the config is a SparkTracingNativeConfig.
        _nativeImpl = SparkTracingNative(initConfig as SparkTracingNativeConfig, client)

        if (_isRecordUsedPropertyOnly) {
            // Any parse failure is swallowed and leaves _usedReferences empty, so shouldRecord
            // then rejects every DEFAULT key.
            runCatching {
                val snapshot = _nativeImpl?.snapshot()
                val usedSymbols = if (snapshot != null) {
                    val json = JSONObject(snapshot)
                    val repository = json.optJSONObject("REPOSITORY")
                    val symbolsUsedJsonArray = repository?.optJSONArray("symbols_used")
                    // An empty array is treated like a missing one; either way no references are
                    // added.
                    if (symbolsUsedJsonArray != null && symbolsUsedJsonArray.length() > 0) {
                        symbolsUsedJsonArray
                    } else {
                        null
                    }
                } else {
                    null
                }

                usedSymbols?.let {
                    for (i in 0 until it.length()) {
                        _usedReferences.add(it.optString(i))
                    }
                }

            }
        }

        _commonProperties = SparkTracingPropsHandler(
            _id = COMMON_PROPERTIES,
            lifeMs = Long.MAX_VALUE,
            isStatic = true
        )

        // Read here rather than in initialize; it only offsets the first loop iteration.
        val expStartDelayMs = manifestJson.optLong("_exp_start_delay_ms", 0)
        if (expIsPollingActiveEnabled) {
            loop(delayMs = expStartDelayMs)
        }

        log(
            "Spark TracingV2 started: \n" +
                    "expIsPollingActiveEnabled: $expIsPollingActiveEnabled, \n" +
                    "expPollingInterval: $expPollingInterval, \n" +
                    "expStartDelayMs: $expStartDelayMs, \n" +
                    "expIsBatchWriteEnabled: $expIsBatchWriteEnabled, \n" +
                    "expBatchCacheSize: $expBatchCacheSize\n"
        )
    }

    private fun log(msg: String) {
        if (_logEnabled) {
            Log.d("SparkTracingEngineV2", msg)
        }
    }

    /**
     * Groups queued writes by id and merges their maps; for a repeated key the later entry wins.
     * Example: setProperty calls queue (a,{x:1}), (b,{y:2}), (a,{x:3}); the result sends
     * a:{x:"__st_number;3"} and b:{y:"__st_number;2"}. Every batched write is sent with DEFAULT
     * record and MEMORY_AND_DISK save policy, whatever the caller passed.
     */
    private fun flushProperties() {
        if (!_batchQueue.isEmpty()) {
            log("flushProperties called")
            // poll returns null once the queue is empty, which ends the sequence; entries added
            // while draining may be taken in this flush.
            val byId = generateSequence { _batchQueue.poll() }.toList().groupBy { it.first }

            // convert to [id: Map<String, String>]
            val reduced = byId.entries.associate { (id, entries) ->
                id to entries.flatMap { it.second.entries }.associate { (k, v) ->
                    k.toString().toNativeKey() to v.serializeToNative()
                }
            }
            reduced.forEach {
                val props = it.value
                _nativeImpl?.setProperties(it.key, JSONObject(props).toString(), SparkTracing.RecordPolicy.DEFAULT.nativeValue, SparkTracing.SavePolicy.MEMORY_AND_DISK.nativeValue)
            }
        }
    }

    /**
     * Each run flushes, updates, then schedules the next run after expPollingInterval with no
     * extra delay. runCatching also covers the reschedule, so an exception in flush or update ends
     * the loop.
     */
    private fun loop(delayMs: Long = 0) {
        SparkTracing.runOnBackground(runnable = {
            runCatching {
                if (expIsBatchWriteEnabled) flushProperties()
                log("update in loop start")
                val now = System.currentTimeMillis()
                _nativeImpl?.update()
                log("update in loop end, ${System.currentTimeMillis() - now} ms")
                SparkTracing.runOnBackground(runnable = { loop() }, delayMs = expPollingInterval)
            }
        }, delayMs = delayMs)
    }


    /**
     * IMPORTANT always records, and so does everything when the used-only mode is off. Otherwise
     * DEFAULT records only keys in _usedReferences, and any other policy never records.
     */
    override fun shouldRecord(key: String, recordPolicy: SparkTracing.RecordPolicy): Boolean {
        return if (_isRecordUsedPropertyOnly && recordPolicy != SparkTracing.RecordPolicy.IMPORTANT) {
            if (recordPolicy == SparkTracing.RecordPolicy.DEFAULT) {
                _usedReferences.contains(key)
            } else {
                false
            }
        } else {
            true
        }
    }

    /**
     * Only when the polling loop is off do native updates ride on method calls, throttled by
     * expPollingInterval. Example: interval 3000 and last update at 10000: a call at 12000 returns
     * early, while one at 13000 updates.
     */
    override fun onMethodCalled(methodName: SparkTracing.MethodCall, args: Array<out Any?>) {
        if (!expIsPollingActiveEnabled) {
            val now = System.currentTimeMillis()
            if ((now - _lastMethodCalledTime) < expPollingInterval) {
                return
            }
            _lastMethodCalledTime = System.currentTimeMillis()
            if (expIsBatchWriteEnabled) flushProperties()
            log("update start")
            _nativeImpl?.update()
            log("update end, ${System.currentTimeMillis() - _lastMethodCalledTime} ms")
        }
    }

    private fun getKeyCount(): Int {
        // Counts map entries, not queued pairs, so the threshold is measured in keys, duplicates
        // included; it walks the whole queue on every write.
        return _batchQueue.fold(0) { acc, pair ->
            acc + pair.second.size
        }
    }

    override fun setProperty(id: String, key: String, value: Any?, recordPolicy: SparkTracing.RecordPolicy, savePolicy: SparkTracing.SavePolicy) {
        if (expIsBatchWriteEnabled) {
            _batchQueue.add(id to mapOf(key to value))
            // With the default size 64, the 64th single-key write triggers the flush.
            if (getKeyCount() >= expBatchCacheSize) flushProperties()
        } else {
            _nativeImpl?.setProperty(id, key, value.serializeToNative(), recordPolicy.nativeValue, savePolicy.nativeValue)
        }
    }

    /**
     * Keys have '.' replaced with '_', so "a.b" and "a_b" collapse into one key and the last one
     * wins. Values are tagged by serializeToNative, which turns null and unsupported types into
     * "". An empty map writes nothing.
     */
    override fun setProperties(id: String, values: Map<*, *>, recordPolicy: SparkTracing.RecordPolicy, savePolicy: SparkTracing.SavePolicy) {
        values.entries.associate {
            it.key.toString() to it.value
        }.mapKeys {
            it.key.toNativeKey()
        }.mapValues {
            it.value.serializeToNative()
        }.apply {
            if (isNotEmpty()) {
                if (expIsBatchWriteEnabled) {
                    _batchQueue.add(id to this)
                    if (getKeyCount() >= expBatchCacheSize) flushProperties()
                } else {
                    _nativeImpl?.setProperties(id, JSONObject(this).toString(), recordPolicy.nativeValue, savePolicy.nativeValue)
                }
            }
        }
    }

    override fun setPropertiesAliveState(id: String, isAlive: Boolean) {
        _nativeImpl?.setContextPropsAliveState(id, isAlive)
    }

    override fun createProperties(id: String, lifeMs: Long, isStatic: Boolean, isLeaf: Boolean) {
        _nativeImpl?.newContextProps(id, lifeMs, isStatic, isLeaf)
    }

    override fun updateLink(id: String, parentId: String, op: SparkTracing.LinkOp) {
        _nativeImpl?.updateLink(id, parentId, op.nativeValue)
    }

    override fun snapshot(): String? {
        return _nativeImpl?.snapshot()
    }

    override fun setManifestSrc(manifestSrc: String) {
        _nativeImpl?.setManifest(manifestSrc)
    }

    override fun computeExpr(id: String, expr: String): String? {
        return _nativeImpl?.computeExpr(id, expr)
    }

    override fun compute(serializedValue: String, serializedManifest: String): String? {
        return _nativeImpl?.compute(serializedValue, serializedManifest)
    }

    override fun getProperty(id: String, key: String, mixin: Boolean): Any? {
        // A null native result stays null because deserializeFromNative returns null for null.
        return _nativeImpl?.getProperty(id, key, mixin).deserializeFromNative()
    }

    override fun getProperties(id: String): Map<String, Any?>? {
        // Returns an empty map when the native side gives null or an empty string, and null only
        // if parsing throws. A value without a known tag decodes to null.
        runCatching {
            val result = mutableMapOf<String, Any?>()
            val propsStr = _nativeImpl?.getProperties(id)
            if (!propsStr.isNullOrEmpty()) {
                val propsJson = JSONObject(propsStr)
                propsJson.keys().forEach {
                    result[it] = propsJson.optString(it).deserializeFromNative()
                }
            }
            return result
        }
        return null
    }

    override fun getContextProperties(id: String?, prefix: String): SparkTracingPropsHandler? {
        // A handler is returned only when the native engine reports the context exists; prefix is
        // passed through unchanged.
        id ?: return null

        return if (_nativeImpl?.isContextPropsExists(id) == true) {
            SparkTracingPropsHandler(
                _id = id,
                keyPrefix = prefix
            )
        } else {
            null
        }
    }

    /**
     * A millisecond timestamp prefix followed by a random UUID.
     */
    fun uuid(): String {
        return System.currentTimeMillis().toString() + "-" + UUID.randomUUID().toString()
    }

    override fun getChildIds(id: String): Array<String>? {
        return _nativeImpl?.getChildIds(id)
    }

    /**
     * Set during construction, so it holds its value before doInit reads it.
     */
    val COMMON_PROPERTIES = "COMMON"
}
