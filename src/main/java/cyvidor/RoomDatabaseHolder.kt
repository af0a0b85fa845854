/*
 * Keeps one lazily built Room database per process, using double-checked locking on the holder
 * object. clearInstance drops the cached reference, so the next getDatabase call builds a fresh
 * instance.
 */
package cyvidor

import android.content.Context
import androidx.room.Room
import ttp.orbu.sdk.database.room.TTPRoomDatabase

object RoomDatabaseHolder {
    @Volatile
    private var database: TTPRoomDatabase? = null
    private val TAG = RoomDatabaseHolder::class.simpleName

    private fun createDatabase(context: Context, name: String): TTPRoomDatabase {
        return try {
            Room.databaseBuilder(context, TTPRoomDatabase::class.java, name)
                .fallbackToDestructiveMigration()
                .build().also {
                    LOGGER.logi("Built Room DB", TAG)
                }
        } catch (throwable: Throwable) {
            LOGGER.loge("Error when creating Room DB", TAG, throwable)
            // If building fails for any reason, the database file is deleted and the build is
            // attempted again recursively.
            context.deleteDatabase(name)
            createDatabase(context, name)
        }
    }

    fun clearInstance() = synchronized(this) {
        LOGGER.logi("Clear DB instance", TAG)
        database = null
    }

    fun getDatabase(context: Context): TTPRoomDatabase =
        database ?: kotlin.run {
            synchronized(this@RoomDatabaseHolder) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                database ?: createDatabase(context, "ttpDB.db").also { database = it }
            }
        }
}
