/*
 * Builds a version-1 database with raw SQLite, then opens it through Room, which migrates it
 * before answering queries. The same open database then serves the user repository and both event
 * DAOs, so one test covers the migrated users and the other tables.
 */
package cyvidor

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ttp.orbu.sdk.database.room.TTPRoomDatabase
import ttp.orbu.sdk.repository.model.DBEvent
import ttp.orbu.sdk.repository.model.DBEventSent

/** The SDK database: a version-1 users table reaches version 3; users, events and sent events round-trip. */
@RunWith(RobolectricTestRunner::class)
class UserStoreMigrationTest {
    @Test
    fun migratesUsersAndStoresEvents() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val name = "ttpDB-test.db"
        // Removes any file left by an earlier run, so Room opens exactly the hand-built schema
        // below.
        context.deleteDatabase(name)
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null).apply {
            execSQL("CREATE TABLE `events` (`id` BLOB NOT NULL, `timestamp` INTEGER, `kind` TEXT NOT NULL, `metadata` TEXT NOT NULL, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `sent_event` (`id` TEXT NOT NULL, `last_sent_event` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `users` (`userId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `region` TEXT NOT NULL, `previousRegion` TEXT, `lastUpdateTime` INTEGER NOT NULL, `clientIdentifier` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`userId`))")
            execSQL("INSERT INTO users (userId, deviceId, region, previousRegion, lastUpdateTime, clientIdentifier) VALUES ('u1', 'd1', 'SG', 'US', 7, 'c1')")
            // Setting the SQLite user version makes the file read as version 1, which is what
            // makes Room migrate it.
            version = 1
            close()
        }

        // Room rejects queries on the main thread unless this is allowed, and Robolectric runs the
        // test on the main thread.
        val db = Room.databaseBuilder(context, TTPRoomDatabase::class.java, name).allowMainThreadQueries().build()
        val users = UserRepositoryImpl(db.getUserDao())
        val migrated = users.findByKey("u1")!!
        assertEquals("SG" to "c1", migrated.region to migrated.clientIdentifier)
        // The version-1 table has no activated column, so the migrated row is expected to read
        // false.
        assertFalse(migrated.activated)

        users.store(TtpUser("u2", "d2", "US", 9, "c2", mutableListOf("SG", "JP"), LocaleRegion.migrated, true))
        // With u1 still stored, getCurrent is expected to give u2, with its region list and status
        // intact.
        assertEquals(listOf("SG", "JP") to LocaleRegion.migrated, users.getCurrent()!!.let { it.exRegions to it.regionStatus })
        users.remove(migrated)
        assertEquals(listOf("u2"), users.getAll().map { it.userId })

        val events = db.getEventsDao()
        val event = DBEvent(UUID.randomUUID(), Date(5), "pki", "{\"message\":\"m\"}")
        events.insert(event)
        assertEquals(1, events.countByKind("pki"))
        // delete removes the row
        assertEquals(1, events.delete(event))
        // After the delete reported one row, looking the event up by its id gives null.
        assertNull(events.getById(event.id))

        db.getSentEventDao().insert(DBEventSent("pki", 11))
        // The stored time 11 comes back as a Long.
        assertEquals(11L, db.getSentEventDao().findById("pki").lastSentDate)
        db.close()
    }
}
