/*
 * Binds RoomDatabaseHolder to one Context: getDatabase fetches the held database, reset drops the
 * held instance, and deleteDatabase also removes the ttpDB.db file.
 */
package cyvidor

import android.content.Context
import ttp.orbu.sdk.database.room.TTPRoomDatabase

class DatabaseManager(val context: Context) {
    fun reset() {
        RoomDatabaseHolder.clearInstance()
    }

    fun getDatabase(): TTPRoomDatabase {
        return RoomDatabaseHolder.getDatabase(context)
    }

    fun deleteDatabase() {
        deleteDatabase(context)
    }

    companion object {
        fun deleteDatabase(context: Context) {
            // The holder is cleared after the file is removed, dropping any instance it kept for
            // that file.
            context.deleteDatabase("ttpDB.db")
            RoomDatabaseHolder.clearInstance()
        }
    }
}
