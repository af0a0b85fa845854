package com.bytedance.applog.priority.original

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.bytedance.applog.log.AbsLogger

/**
 * Opens a priority-event database and creates its tables with the given statements; on a version
 * change the tables are dropped and made anew (the data is only a buffer of unsent events).
 */
class SqliteDbHelper(
    private val logger: AbsLogger,
    context: Context,
    name: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
    private val createSqls: List<String>,
) : SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        createSqls.forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        recreate(db, oldVersion, newVersion)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        recreate(db, oldVersion, newVersion)
    }

    private fun recreate(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        logger.info("SqliteDbHelper:recreate") { "database $databaseName version $oldVersion -> $newVersion" }
        db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%'", arrayOf()).use {
            val tables = ArrayList<String>()
            while (it.moveToNext()) tables.add(it.getString(0))
            tables.forEach { table -> db.execSQL("DROP TABLE IF EXISTS $table") }
        }
        onCreate(db)
    }
}
