/*
 * Stores app session records in a per-app SQLite database with two tables: one row per session
 * launch, and one row per page visit with its duration. Launches are written with insertLaunch,
 * read back in insertion order with getAllLaunch and deleted per session with removeLaunch; page
 * rows are written with insertPage, grouped into one terminate record per session by
 * queryTerminates and deleted with removePages. Errors are logged and swallowed: writes report
 * failure through a false result or not at all, and reads return whatever was collected before the
 * failure.
 */
package com.bytedance.applog.priority.original

import android.content.ContentValues
import android.content.Context
import com.bytedance.applog.log.AbsLogger
import org.json.JSONArray
import org.json.JSONObject

internal class SessionDatabase(
    val logger: AbsLogger,
    val context: Context,
    val appId: String
) {
    private val sqliteDbVersion = 1
    private val sessionLaunchTableName = "session_launch"
    private val sessionPageTableName = "session_page"
    private val colSessionId = "session_id"
    private val colDuration = "duration"
    private val colPageName = "page_name"
    private val colExtraParams = "extra_params"
    private val colTime = "timestamp"
    private val colIsForeground = "foreground"
    /**
     * foreground holds 1 for true and 0 for false; extra_params stays NULL when the caller passes
     * null.
     */
    private val createLaunchTableSql =
        "CREATE TABLE IF NOT EXISTS $sessionLaunchTableName (\n" +
                "        id integer primary key autoincrement, \n" +
                "        $colSessionId varchar(64) NOT NULL, \n" +
                "        $colIsForeground tinyint default 0,\n" +
                "        $colTime integer default 0,\n" +
                "        $colExtraParams TEXT\n" +
                "        )"
    private val createPageTableSql =
        "CREATE TABLE IF NOT EXISTS $sessionPageTableName (\n" +
                "        id integer primary key autoincrement, \n" +
                "        $colSessionId varchar(64) NOT NULL, \n" +
                "        $colDuration integer default 0, \n" +
                "        $colPageName varchar(255) NOT NULL ,\n" +
                "        $colExtraParams TEXT\n" +
                "        )"

    /**
     * The file name is suffixed with appId, so each app id gets its own database; the helper is
     * not built until the first read or write touches it, and both tables are created with IF NOT
     * EXISTS.
     */
    val helper: SqliteDbHelper by lazy {
        SqliteDbHelper(
            logger,
            context,
            "applog_priority_db_session$appId",
            null,
            2,
            listOf(
                createLaunchTableSql, createPageTableSql
            )
        )
    }

    /**
     * Returns true only when SQLite gave a row id of 0 or more; a negative id or any thrown error
     * is logged and gives false.
     */
    fun insertLaunch(sessionId: String, isForeground: Boolean, extraParams: String?, timestamp: Long): Boolean {
        try {
            val encodeParams = ContentValues().also {
                it.put(colSessionId, sessionId)
                it.put(colIsForeground, if (isForeground) 1 else 0)
                it.put(colTime, timestamp)
                if (extraParams != null) {
                    it.put(colExtraParams, extraParams)
                }
            }
            val returnId = helper.writableDatabase.insert(sessionLaunchTableName, null, encodeParams)
            if (returnId < 0) {
                logger.err("SessionDatabase:insertLaunch", null) {
                    "insert launch not stored, returnId=$returnId, sessionId=$sessionId, isForeground=$isForeground"
                }
            }
            return returnId >= 0
        } catch (t: Throwable) {
            logger.err("SessionDatabase:insertLaunch", t) {
                "insert launch failed, sessionId=$sessionId, isForeground=$isForeground"
            }
        }
        return false
    }

    /**
     * Same steps as insertLaunch for the page table, but the outcome is only logged, never
     * returned.
     */
    fun insertPage(sessionId: String, pageName: String, duration: Long, extraParams: String?) {
        try {
            val encodeParams = ContentValues().also {
                it.put(colSessionId, sessionId)
                it.put(colPageName, pageName)
                it.put(colDuration, duration)
                if (extraParams != null) {
                    it.put(colExtraParams, extraParams)
                }
            }
            val returnId = helper.writableDatabase.insert(sessionPageTableName, null, encodeParams)
            if (returnId < 0) {
                logger.err("SessionDatabase:insertPage", null) {
                    "insert page not stored, returnId=$returnId, sessionId=$sessionId, pageName=$pageName, duration=$duration"
                }
            }
        } catch (t: Throwable) {
            logger.err("SessionDatabase:insertPage", t) {
                "insert page failed, sessionId=$sessionId, pageName=$pageName, duration=$duration"
            }
        }
    }

    fun getAllLaunch(): List<AppSessionLaunch> {
        val result = ArrayList<AppSessionLaunch>()
        try {
            val sql =
                "select $colSessionId, $colIsForeground, $colTime, $colExtraParams from $sessionLaunchTableName order by id asc"
            // Column indexes follow the order of the select list, so changing that list means
            // changing the indexes below.
            helper.readableDatabase.rawQuery(sql, arrayOf()).use { cursor ->
                val sessionIdIndex = 0
                val isForegroundIndex = 1
                val timeIndex = 2
                val extraParamsIndex = 3
                while (cursor.moveToNext()) {
                    val sessionId = cursor.getString(sessionIdIndex)
                    // Any stored value other than 1 reads as background.
                    val isForeground = cursor.getInt(isForegroundIndex) == 1
                    val timestamp = cursor.getLong(timeIndex)
                    val extraParams = cursor.getString(extraParamsIndex)
                    val extraParamsJson = toJson(extraParams)
                    result.add(AppSessionLaunch(sessionId, isForeground, extraParamsJson, timestamp))
                }
            }
        } catch (t: Throwable) {
            logger.err("SessionDatabase:getAllLaunch", t) { "get all launch failed" }
        }
        return result
    }

    /**
     * The database is opened outside the try, so a failure to open it reaches the caller; errors
     * after that are logged and the transaction is ended in finally.
     */
    fun removeLaunch(sessionId: String) {
        val database = helper.writableDatabase
        try {
            database.beginTransaction()
            val sql = "delete from $sessionLaunchTableName where $colSessionId = ?"
            val statement = database.compileStatement(sql)
            try {
                statement.clearBindings()
                statement.bindString(1, sessionId)
                statement.executeUpdateDelete()
                // Reached only after the delete ran, so a thrown delete leaves the transaction
                // unmarked.
                database.setTransactionSuccessful()
            } finally {
                statement.close()
            }
        } catch (t: Throwable) {
            logger.err("SessionDatabase:removeLaunch", t) { "remove launch failed, sessionId=$sessionId" }
        } finally {
            endTransactionSafely(database)
        }
    }

    /**
     * Deletes every page row of the session, with the same opening and transaction handling as
     * removeLaunch.
     */
    fun removePages(sessionId: String) {
        val database = helper.writableDatabase
        try {
            database.beginTransaction()
            val sql = "delete from $sessionPageTableName where $colSessionId = ?"
            val statement = database.compileStatement(sql)
            try {
                statement.clearBindings()
                statement.bindString(1, sessionId)
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                statement.close()
            }
        } catch (t: Throwable) {
            logger.err("SessionDatabase:remove", t) { "remove pages failed, sessionId=$sessionId" }
        } finally {
            endTransactionSafely(database)
        }
    }

    /**
     * Builds one AppSessionTerminate per session id from the page rows; the LinkedHashMap keeps
     * sessions in the order of their first inserted row. A null excludeSessionId is bound as an
     * empty string.
     */
    fun queryTerminates(excludeSessionId: String?): List<AppSessionTerminate> {
        val database = helper.readableDatabase

        val map = LinkedHashMap<String, AppSessionTerminate>()
        try {
            val sql =
                "select $colSessionId, $colPageName, $colDuration, $colExtraParams from $sessionPageTableName where $colSessionId <> ? order by id asc"
            database.rawQuery(sql, arrayOf(excludeSessionId ?: "")).use { cursor ->
                val sessionIdIndex = 0
                val pageNameIndex = 1
                val durationIndex = 2
                val extraParamsIndex = 3
                while (cursor.moveToNext()) {
                    val sessionId = cursor.getString(sessionIdIndex)
                    val pageName = cursor.getString(pageNameIndex)
                    val duration = cursor.getLong(durationIndex)
                    val extraParams = cursor.getString(extraParamsIndex)
                    // Each row appends the pair [pageName, seconds] and adds its raw duration to
                    // the session total. Example: rows of 2500 and 400 for one session give pairs
                    // with 2 and 1 (400 / 1000 is 0, raised to the floor of 1) and a total of
                    // 2900.
                    map.getOrPut(sessionId) { AppSessionTerminate(sessionId, 0, JSONArray(), JSONObject()) }.let {
                        it.pageNames.put(JSONArray().put(pageName).put((duration / 1000).coerceAtLeast(1)))
                        it.duration += duration
                        // Extra params that are empty, unparseable or an empty object are skipped;
                        // a parse failure is logged for that row and the loop goes on.
                        if (!extraParams.isNullOrEmpty()) {
                            try {
                                val extraParamsJson = JSONObject(extraParams)
                                if (extraParamsJson.length() > 0) {
                                    it.extraParams.mergeJson(extraParamsJson)
                                }
                            } catch (t: Throwable) {
                                logger.err("SessionDatabase:queryTerminates", t) {
                                    "parse extra params failed, sessionId=$sessionId, pageName=$pageName, duration=$duration"
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            logger.err("SessionDatabase:queryTerminates", t) {
                "query terminates failed, excludeSessionId=$excludeSessionId"
            }
        }
        // A failure part way through the query still returns the sessions gathered up to that
        // point.
        return map.values.toList()
    }
}
