/*
 * Keeps a bounded in-memory store of property nodes keyed by id, each linked to parent ids, and
 * turns a finished leaf node into events for a native client. initialize reads a manifest JSON
 * into a list of ManifestV1 entries, a global bid allow-list and a set of used reference keys,
 * then stores the client. Nodes are created by createProperties; setProperty, setProperties and
 * updateLink only change nodes that already exist. Reads walk up the parent links with a depth cap
 * and a visited set. When a leaf is marked not alive, a delayed background task merges its
 * inherited properties, sends one event per allowed manifest, and drops every node that is neither
 * alive nor has a living descendant.
 */
package com.bytedance.android.monitorV2.spark_tracing

import android.util.Log
import com.bytedance.android.monitorV2.spark_tracing.gen.SparkTracingNativeClient
import com.bytedance.android.monitorV2.spark_tracing.v1.ManifestV1
import com.bytedance.android.monitorV2.spark_tracing.v1.ManifestV1Parser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SparkTracingEngineV1 : SparkTracingEngine {
    // CacheItem
    data class CacheItem(
        var data: MutableMap<String, Any?>,
        var isLeaf: Boolean = false,
        var isStatic: Boolean = false,
        var alive: Boolean = true,
        var parentIds: MutableSet<String> = CopyOnWriteArraySet(),
    ) {
        /**
         * A static node always counts as kept, whatever alive says; any other node counts as kept
         * only while alive. recycleCollect relies on this to decide which nodes to remove.
         */
        val status: Boolean
            get() {
                if (this.isStatic) return true
                if (!this.alive) return false
                return true
            }
    }

    /**
     * Both maps hold the same entries. map answers get, while orderMap (access-ordered) is used
     * only to find the eldest key for eviction. Each write changes both maps under the write lock.
     * Because get reads only map, lookups do not change the eviction order.
     */
    class LRUCache<K, V>(private val capacity: Int) {
        private val map = ConcurrentHashMap<K, V>(capacity)

        /**
         * With capacity 64, put evicts first once 64 entries are present, so the new entry brings
         * the size back to 64.
         */
        private val orderMap = object : LinkedHashMap<K, V>(capacity, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > capacity
        }
        private val lock = ReentrantReadWriteLock()

        fun get(key: K): V? {
            return runCatching {
                // Waits at most 100 ms for the read lock. Any exception inside is caught by
                // runCatching and becomes null.
                lock.readLock().tryLock(MAX_CACHE_LOCK_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                try {
                    return@runCatching map[key]
                } finally {
                    lock.readLock().unlock()
                }
            }.getOrNull()
        }

        fun put(key: K, value: V) {
            runCatching {
                // If the write lock is not obtained within 100 ms, the value is dropped without
                // any signal to the caller.
                if (!lock.writeLock().tryLock(MAX_CACHE_LOCK_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return@runCatching
                try {
                    // The eldest entry is the first one in orderMap's iteration. It is removed
                    // from both maps so they stay in step.
                    if (orderMap.size >= capacity) {
                        val eldestEntry = orderMap.entries.iterator().next()
                        orderMap.remove(eldestEntry.key)
                        map.remove(eldestEntry.key)
                    }
                    orderMap[key] = value
                    map[key] = value
                } finally {
                    lock.writeLock().unlock()
                }
            }

        }

        fun remove(key: K): V? {
            return runCatching {
                // Returns null both when the key is absent and when the lock times out.
                if (!lock.writeLock().tryLock(MAX_CACHE_LOCK_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return@runCatching null
                try {
                    orderMap.remove(key)
                    return@runCatching map.remove(key)
                } finally {
                    lock.writeLock().unlock()
                }
            }.getOrNull()
        }

        fun isEmpty(): Boolean {
            return runCatching {
                // Any failure reports true, so recycle then treats the store as empty and removes
                // nothing.
                lock.readLock().tryLock(MAX_CACHE_LOCK_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                try {
                    return@runCatching orderMap.isEmpty()
                } finally {
                    lock.readLock().unlock()
                }
            }.getOrDefault(true)
        }

        /**
         * The action runs while the read lock is held. An action that calls put or remove cannot
         * get the write lock, so recycle gathers ids first and removes them only after iterating.
         */
        fun forEach(action: (Map.Entry<K, V>) -> Unit) {
            runCatching {
                lock.readLock().tryLock(MAX_CACHE_LOCK_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                try {
                    orderMap.entries.forEach(action)
                } finally {
                    lock.readLock().unlock()
                }
            }
        }

        /**
         * Returns a fresh copy in eviction order, or an empty map on failure, so callers may keep
         * it after the lock is released.
         */
        fun filter(predicate: (Map.Entry<K, V>) -> Boolean): Map<K, V> {
            return runCatching {
                lock.readLock().tryLock(MAX_CACHE_LOCK_WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                try {
                    val result = LinkedHashMap<K, V>()
                    orderMap.filter { predicate(it) }.forEach { result[it.key] = it.value }
                    return@runCatching result
                } finally {
                    lock.readLock().unlock()
                }
            }.getOrDefault(LinkedHashMap())
        }
    }

    /**
     * Holds at most MAX_CACHE_ITEM_SIZE (64) nodes; older nodes are evicted on put.
     */
    private val repo = LRUCache<String, CacheItem>(MAX_CACHE_ITEM_SIZE)

    /**
     * When true, shouldRecord accepts only keys collected into usedReferences.
     */
    private var _isRecordUsedPropertyOnly: Boolean = true

    /**
     * Stays null until initialize parses the manifest. A null value makes every leaf event be
     * skipped, because isAllowed must return true.
     */
    private var globalBidAcl: ManifestV1Parser.BidACL? = null
    private var sparkTracingClient: SparkTracingNativeClient? = null
    /**
     * Only manifests that parsed without error are kept here. Each is evaluated against the full
     * list when a leaf ends.
     */
    private val manifestV1List = mutableListOf<ManifestV1>()
    // 使用到的 reference
    private val usedReferences = mutableSetOf<String>()

    private fun getItem(id: String): CacheItem? {
        return repo.get(id)
    }

    override fun initialize(
        initConfig: SparkTracingConfig,
        client: SparkTracingNativeClient,
    ) {
        // A manifestSrc that is not valid JSON stops parsing here. The record flag is already set,
        // globalBidAcl stays null and no manifests are loaded, but the client below is still
        // stored.
        runCatching {
            _isRecordUsedPropertyOnly = initConfig.isRecordUsedPropertyOnly
            JSONObject(initConfig.manifestSrc).apply {
                globalBidAcl = ManifestV1Parser.BidACL(opt("bid_allow_list"))

                // Each entry of the mdms array is parsed on its own. An entry with errors is
                // logged and skipped without stopping the others.
                optJSONArray("mdms")?.let { jar ->
                    for (index in 0 until jar.length()) {
                        ManifestV1Parser.fromJson(jar.optJSONObject(index)).also { mv1 ->
                            if (mv1.containsError()) {
                                Log.w(TAG,"Parsed Error: ${mv1.parseInfo}")
                            } else {
                                // 记录所有使用到的属性
                                mv1.parseInfo.refKeys.forEach { refKey -> usedReferences.add(refKey) } 
                                manifestV1List.add(mv1)
                            }
                        }
                    }
                }

                // records used
                runCatching { JSONArray(initConfig.referencesUsed) }.getOrNull()?.apply {
                    // A referencesUsed value that is not a JSON array is ignored, and the
                    // manifests parsed above are unaffected.
                    for (i in 0 until length()) {
                        usedReferences.add(optString(i))
                    }
                }
            }
        }
        this.sparkTracingClient = client
    }

    override fun setProperty(
        id: String,
        key: String,
        value: Any?,
        recordPolicy: SparkTracing.RecordPolicy,
        savePolicy: SparkTracing.SavePolicy,
    ) {
        // Null values are dropped, so this call cannot clear a key.
        value?:return
        // Strings longer than 4096 characters are cut with substring(0, 4095); for example, a
        // 5000-character string is stored as its first 4095 characters.
        var mutValue = if (value is String && value.length > MAX_CACHE_ITEM_STRING_VALUE_SIZE) value.substring(0, MAX_CACHE_ITEM_STRING_VALUE_SIZE-1) else value
        // Writes only into an existing node that has fewer than 256 keys. Once a node holds 256
        // keys, both new keys and updates to existing keys are discarded.
        repo.get(id)?.takeIf { it.data.size < MAX_CACHE_ITEM_MAP_SIZE }?.data?.put(
            key.toNativeKey(),
            mutValue
        )
    }

    override fun setProperties(
        id: String,
        values: Map<out Any?, Any?>,
        recordPolicy: SparkTracing.RecordPolicy,
        savePolicy: SparkTracing.SavePolicy,
    ) {
        if (values.isEmpty()) return
        // Null values are removed before merging. Keys are turned into text with a string
        // template, so a null key becomes "null" before toNativeKey.
        getItem(id)?.data?.putAll(values.filterValues { it != null }.mapKeys { "${it.key}".toNativeKey() })
    }

    private fun getFirstNonMatchingString(
        props: Map<String, Any?>,
        keys: Array<String>,
        noMatchedValue: String,
        valueIfMissing: String
    ): String {
        // Keys are checked in array order, and the first String value that differs from
        // noMatchedValue wins. For example, if page_bid_from_app is "__hybrid_default" and
        // page_bid_from_url is "x", the result is "x". Values that are not strings are skipped.
        for (k in keys) {
            props[k]?.let {
                if ((props.containsKey(k)) && (it is String) && ("$it" != noMatchedValue)) return "$it"
            }
        }
        return valueIfMissing
    }

    override fun setPropertiesAliveState(id: String, isAlive: Boolean) {
        // The work runs on the background after 1500 ms, so the node state is read at that later
        // time, not at the call. After the apply block, recycle still runs, and even a rejected
        // bid leads to cleanup.
        SparkTracing.runOnBackground({
            runCatching {
                getItem(id) ?.apply {
                    alive = isAlive
                    // Only a leaf that becomes not alive sends events; for any other node only the
                    // flag changes.
                    if (!alive) {
                        if (isLeaf) {
                            // 已经是最末端，拉取所有属性
                            val finalProps = mutableMapOf<String, Any?>()
                            getPropertiesRecursively(id, finalProps)
                            // 取 bid 和 pid 双端优先，先上应用内，再上 url
                            val commonBid = getFirstNonMatchingString(finalProps, BID_KEY_LIST, DEFAULT_BID, DEFAULT_BID)
                            val commonPid = getFirstNonMatchingString(finalProps, PID_KEY_LIST, "", "")
                            //特殊字段
                            val customProps = mutableMapOf<String, Any?>(
                                "common_bid" to commonBid,
                                "common_pid" to commonPid,
                                "common_engine_type" to finalProps["spark_engine_type"],
                                "common_engine_version" to finalProps["spark_engine_version"],
                                "common_container_name" to finalProps["spark_container_name"],
                                "common_scene" to finalProps["spark_load_scene"],
                                "common_native_page" to finalProps["spark_native_page"],
                                "common_schema" to finalProps["spark_schema"],
                                "common_enter_from" to finalProps["spark_schema_param_enter_from"],
                                "common_url" to finalProps["page_url"],
                                "common_navigation_id" to finalProps["page_session_id"],
                                "common_is_displayed" to finalProps["view_is_displayed"],
                                "common_app_reinstall" to finalProps["spark_context_is_app_reinstall"],
                                // cold_start填写占位属性
                                "common_container_reuse" to finalProps["view_is_reused"],
                                "common_engine_cold_start" to finalProps["view_is_reused"],
                                "common_container_cold_start" to finalProps["view_is_reused"],
                                "common_manifest_ver" to 1,
                            )
                            // 判断bid是否允许
                            if (globalBidAcl?.isAllowed(commonBid) != true) return@apply
                            // Each manifest whose own bid list accepts the bid is evaluated on the
                            // merged properties. The common_* fields are then written over its
                            // result; putOpt skips null values. The event name ends with the
                            // manifest's name.
                            manifestV1List.forEach { mv1 ->
                                if (mv1.bidAcl.isAllowed(commonBid)) {
                                    mv1.calc(manifestV1List, JSONObject(finalProps)).also { jo ->
                                        customProps.forEach { k, v -> jo.putOpt(k, v) }
                                    }.also { jsonObject ->
                                        sparkTracingClient?.onEvent(
                                            SparkTracing.Target.APP_LOG.nativeValue.toInt(),
                                            "bd_hybrid_monitor_tracing_${mv1.name}",
                                            jsonObject.toString(),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // 清理掉所有的不被叶子节点引用 且 自身也不存活 的节点
                recycle().forEach { repo.remove(it) } }

        }, 1500) /*延迟 1.5s 执行*/
    }

    override fun createProperties(
        id: String,
        lifeMs: Long,
        isStatic: Boolean,
        isLeaf: Boolean,
    ) {
        // A new node starts alive with an empty concurrent map. For an existing node only isLeaf
        // changes, and its data, alive and isStatic values are kept.
        repo.get(id).apply {
            if (null == this) {
                repo.put(
                    id, CacheItem(
                        data = ConcurrentHashMap(),
                        isLeaf = isLeaf,
                        isStatic = isStatic,
                    )
                )
            } else {
                (this as CacheItem?)?.isLeaf = isLeaf
                // Putting the node again moves the id to the newest end of orderMap, which delays
                // its eviction.
                repo.put(id, this)
            }
        }
    }

    /**
     * The link is stored on the child: parentId is added to or removed from id's parentIds. Any
     * other op is ignored.
     */
    override fun updateLink(id: String, parentId: String, op: SparkTracing.LinkOp) {
        when (op) {
            SparkTracing.LinkOp.EXTEND -> getItem(id)?.apply { parentIds.add(parentId) }
            SparkTracing.LinkOp.EXTEND_REMOVE -> getItem(id)?.apply { parentIds.remove(parentId) }
            else -> return
        }
    }

    /**
     * Only kvs and parent_ids are dumped for each node. The alive, isLeaf and isStatic flags are
     * not included.
     */
    @Throws(JSONException::class)
    override fun snapshot(): String {
        return JSONObject().apply {
            // data.REPOSITORY.instances.{id}.kvs/parent_ids
            putOpt("REPOSITORY", JSONObject().apply {
                putOpt("instances", JSONObject().apply {
                    repo.forEach { entry ->
                        val i = entry.key
                        val v = entry.value
                        putOpt(i, JSONObject().apply {
                            putOpt("kvs", JSONObject(v.data))
                            putOpt("parent_ids", JSONArray(v.parentIds))
                        })
                    }
                })
            })
        }.toString()
    }

    /**
     * Always returns the text of an empty JSON object, whatever the arguments.
     */
    override fun computeExpr(id: String, expr: String): String {
        return JSONObject().apply {

        }.toString()
    }

    /**
     * Always returns the text of an empty JSON object, whatever the arguments.
     */
    override fun compute(serializedValue: String, serializedManifest: String): String {
        return JSONObject().apply {

        }.toString()
    }

    /**
     * Any exception during the walk yields null.
     */
    override fun getProperty(id: String, key: String, mixin: Boolean): Any? =
        runCatching { getPropertyRecursively(id, key, mixin) }.getOrNull()

    private fun getPropertyRecursively(
        id: String,
        key: String,
        mixin: Boolean,
        visiting: MutableSet<String> = mutableSetOf(),
        depth: Int = 1,
    ): Any? {
        // The depth cap of 8 and the visited set both end the walk; a node reached at depth 9, or
        // reached a second time through a cycle, yields null.
        if (depth > MAX_CACHE_RECURSIVELY_FIND_DEPTH || visiting.contains(id)) return null
        visiting.add(id)
        // 获取当前节点
        val item = getItem(id) ?: return null

        // 在当前节点查找 key
        var value = item.data[key]
        // Parents are searched in parentIds order, and the first non-null result wins. Because
        // visiting is shared across branches, a node reachable through two parents is searched
        // only once.
        if (mixin && null == value) {
            // 遍历 parentIds，递归查找
            item.parentIds.forEach {
                getPropertyRecursively(it, key, true, visiting, depth + 1)?.apply {
                    return this
                }
            }
        }
        return value
    }

    /**
     * Parents are merged before the node's own data, so own keys override inherited ones. Among
     * parents, a later parent overrides an earlier one.
     */
    private fun getPropertiesRecursively(
        id: String,
        results: MutableMap<String, Any?>,
        visiting: MutableSet<String> = mutableSetOf(),
        depth: Int = 1
    ) {
        if (depth > MAX_CACHE_RECURSIVELY_FIND_DEPTH || visiting.contains(id)) return
        visiting.add(id)
        // 获取当前节点
        val item = getItem(id) ?: return

        // 递归获取 parentIds 中的数据，同名数据将被覆盖
        item.parentIds.forEach { parentId ->
            getPropertiesRecursively(parentId, results, visiting, depth + 1)
        }

        // 合并当前节点的数据（覆盖父数据中的同名属性）
        results.putAll(item.data)
    }

    /**
     * A node is kept if it is static or alive, or if any node listing it as a parent is kept.
     * Example: dead leaf L has parentIds {P} and P is dead; recycleCollect(P) finds L, L has no
     * children, so both get false. If L were alive, P would get true. A missing id gets false.
     */
    internal fun recycleCollect(
        id: String, flags: MutableMap<String, Boolean>
    ): Boolean {
        // Step 1: 如果节点已经处理过，直接返回缓存的结果
        flags[id]?.let { return it }

        // Step 2: 检查当前节点是否存活
        val item = repo.get(id)
        var flag = false
        if (item == null) {
            flag = false // 该节点被过滤，不保留
        } else {
            if (item.status) {
                flag = true // 存活节点，保留
            } else {
                repo.forEach { entry ->
                    val k = entry.key
                    val v = entry.value
                    if (k == id) {
                        return@forEach
                    }
                    if (v.parentIds.contains(id) && recycleCollect(k, flags)) {
                        // 如果子节点存活或者其子节点树中存在存活节点，则标记为存活
                        flag = true
                    }
                }
            }
        }
        // Step 5: 缓存结果
        flags[id] = flag
        return flag
    }

    /**
     * Every id in the store is evaluated once, with results memoized in flags. The ids whose flag
     * is false are returned for removal.
     */
    private fun recycle(): MutableSet<String> {
        val result = mutableSetOf<String>()
        if (repo.isEmpty()) return result

        // 用于缓存中间的递归结果
        val flags = mutableMapOf<String, Boolean>()
        // 后续遍历过程中不能修改list
        repo.forEach { entry ->
            val k = entry.key
            recycleCollect(k, flags)
        }
        // 过滤无效数据同时，做数据填充
        for ((k, v) in flags) {
            if (!v) {
                result.add(k)
            }
        }
        return result
    }

    /**
     * Exceptions are swallowed, and whatever was merged before the failure is returned.
     */
    override fun getProperties(id: String): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        runCatching { getPropertiesRecursively(id, result) }
        return result
    }

    override fun getContextProperties(
        id: String?,
        prefix: String,
    ): SparkTracingPropsHandler? {
        // A null id gives a null handler instead of one bound to no node.
        return id?.let { SparkTracingPropsHandler(id, prefix) }
    }

    override fun getChildIds(id: String): Array<String> {
        // Children are found by scanning every node for id in its parentIds, since links are
        // stored only on the child.
        return repo.filter { it.value.parentIds.contains(id) }.keys.toTypedArray()
    }

    /**
     * When isRecordUsedPropertyOnly is false every key passes. Otherwise only refKeys from valid
     * manifests or entries from referencesUsed pass.
     */
    override fun shouldRecord(key: String, recordPolicy: SparkTracing.RecordPolicy) :Boolean {
        if (!_isRecordUsedPropertyOnly) return true
        return usedReferences.contains(key)
    }
    override fun onMethodCalled(methodName: SparkTracing.MethodCall, args: Array<out Any?>) {

    }
    /**
     * Manifests are loaded only by initialize; this call changes nothing.
     */
    override fun setManifestSrc(manifestSrc: String) {
    }

    companion object {
        const val DELIMITER = "."
        const val MAX_CACHE_ITEM_SIZE = 64
        const val MAX_CACHE_ITEM_MAP_SIZE = 256
        /**
         * This limit is shared by getPropertyRecursively and getPropertiesRecursively.
         */
        const val MAX_CACHE_RECURSIVELY_FIND_DEPTH = 8
        const val MAX_CACHE_LOCK_WAIT_TIMEOUT_MS = 100L
        const val MAX_CACHE_ITEM_STRING_VALUE_SIZE = 4 * 1024
        private const val DEFAULT_BID = "__hybrid_default"
        var TAG = "SparkTracingEngineV1"
        /**
         * The order sets priority for getFirstNonMatchingString, and the native source is tried
         * last.
         */
        private val BID_KEY_LIST = arrayOf(
            "page_bid_from_app", "page_bid_from_url", "page_bid_from_native"
        )
        private val PID_KEY_LIST = arrayOf(
            "page_pid_from_app", "page_pid_from_url"
        )
    }
}
