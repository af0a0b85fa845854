/*
 * Opens the SQLite database that stores cp_entries rows, each JSON text keyed by cp_id with its
 * session id and creation time, with write-ahead logging set up before the table is created.
 */
package com.bytedance.applog.params.extract

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLiteOpenHelper for ParamsExtract database
 */
class ParamsExtractDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        try {
            db.enableWriteAheadLogging()
            db.execSQL("PRAGMA synchronous=NORMAL")
        } catch (ignored: Exception) { }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS cp_entries (
                cp_id TEXT PRIMARY KEY,
                session_id TEXT NOT NULL,
                json TEXT NOT NULL,
                created_at INTEGER NOT NULL
            )
            """.trimIndent()
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only the index is dropped, and onCreate uses IF NOT EXISTS, so existing rows survive the
        // upgrade.
        db.execSQL("DROP INDEX IF EXISTS idx_cp_entries_session_id")
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "applog_params_extract.db"
        private const val DB_VERSION = 1
    }
}
