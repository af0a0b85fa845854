/*
 * Stores cp JSON payloads in the cp_entries SQLite table, keyed by cp id and tagged with a session
 * id and creation time. Insert and session-based delete reuse statements compiled lazily on first
 * write and kept for the DAO's lifetime, while reads run ad hoc queries. Database and JSON
 * failures are logged and turned into false, null, zero or an empty or partial result instead of
 * being thrown. Stored text is parsed back into JSONObject on read, and rows whose text doesn't
 * parse are dropped.
 */
package com.bytedance.applog.params.extract

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.bytedance.applog.log.LoggerImpl
import org.json.JSONObject

private val TAG: List<String> = listOf("ParamsExtractDao")

/**
 * cp data DAO
 */
open class ParamsExtractDao(
    private val context: Context,
    private val helper: ParamsExtractDbHelper,
) {

    // Created by ensureStatements and reused across calls; bindings are cleared after each use.
    private var insertStmt: SQLiteStatement? = null
    private var deleteHistoryExcludeCurrentSessionStmt: SQLiteStatement? = null

    private fun ensureStatements(db: SQLiteDatabase) {
        if (insertStmt == null) {
            // INSERT OR ABORT makes a constraint violation fail this statement, which lands in the
            // catch below and returns false.
            insertStmt = db.compileStatement(
                "INSERT OR ABORT INTO cp_entries(cp_id, session_id, json, created_at) VALUES(?, ?, ?, ?)"
            )
        }
        if (deleteHistoryExcludeCurrentSessionStmt == null) {
            deleteHistoryExcludeCurrentSessionStmt = db.compileStatement(
                "DELETE FROM cp_entries WHERE session_id!=?"
            )
        }
    }

    open fun insert(cpId: String, sessionId: String, json: String): Boolean {
        val now = System.currentTimeMillis()
        val db = helper.writableDatabase
        ensureStatements(db)
        val stmt = insertStmt!!

        var result = false
        try {
            stmt.bindString(1, cpId)
            stmt.bindString(2, sessionId)
            stmt.bindString(3, json)
            stmt.bindLong(4, now)
            // executeInsert returns the new row id, or -1 when no row was inserted.
            result = stmt.executeInsert() != -1L
        } catch (t: Exception) {
            LoggerImpl.global().warn(TAG, "DB insert failed for cp_id=$cpId", t)
        } finally {
            // Runs whether or not the insert succeeded, so the shared statement starts the next
            // call empty.
            try { stmt.clearBindings() } catch (_: Exception) {}
        }
        return result
    }

    /**
     * 读数据
     */
    fun get(cpId: String): JSONObject? {
        // Null when the row is missing, its JSON doesn't parse, or the query fails.
        return getRecord(cpId)?.json
    }

    /**
     * 读完整记录
     */
    fun getRecord(cpId: String): ParamsExtractRecord? {
        val db = helper.readableDatabase
        var cursor: Cursor? = null
        return try {
            cursor = db.query(
                "cp_entries",
                arrayOf("cp_id", "session_id", "json", "created_at"),
                "cp_id=?",
                arrayOf(cpId),
                null,
                null,
                null
            )
            // Only the first matching row is read; any further rows with the same cp id are
            // ignored.
            if (cursor.moveToFirst()) {
                val jsonStr = cursor.getString(cursor.getColumnIndexOrThrow("json"))
                val sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"))
                val createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"))
                // Unparseable JSON makes the whole record null rather than a record with empty
                // data.
                val obj = try { JSONObject(jsonStr) } catch (t: Exception) {
                    LoggerImpl.global().warn(TAG, "Invalid JSON for cp_id=$cpId, ignoring", t)
                    null
                }
                obj?.let { ParamsExtractRecord(cpId, sessionId, it, createdAt) }
            } else null
        } catch (t: Exception) {
            LoggerImpl.global().warn(TAG, "DB query failed for cp_id=$cpId", t)
            null
        } finally {
            // The cursor is closed on every path, including when the query itself threw and cursor
            // is still null.
            try { cursor?.close() } catch (_: Exception) {}
        }
    }

    /**
     * 根据当前 sessionId 查询所有历史 id
     */
    fun listHistoryIdsByCurrentSession(sessionId: String): List<String> {
        val db = helper.readableDatabase
        var cursor: Cursor? = null
        val result = ArrayList<String>()
        try {
            // Selects ids whose session differs from the given one, the same filter
            // deleteHistoryExcludeCurrentSession deletes by.
            cursor = db.query(
                "cp_entries",
                arrayOf("cp_id"),
                "session_id!=?",
                arrayOf(sessionId),
                null,
                null,
                null
            )
            while (cursor.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndexOrThrow("cp_id"))
                result.add(id)
            }
            return result
        } catch (t: Exception) {
            LoggerImpl.global().warn(TAG, "DB listIdsBySession failed for session=$sessionId", t)
            // On failure the ids gathered before the error are still returned.
            return result
        } finally {
            try { cursor?.close() } catch (_: Exception) {}
        }
    }

    /**
     * 根据 sessionId 删除所有历史记录（不含当前 session）
     */
    fun deleteHistoryExcludeCurrentSession(sessionId: String): Int {
        val db = helper.writableDatabase
        ensureStatements(db)
        var affected = 0
        // The delete commits only if setTransactionSuccessful is reached; if the delete throws, it
        // rolls back and 0 is returned.
        db.beginTransaction()
        try {
            val stmt = deleteHistoryExcludeCurrentSessionStmt!!
            stmt.bindString(1, sessionId)
            affected = stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } catch (t: Exception) {
            LoggerImpl.global().warn(TAG, "DB deleteHistoryByCurrentSession failed for session=$sessionId", t)
        } finally {
            try { db.endTransaction() } catch (_: Exception) {}
            try { deleteHistoryExcludeCurrentSessionStmt?.clearBindings() } catch (_: Exception) {}
        }
        return affected
    }

    /**
     * 批量获取 cpdata
     */
    fun getByIds(ids: List<String>): Map<String, JSONObject> {
        if (ids.isEmpty()) return emptyMap()
        val db = helper.readableDatabase
        var cursor: Cursor? = null
        val result = HashMap<String, JSONObject>(ids.size)
        try {
            // One placeholder per id, so ids ["a","b"] give "IN (?,?)" bound to the ids in order.
            val placeholders = ids.joinToString(",") { "?" }
            val query = "SELECT cp_id, json FROM cp_entries WHERE cp_id IN ($placeholders)"
            cursor = db.rawQuery(query, ids.toTypedArray())
            while (cursor.moveToNext()) {
                val cpId = cursor.getString(cursor.getColumnIndexOrThrow("cp_id"))
                val json = cursor.getString(cursor.getColumnIndexOrThrow("json"))
                try {
                    val obj = JSONObject(json)
                    // Ids with no row or unparseable JSON are left out of the map, and if several
                    // rows share a cp id the last one read wins.
                    result[cpId] = obj
                } catch (t: Exception) {
                    LoggerImpl.global().warn(TAG, "Invalid JSON for cp_id=$cpId in batch getByIds, skipping", t)
                }
            }
        } catch (t: Exception) {
            LoggerImpl.global().warn(TAG, "DB batch query failed in getByIds", t)
        } finally {
            try { cursor?.close() } catch (_: Exception) {}
        }
        return result
    }

    /**
     * 记录 DB
     */
    data class ParamsExtractRecord(
        val cpId: String,
        val sessionId: String,
        val json: JSONObject,
        val createdAt: Long,
    )
}
