package ttp.orbu.sdk.database.room

import androidx.room.RoomDatabase
import cyvidor.EventDao
import cyvidor.SentEventDao
import cyvidor.UserDao

/**
 * The SDK's database "ttpDB.db": tables events, sent_event and users, schema version 3 (the users
 * table moved 1 -> 2 -> 3). Room loads the implementation TTPRoomDatabase_Impl by name.
 */
abstract class TTPRoomDatabase : RoomDatabase() {
    abstract fun getEventsDao(): EventDao

    abstract fun getSentEventDao(): SentEventDao

    abstract fun getUserDao(): UserDao
}
