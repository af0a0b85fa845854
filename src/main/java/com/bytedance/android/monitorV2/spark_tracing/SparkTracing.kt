/*
 * Routes property-tracing requests to a versioned engine and runs them one at a time on one
 * background handler thread. Each public call checks the enabled flag and packs its arguments as a
 * MethodCall plus an argument array. invokeStickyMethod either queues the pair, while no engine
 * exists, or posts it to the thread, where invokeCall type-checks the arguments, calls the engine
 * and reports the call through onMethodCalled. initialize picks the engine from the manifest
 * version, replays the queue in order and then clears the deferred-property cache. Until then,
 * property writes are also kept in that cache so reads can return them. Results reach callbacks on
 * the handler thread, except when tracing is disabled.
 */
package com.bytedance.android.monitorV2.spark_tracing

import android.os.Handler
import android.os.HandlerThread
import android.util.LruCache

import com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNativeClient
import com.bytedance.bpea.transmit.delegate.BPEAHandler

import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService

import org.json.JSONObject

object SparkTracing {


  fun setExecutor(executor: ExecutorService) {}

  private var _impl: SparkTracingEngine? = null

  fun setImpl(sparkTracingImpl: SparkTracingEngine) {
    this._impl = sparkTracingImpl
  }

  private var _threadHandler: Handler? = null

  fun runOnBackground(runnable: Runnable, delayMs: Long = 0) {
    // Does nothing until initialize has created the handler.
    _threadHandler?.postDelayed(runnable, delayMs)
  }

  /**
   * Runs only once, and only while enabled; a later call after success returns at once. The
   * JSONObject constructor throws on malformed manifest text, and that exception is not caught
   * here.
   */
  fun initialize(initConfig: SparkTracingConfig, client: SparkTracingNativeClient) {
    if (!_isEnabled || _isInitialized) {
      return
    }
    val manifestTemp = JSONObject(initConfig.manifestSrc)
    val version = manifestTemp.optInt("version", -1)
    _isKeyOptAheadEnabled = manifestTemp.optBoolean("_exp_key_opt_ahead", false)
    val thread = HandlerThread(THREAD_NAME)
    thread.start()
    _threadHandler = BPEAHandler(thread.looper)
    synchronized(this) {
      // Version 2 selects the V2 engine; any other value, including the -1 default for a missing
      // key, selects V1. This replaces any engine passed to setImpl.
      _impl = when (version) {
        2 -> SparkTracingEngineV2()
        else -> SparkTracingEngineV1()
      }
      _impl?.initialize(initConfig, client)
      // The engine is set and the queue replayed while holding the same lock that
      // invokeStickyMethod takes. A concurrent caller therefore either queues before the replay or
      // posts after it, so the original call order is kept.
      invokePendingCalls()
    }
    _isInitialized = true
  }

  private var _isInitialized: Boolean = false

  private var _isEnabled: Boolean = true

  fun enable() {
    _isEnabled = true
  }

  fun disable() {
    _isEnabled = false
    // Only queued calls are dropped here; calls already posted are dropped by the enabled checks
    // in invokeOnSubThread and invokeCall.
    _stickMethodCalls.clear()
  }

  enum class Target(val nativeValue: Long) {
    APP_LOG(0),
    APM(1)
  }

  enum class RecordPolicy(val nativeValue: Long) {
    DEFAULT(0),
    IMPORTANT(0),
  }

  enum class SavePolicy(val nativeValue: Long) {
    MEMORY_ONLY(0),
    MEMORY_AND_DISK(0),
  }

  /**
   * Only numbers, strings and booleans are accepted as property values, so a null value is
   * rejected too.
   */
  private fun checkValueType(value: Any?): Boolean {
    return value is Number || value is String || value is Boolean
  }

  private var _isKeyOptAheadEnabled: Boolean = false

  /**
   * True only when the manifest set the flag and the engine is V2. In that case, shouldRecord
   * filtering happens on the caller thread before queueing; otherwise invokeCall filters on the
   * handler thread.
   */
  fun keyOptAheadEnabled(): Boolean {
    if (_isKeyOptAheadEnabled && _impl is SparkTracingEngineV2) {
      return true
    }
    return false
  }

  @RunOnStThread
  fun setProperty(
    id: String,
    key: String,
    value: Any?,
    recordPolicy: RecordPolicy = RecordPolicy.DEFAULT,
    savePolicy: SavePolicy = SavePolicy.MEMORY_AND_DISK
  ) {
    if (!_isEnabled || !checkValueType(value)) {
      return
    }
    if (keyOptAheadEnabled()) {
      if (_impl?.shouldRecord(key, recordPolicy) == false) {
        return
      }
    }
    // Before initialize, the write is also cached under "id;key" so getProperty and getProperties
    // can return it while the call waits in the queue.
    if (_impl == null) {
      pushToCache(PropertyOp(id, key, value, recordPolicy, savePolicy))
    }
    invokeStickyMethod(MethodCall.SetProperty, id, key, value, recordPolicy, savePolicy)
  }

  @RunOnStThread
  fun setProperties(
    id: String,
    values: Map<*, *>,
    recordPolicy: RecordPolicy = RecordPolicy.DEFAULT,
    savePolicy: SavePolicy = SavePolicy.MEMORY_AND_DISK
  ) {
    if (!_isEnabled) {
      return
    }
    // An entry survives only if its value has a supported type and, when filtering ahead, the
    // engine agrees to record its stringified key. If no entry survives, nothing is queued or
    // cached.
    val validEntries = values.filter {
      checkValueType(it.value) && (!keyOptAheadEnabled() || _impl?.shouldRecord(
        it.key.toString(),
        recordPolicy
      ) == true)
    }
    if (validEntries.isEmpty()) {
      return
    }
    if (_impl == null) {
      validEntries.forEach {
        pushToCache(
          PropertyOp(
            id,
            it.key.toString(),
            it.value,
            recordPolicy,
            savePolicy
          )
        )
      }
    }
    invokeStickyMethod(MethodCall.SetProperties, id, validEntries, recordPolicy, savePolicy)
  }

  @RunOnStThread
  fun setPropertiesAliveState(id: String, isAlive: Boolean) {
    if (!_isEnabled) {
      return
    }
    invokeStickyMethod(MethodCall.SetPropertiesAliveState, id, isAlive)
  }

  @RunOnStThread
  fun setManifestSrc(manifestSrc: String) {
    if (!_isEnabled) {
      return
    }
    invokeStickyMethod(MethodCall.SetManifestSource, manifestSrc)
  }

  @RunOnStThread
  fun createProperties(id: String, lifeMs: Long = 600000L, isStatic: Boolean = false, isLeaf: Boolean = false) {
    if (!_isEnabled) {
      return
    }
    invokeStickyMethod(MethodCall.CreateProperties, id, lifeMs, isStatic, isLeaf)
  }

  enum class LinkOp(val nativeValue: Int) {
    EXTEND_REMOVE(0),
    EXTEND(1),
  }

  @RunOnStThread
  fun updateLink(id: String, parentId: String, op: LinkOp) {
    if (!_isEnabled) {
      return
    }
    invokeStickyMethod(MethodCall.UpdateLink, id, parentId, op)
  }

  @RunOnStThread
  fun snapshot(callback: ValueCallback<String?>) {
    // When disabled, the callback receives null at once on the caller's thread instead of the
    // handler thread.
    if (!_isEnabled) {
      callback.onReceiveValue(null)
      return
    }
    invokeStickyMethod(MethodCall.SnapShoot, callback)
  }

  @RunOnStThread
  fun computeExpr(id: String, expr: String, callback: ValueCallback<String?>) {
    // When disabled, this returns without invoking the callback.
    if (!_isEnabled) {
      return
    }
    invokeStickyMethod(MethodCall.ComputeExpr, id, expr, callback)
  }

  @RunOnStThread
  fun compute(serializedValue: String, serializedManifest: String, callback: ValueCallback<String?>) {
    if (!_isEnabled) {
      return
    }
    invokeStickyMethod(MethodCall.Compute, serializedValue, serializedManifest, callback)
  }

  @RunOnStThread
  fun getProperty(id: String, key: String, mixin: Boolean = true, callback: ValueCallback<Any?>) {
    // The non-local return works because runCatching is inline, so it leaves getProperty itself.
    runCatching {
      if (!_isEnabled) {
        callback.onReceiveValue(null)
        return
      }
      invokeStickyMethod(MethodCall.GetProperty, id, key, mixin, callback)
    }
  }

  @RunOnStThread
  fun getProperties(id: String, valueCallback: ValueCallback<Map<String, Any?>?>) {
    if (!_isEnabled) {
      valueCallback.onReceiveValue(null)
      return
    }
    invokeStickyMethod(MethodCall.GetProperties, id, valueCallback)
  }


  @RunOnStThread
  fun getAssociatedContextIds(
    id: String,
    associatedContextId: String,
    associatedKey: String,
    valueCallback: ValueCallback<List<String>?>
  ) {
    if (!_isEnabled) {
      valueCallback.onReceiveValue(null)
      return
    }
    invokeStickyMethod(
      MethodCall.GetAssociatedContextIds,
      id,
      associatedContextId,
      associatedKey,
      valueCallback
    )
  }

  @RunOnStThread
  fun getLatestContextId(ids: List<String>, key: String, valueCallback: ValueCallback<String?>) {
    if (!_isEnabled) {
      valueCallback.onReceiveValue(null)
      return
    }
    invokeStickyMethod(MethodCall.GetLatestContextId, ids, key, valueCallback)
  }

  @RunOnStThread
  fun getContextProperties(
    id: String?,
    prefix: String = "",
    callback: ValueCallback<SparkTracingPropsHandler?>
  ) {
    if (!_isEnabled) {
      callback.onReceiveValue(null)
      return
    }
    invokeStickyMethod(MethodCall.GetContextProperties, id, prefix, callback)
  }

  @RunOnStThread
  fun getOrCreateArrayElement(
    containerId: String,
    arrayName: String,
    callback: ValueCallback<SparkTracingPropsHandler?>
  ) {
    if (!_isEnabled) {
      callback.onReceiveValue(null)
      return
    }
    invokeStickyMethod(MethodCall.GetOrCreateArrayElement, containerId, arrayName, callback)
  }

  fun uuid(): String {
    // Prefixes a random UUID with the current epoch milliseconds and a hyphen.
    return "${System.currentTimeMillis()}-${UUID.randomUUID()}"
  }

  @RunOnStThread
  fun getChildIds(id: String, callback: ValueCallback<Array<String>?>) {
    if (!_isEnabled) {
      callback.onReceiveValue(null)
      return
    }
    invokeStickyMethod(MethodCall.GetChildIds, id, callback)
  }

  /**
   * Defaults to recording when no engine exists yet.
   */
  private fun shouldRecord(key: String, recordPolicy: RecordPolicy): Boolean {
    if (!_isEnabled) {
      return false
    }
    return _impl?.shouldRecord(key, recordPolicy) ?: true
  }


  /**
   * Holds at most 512 pending calls; offer returns false when the queue is full, and that call is
   * then dropped without notice.
   */
  private var _stickMethodCalls = ArrayBlockingQueue<Pair<MethodCall, Array<out Any?>>>(512)

  /**
   * Keeps the 256 most recently used deferred writes; older entries are evicted silently.
   */
  private var _deferredProperties = LruCache<String, PropertyOp>(256)

  data class PropertyOp(
    val id: String,
    val key: String,
    val value: Any?,
    val recordPolicy: RecordPolicy = RecordPolicy.DEFAULT,
    val savePolicy: SavePolicy = SavePolicy.MEMORY_AND_DISK
  ) {}

  private fun pushToCache(op: PropertyOp) {
    _deferredProperties.put("${op.id};${op.key}", op)
  }

  private fun getFromCache(id: String, key: String): PropertyOp? {
    return _deferredProperties["${id};${key}"]
  }

  private fun getAllFromCache(id: String): Map<String, Any?>? {
    // Gathers the cached writes for one id, keyed by property key. For example, the cache entry
    // "a;x" with id "a" and value 1 becomes x to 1.
    return _deferredProperties.snapshot()?.filterValues { it?.id == id }
      ?.mapKeys { it.value.key }?.mapValues { it.value.value }
  }

  const val THREAD_NAME = "SparkTracingThread"

  private fun invokePendingCalls() {
    if (_impl == null) {
      return
    }
    while (_stickMethodCalls.isNotEmpty()) {
      // Each replayed call is posted to the handler thread rather than run inline, so it keeps its
      // place ahead of later posts.
      val topOnBuffer = _stickMethodCalls.poll() ?: continue
      invokeOnSubThread(topOnBuffer.first, topOnBuffer.second)
    }
    _deferredProperties.evictAll()
  }

  private fun invokeOnSubThread(method: MethodCall, args: Array<out Any?>) {
    if (!_isEnabled) {
      return
    }
    _threadHandler?.post {
      invokeCall(method, args)
    }
  }

  private fun invokeCall(method: MethodCall, args: Array<out Any?>) {
    if (!_isEnabled) {
      return
    }
    // Exceptions from argument casts, the engine or callbacks are swallowed. Because runCatching
    // is inline, each early return leaves invokeCall and also skips onMethodCalled.
    runCatching {
      when (method) {
        MethodCall.UpdateLink -> {
          val id = args[0]
          val parentId = args[1]
          val op = args[2]
          if (id !is String || parentId !is String || op !is LinkOp) return
          _impl?.updateLink(id, parentId, op)
        }

        MethodCall.SetProperty -> {
          val id = args[0]
          val key = args[1]
          val value = args[2]
          val recordPolicy = args[3]
          val savePolicy = args[4]
          if (id !is String || key !is String || recordPolicy !is RecordPolicy || savePolicy !is SavePolicy) {
            return
          }
          val nativeKey = key.toNativeKey()
          // Filtering happens here only when it was not already done at the call site.
          if (!keyOptAheadEnabled() && !shouldRecord(nativeKey, recordPolicy)) {
            return
          }
          _impl?.setProperty(id, nativeKey, value, recordPolicy, savePolicy)
        }

        MethodCall.SetProperties -> {
          val id = args[0]
          val values = args[1]
          val recordPolicy = args[2]
          val savePolicy = args[3]
          if (id !is String || values !is Map<*, *> || recordPolicy !is RecordPolicy || savePolicy !is SavePolicy) {
            return
          }
          // When filtering ahead, the values were filtered before queueing and are passed through.
          // Otherwise, only V1 converts keys for the check, and the engine still receives the
          // original keys of the kept entries.
          val newValues = if (keyOptAheadEnabled()) {
            values
          } else {
            values.filterKeys { key ->
              val nativeKey = if (_impl is SparkTracingEngineV1) {
                key.toString().toNativeKey()
              } else {
                key.toString()
              }
              shouldRecord(nativeKey, recordPolicy)
            }
          }
          _impl?.setProperties(id, newValues, recordPolicy, savePolicy)
        }

        MethodCall.SetPropertiesAliveState -> {
          if (args.size != 2) return
          val id = args[0] as? String ?: return
          val isAlive = args[1] as? Boolean ?: return
          _impl?.setPropertiesAliveState(id, isAlive)
        }

        MethodCall.CreateProperties -> {
          if (args.size != 4) return
          val id = args[0] as? String ?: return
          val lifeMs = args[1] as? Long ?: return
          val isStatic = args[2] as? Boolean ?: return
          val isLeaf = args[3] as? Boolean ?: return
          _impl?.createProperties(id, lifeMs, isStatic, isLeaf)
        }

        MethodCall.SetManifestSource -> {
          if (args.size != 1) return
          val manifestSrc = args[0] as? String ?: return
          _impl?.setManifestSrc(manifestSrc)
        }

        MethodCall.SnapShoot -> {
          if (args.size != 1) return
          // The unchecked generic cast only checks that this is a ValueCallback; the type
          // parameter is not verified at runtime.
          val callback = args[0] as? ValueCallback<String?> ?: return
          callback.onReceiveValue(_impl?.snapshot())
        }

        MethodCall.GetChildIds -> {
          if (args.size != 2) return
          val id = args[0] as? String ?: return
          val callback = args[1] as? ValueCallback<Array<String>?> ?: return
          callback.onReceiveValue(_impl?.getChildIds(id))
        }

        MethodCall.GetProperties -> {
          if (args.size != 2) return
          val id = args[0] as? String ?: return
          val callback = args[1] as? ValueCallback<Map<String, Any?>?> ?: return
          val temp: HashMap<String, Any?> = HashMap()
          // The engine's values go in first, so a cached deferred write for the same key replaces
          // the engine's value.
          _impl?.getProperties(id)?.let {
            temp.putAll(it)
          }
          getAllFromCache(id)?.let {
            temp.putAll(it)
          }
          callback.onReceiveValue(temp)
        }

        MethodCall.GetProperty -> {
          if (args.size != 4) return
          val id = args[0] as? String ?: return
          val key = args[1] as? String ?: return
          val mixin = args[2] as? Boolean ?: return
          val cb = args[3] as? ValueCallback<Any?> ?: return
          // A cached deferred write takes priority, and the engine is not queried in that case.
          getFromCache(id, key)?.let {
            cb.onReceiveValue(it.value)
            return
          }
          cb.onReceiveValue(_impl?.getProperty(id, key, mixin))
        }

        MethodCall.GetContextProperties -> {
          if (args.size != 3) return
          val id = args[0] as? String ?: return
          val prefix = args[1] as? String ?: return
          val cb = args[2] as? ValueCallback<SparkTracingPropsHandler?> ?: return
          cb.onReceiveValue(_impl?.getContextProperties(id, prefix))
        }

        MethodCall.GetOrCreateArrayElement -> {
          if (args.size != 3) return
          val id = args[0] as? String ?: return
          val arrayName = args[1] as? String ?: return
          val cb = args[2] as? ValueCallback<SparkTracingPropsHandler?> ?: return
          val size = _impl?.getProperty(id, "${arrayName}_size", true)
          // The array length is stored under "<name>_size". For a stored size of 2, index becomes
          // 3, the size is set to 3, and the callback gets a handler for prefix "<name>_3". A
          // missing or non-Int size yields null and writes nothing.
          if (size is Int) {
            val index = size + 1
            // This write runs directly on this thread, so the size is updated before this
            // callback and before any later queued request. It keeps setProperty's ahead filter.
            val sizeKey = "${arrayName}_size"
            if (!keyOptAheadEnabled() || _impl?.shouldRecord(sizeKey, RecordPolicy.DEFAULT) != false) {
              invokeCall(
                MethodCall.SetProperty,
                arrayOf<Any?>(id, sizeKey, index, RecordPolicy.DEFAULT, SavePolicy.MEMORY_AND_DISK)
              )
            }
            cb.onReceiveValue(
              _impl?.getContextProperties(
                id,
                "${arrayName}_$index"
              )
            )
          } else {
            cb.onReceiveValue(null)
          }
        }

        MethodCall.GetAssociatedContextIds -> {
          if (args.size != 4) return
          val id = args[0] as? String ?: return
          val associatedContextId = args[1] as? String ?: return
          val associatedKey = args[2] as? String ?: return
          val cb = args[3] as? ValueCallback<List<String>?> ?: return
          cb.onReceiveValue(
            doGetAssociatedContextIds(
              id,
              associatedContextId,
              associatedKey
            )
          )
        }

        MethodCall.GetLatestContextId -> {
          if (args.size != 3) return
          @Suppress("UNCHECKED_CAST")
          val ids = args[0] as? List<String> ?: return
          val key = args[1] as? String ?: return
          val cb = args[2] as? ValueCallback<String?> ?: return
          cb.onReceiveValue(doGetLatestContextId(ids, key))
        }

        MethodCall.Compute -> {
          if (args.size != 3) return
          val serializedValue = args[0] as? String ?: return
          val serializedManifest = args[1] as? String ?: return
          val cb = args[2] as? ValueCallback<String?> ?: return
          cb.onReceiveValue(_impl?.compute(serializedValue, serializedManifest))
        }

        MethodCall.ComputeExpr -> {
          if (args.size != 3) return
          val id = args[0] as? String ?: return
          val expr = args[1] as? String ?: return
          val cb = args[2] as? ValueCallback<String?> ?: return
          cb.onReceiveValue(_impl?.computeExpr(id, expr))
        }
      }
      // Reached only when the branch did not return early.
      _impl?.onMethodCalled(method, args)
    }
  }

  private fun doGetAssociatedContextIds(
    id: String,
    associatedContextId: String,
    associatedKey: String
  ): List<String> {
    val associatedContextIds = mutableListOf<String>()
    // Siblings are the children of associatedContextId other than id itself. If there are none at
    // all, the result is an empty list.
    val siblingIds =
      _impl?.getChildIds(associatedContextId)?.filter { it != id }
    if (siblingIds == null) {
    } else if (siblingIds.size == 1) {

      // A single sibling is returned without comparing any values.
      associatedContextIds.add(siblingIds.first())
    } else {
      siblingIds.forEach {
        val property0 =
          _impl?.getProperty(it, associatedKey)
        // A sibling matches when its associatedKey value, read with the default mixin, equals id's
        // own value read without mixin; two nulls also count as equal.
        val property1 = _impl?.getProperty(id, associatedKey, false)
        if (property0 == property1) {
          associatedContextIds.add(it)
        }
      }
    }
    return associatedContextIds
  }

  private fun doGetLatestContextId(ids: List<String>, key: String): String? {
    if (ids.isEmpty()) {
      return null
    }
    if (ids.size == 1) {
      return ids.first()
    }
    val allIds = ids.toMutableList()
    if (allIds.isEmpty()) {
      return null
    } else if (allIds.size > 1) {
      val current = System.currentTimeMillis()
      // Ascending order of (now - value) puts the largest stored value first. For values 100 and
      // 200, the id holding 200 sorts first. A missing or non-Int value counts as 0, so such an id
      // sorts last.
      val duration: (id0: String, id1: String) -> Int = { id0, id1 ->
        val v0 = _impl?.getProperty(id0, key) as? Int ?: 0
        val v1 = _impl?.getProperty(id1, key) as? Int ?: 0
        (current - v0).compareTo(current - v1)
      }
      allIds.sortWith { a, b -> duration(a, b) }
    }
    return allIds.first()
  }

  // Calls made before an engine is set are queued and replayed on initialize
  private fun invokeStickyMethod(method: MethodCall, vararg args: Any?) {
    runCatching {
      synchronized(this) {
        if (_impl == null) {
          // Arguments are stored as given, so they are type-checked only when invokeCall replays
          // them.
          _stickMethodCalls.offer(Pair(method, args))
        } else {
          invokeOnSubThread(method, args)
        }
      }
    }
  }

  /**
   * Each entry names one engine operation; invokeCall expects a fixed argument count and order for
   * each, matching its invokeStickyMethod call site.
   */
  enum class MethodCall {
    UpdateLink,
    SetProperty,
    SetProperties,
    SetPropertiesAliveState,
    CreateProperties,
    SetManifestSource,
    SnapShoot,
    GetChildIds,
    GetProperties,
    GetProperty,
    GetContextProperties,
    GetOrCreateArrayElement,
    GetAssociatedContextIds,
    GetLatestContextId,
    ComputeExpr,
    Compute,
  }


  const val COMMON_PROPERTIES = "COMMON"
}
