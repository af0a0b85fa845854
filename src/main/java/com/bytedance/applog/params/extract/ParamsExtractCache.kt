/*
 * Holds extraction records in memory keyed by cp id, with least-recently-used eviction once the
 * entry count passes maxEntries.
 */
package com.bytedance.applog.params.extract

import android.util.LruCache
import org.json.JSONObject

internal class ParamsExtractCache(maxEntries: Int) {
    private val cache = object : LruCache<String, ParamsExtractDao.ParamsExtractRecord>(maxEntries) {
        // Each record counts as one unit, so maxEntries caps the number of records whatever the
        // JSON size.
        override fun sizeOf(key: String, value: ParamsExtractDao.ParamsExtractRecord): Int = 1
    }

    fun put(record: ParamsExtractDao.ParamsExtractRecord) {
        cache.put(record.cpId, record)
    }

    fun get(cpId: String): ParamsExtractDao.ParamsExtractRecord? {
        return cache.get(cpId)
    }

    fun remove(cpId: String) {
        cache.remove(cpId)
    }

    fun clearAll() {
        cache.evictAll()
    }

    /**
     * Records built here carry an empty session id and the current time as creation time.
     */
    fun putJson(cpId: String, json: JSONObject) {
        val now = System.currentTimeMillis()
        cache.put(
            cpId,
            ParamsExtractDao.ParamsExtractRecord(
                cpId = cpId,
                sessionId = "",
                json = json,
                createdAt = now
            )
        )
    }
}
