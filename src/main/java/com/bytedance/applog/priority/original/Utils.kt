package com.bytedance.applog.priority.original

import android.database.sqlite.SQLiteDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

/** Runs the block on the IO dispatcher without waiting for it. */
fun runOnIOThread(block: suspend CoroutineScope.() -> Unit) {
    ioScope.launch(block = block)
}

/** The JSON object in the text; null for empty or unparsable text. */
fun toJson(text: String?): JSONObject? {
    if (text.isNullOrEmpty()) return null
    return try {
        JSONObject(text)
    } catch (e: Exception) {
        null
    }
}

@JvmName("toJsonOf")
fun String?.toJson(): JSONObject? = toJson(this)

/** Copies every key of source into target, replacing target's value of the same key. */
fun mergeJson(target: JSONObject, source: JSONObject) {
    for (key in source.keys()) {
        target.put(key, source.opt(key))
    }
}

@JvmName("mergeJsonInto")
fun JSONObject.mergeJson(source: JSONObject) = mergeJson(this, source)

/** The time as the log's local date-time text, e.g. "2026-12-15 18:24:24". */
fun formatDateTime(timeMillis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(timeMillis))

/** Ends the transaction, logging nothing and throwing nothing when the database is already closed. */
fun endTransactionSafely(database: SQLiteDatabase?) {
    try {
        if (database != null && database.inTransaction()) database.endTransaction()
    } catch (ignored: Throwable) {
    }
}
