package com.bytedance.applog.params.extract

import android.content.Context
import com.bytedance.applog.log.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Manager for common params streamline (cp_id) logic.
 * Centralizes DB insert/query/delete and in-memory cache.
 */
class ParamsExtractManager(
    context: Context,
    maxCacheEntries: Int = 64,
    overrideDao: ParamsExtractDao? = null
) {
    private val appContext: Context = context.applicationContext
    private val dbHelper = ParamsExtractDbHelper(appContext)
    private val dao = overrideDao ?: ParamsExtractDao(appContext, dbHelper)
    private val cache = ParamsExtractCache(maxCacheEntries)

    private var cacheHits: Long = 0
    private var cacheMisses: Long = 0

    data class CacheStats(val hits: Long, val misses: Long)

    fun cacheStats(): CacheStats = CacheStats(cacheHits, cacheMisses)

    /**
     * Insert a new cpParams into DB. If cpId is null or blank, a cuid will be generated.
     * Updates in-memory cache on success.
     * @return the cpId used
     */
    fun createCommonParams(sessionId: String, commonParams: JSONObject, cpId: String? = null): String {
        val id = if (cpId.isNullOrBlank()) generateId() else cpId
        val json = commonParams.toString()
        val ok = try {
            dao.insert(id, sessionId, json)
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "createCommonParams insert threw", e)
            false
        }
        /**
         * The cache is filled only after a successful insert, but the id is returned either way.
         */
        if (ok) {
            val rec = ParamsExtractDao.ParamsExtractRecord(
                cpId = id,
                sessionId = sessionId,
                json = commonParams,
                createdAt = System.currentTimeMillis()
            )
            cache.put(rec)
        } else {
            LoggerImpl.global().warn(TAG, "insert failed for cpId=$id session=$sessionId")
        }
        return id
    }

    /**
     * Remove fields contained in the referenced common params from target and
     * replace target[__applog_cp_ids] with the provided cp ids (only those found).
     */
    fun clearCommonParams(target: JSONObject) {
        val cpIds: List<String> = JsonUtils.extractCpIds(target)
        if (cpIds.isEmpty()) return

        // Track found common params and valid cp ids (order as provided/ordered list)
        val found = ArrayList<JSONObject>(cpIds.size)
        val valid = ArrayList<String>(cpIds.size)
        for (cpId in cpIds) {
            // Try cache first
            cache.get(cpId)?.let {
                found.add(it.json)
                valid.add(cpId)
                cacheHits++
                return@let
            }
            // return@let exits only the lambda, so a cache hit still reaches this line; a hit id
            // is already in valid, and this skips counting it as a miss.
            if (valid.contains(cpId)) continue
            // miss will be resolved by batch query later
            cacheMisses++
        }

        // Determine missing by excluding cache hits
        val hitIds = valid.toSet()
        // Keeps the list order and any repeated ids.
        val missingIds = cpIds.filter { it !in hitIds }

        // Batch query missing in one call
        val dbHits: Map<String, JSONObject> = if (missingIds.isNotEmpty()) {
            try { dao.getByIds(missingIds) } catch (e: Exception) {
                LoggerImpl.global().warn(TAG, "clearCommonParams getByIds failed", e)
                emptyMap()
            }
        } else emptyMap()
        if (dbHits.isNotEmpty()) {
            for ((cid, json) in dbHits) {
                cache.putJson(cid, json)
                // valid now holds cache hits in list order, then DB hits in map order. Ids found
                // in neither are dropped from __applog_cp_ids.
                valid.add(cid)
            }
        }

        // Remove fields contained in the referenced common params
        for (cp in found) {
            val keys = JsonUtils.keysOf(cp)
            for (k in keys) {
                // The id list itself is never stripped, so target still carries its references.
                if (k == "__applog_cp_ids") continue
                try { target.remove(k) } catch (_: Exception) {}
            }
        }
        for ((_, json) in dbHits) {
            val keys = JsonUtils.keysOf(json)
            for (k in keys) {
                if (k == "__applog_cp_ids") continue
                try { target.remove(k) } catch (_: Exception) {}
            }
        }

        // Replace cp ids in target with only valid ones
        try {
            // When no id resolves, the key is removed rather than written as an empty array.
            if (valid.isEmpty()) {
                target.remove("__applog_cp_ids")
            } else {
                val arr = JSONArray()
                for (id in valid) arr.put(id)
                target.put("__applog_cp_ids", arr)
            }
        } catch (_: Exception) {}
    }

    /**
     * Fill missing keys in target from referenced common params while keeping target values precedence.
     * Also removes the temporary __applog_cp_ids key from target.
     */
    fun fillCommonParams(target: JSONObject): Boolean {
        val cpIds = JsonUtils.extractCpIds(target)
        if (cpIds.isEmpty()) {
            // Ensure temporary key is removed even if empty
            try { target.remove("__applog_cp_ids") } catch (_: Exception) {}
            // With no ids there is nothing to resolve, so this counts as success.
            return true
        }
        val found = ArrayList<JSONObject>(cpIds.size)
        val missing = ArrayList<String>(cpIds.size)
        for (cpId in cpIds) {
            val rec = cache.get(cpId)
            if (rec != null) {
                found.add(rec.json)
                cacheHits++
                continue
            }
            missing.add(cpId)
            cacheMisses++
        }
        val dbHits: Map<String, JSONObject> = if (missing.isNotEmpty()) {
            try { dao.getByIds(missing) } catch (e: Exception) {
                LoggerImpl.global().warn(TAG, "fillCommonParams getByIds failed", e)
                emptyMap()
            }
        } else emptyMap()
        if (dbHits.isNotEmpty()) {
            for ((cid, json) in dbHits) {
                cache.putJson(cid, json)
            }
        }
        // Existing target keys are never overwritten. Cache hits are applied before DB hits, so
        // among common params the first one holding a key supplies its value.
        for (cp in found) {
            val keys = JsonUtils.keysOf(cp)
            for (k in keys) {
                if (k == "__applog_cp_ids") continue
                if (!target.has(k)) {
                    try { target.put(k, cp.opt(k)) } catch (e: Exception) {
                        LoggerImpl.global().warn(TAG, "fillCommonParams put failed for key=$k", e)
                    }
                }
            }
        }
        for ((_, json) in dbHits) {
            val keys = JsonUtils.keysOf(json)
            for (k in keys) {
                if (k == "__applog_cp_ids") continue
                if (!target.has(k)) {
                    try { target.put(k, json.opt(k)) } catch (e: Exception) {
                        LoggerImpl.global().warn(TAG, "fillCommonParams put failed for key=$k", e)
                    }
                }
            }
        }
        // remove temporary key
        try { target.remove("__applog_cp_ids") } catch (_: Exception) {}
        // False when some id was found in neither cache nor DB, including when the DB lookup
        // threw. The key is removed in either case.
        val fullyResolved = (found.size + dbHits.size) == cpIds.size
        return fullyResolved
    }

    private fun generateId(): String {
        // A UUID string without dashes is 32 hex chars; the first 16 are kept.
        val u = UUID.randomUUID().toString().replace("-", "")
        return u.take(16)
    }

    fun appendCommonParamsId(target: JSONObject?, id: String?) {
        if (target == null || id.isNullOrEmpty()) return
        // optJSONArray gives null when the key is absent or not an array, so a non-array value is
        // replaced. Ids already in the array are appended again.
        var arr = target.optJSONArray("__applog_cp_ids")
        if (arr == null) {
            arr = JSONArray()
        }
        arr.put(id)
        target.put("__applog_cp_ids", arr)
    }

    /**
     * Delete all history entries from the database that do NOT belong to the current session,
     * and remove the corresponding entries from the in-memory cache as well.
     */
    fun clearHistorySessionData(curSid: String) {
        // Gather history ids (not bound to current session)
        val historyIds = try { dao.listHistoryIdsByCurrentSession(curSid) } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "listIdsBySession failed for session=$curSid", e)
            emptyList()
        }
        // Delete from DB
        val deleted = try { dao.deleteHistoryExcludeCurrentSession(curSid) } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "deleteBySession failed", e)
            0
        }
        // Remove from cache
        try {
            // historyIds was read before the delete, since the rows are gone afterwards. If
            // listing failed, the DB rows are still deleted but their cache entries stay.
            for (id in historyIds) cache.remove(id)
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "cache remove ids by session failed", e)
        }
        LoggerImpl.global().debug(TAG, "clearHistorySessionData currentSession=$curSid, historyIdsSize: ${historyIds.size}, deleted=$deleted")
    }

    companion object {
        private val TAG = listOf("ParamsExtractManager")
    }
}
