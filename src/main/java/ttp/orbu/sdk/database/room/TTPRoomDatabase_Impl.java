/*
 * Builds the open helper that creates, validates, drops and upgrades the SQLite file behind
 * TTPRoomDatabase, and hands out its DAOs. createOpenHelper passes a RoomOpenHelper delegate whose
 * hooks Room calls on first creation, on destructive migration, on each open and around
 * migrations; the hooks also forward to the callbacks registered on the database. onValidateSchema
 * checks each table through validate, and Room will not open a file that fails. Each DAO getter
 * builds its instance on first use, and clearAllTables empties the tables without dropping them.
 */
package ttp.orbu.sdk.database.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cyvidor.EventDao;
import cyvidor.RoomEventDao;
import cyvidor.SentEventDao;
import cyvidor.SentEventDaoImpl;
import cyvidor.UserDao;
import cyvidor.UserDao_Impl;
import cyvidor.UserTableMigration1To2;
import cyvidor.UserTableMigration2To3;

/**
 * The implementation of TTPRoomDatabase in the form room-compiler generates: the schema of version
 * 3, its validation, and the DAO implementations. The users table reaches version 3 through the
 * auto migrations 1 -> 2 -> 3.
 */
public final class TTPRoomDatabase_Impl extends TTPRoomDatabase {
    /**
     * Volatile so that the unlocked first check in a getter sees a DAO only after another thread
     * has fully built it.
     */
    private volatile EventDao _eventDao;

    private volatile SentEventDao _sentEventDao;

    private volatile UserDao _userDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The 3 given to Delegate is the schema version the file is brought to; an older file is
        // upgraded through migrations such as those from getAutoMigrations.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // IF NOT EXISTS makes each statement a no-op for a table already present. The
                // DEFAULT clauses on the users columns must match the defaults expected in
                // onValidateSchema, or a freshly created file would fail validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` BLOB NOT NULL, `timestamp` INTEGER, `kind` TEXT NOT NULL, `metadata` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sent_event` (`id` TEXT NOT NULL, `last_sent_event` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `region` TEXT NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `clientIdentifier` TEXT NOT NULL DEFAULT '', `regionStatus` TEXT NOT NULL DEFAULT '', `exRegions` TEXT NOT NULL DEFAULT '', `activated` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`))");
                // room_master_table keeps one row, id 42, holding IDENTITY_HASH; on later opens
                // RoomOpenHelper compares the stored hash with IDENTITY_HASH and LEGACY_HASH and
                // throws IllegalStateException when it matches neither.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Runs on a destructive migration: the three tables are dropped, each registered
                // callback hears onDestructiveMigration, and createAllTables then rebuilds them
                // empty.
                db.execSQL("DROP TABLE IF EXISTS `events`");
                db.execSQL("DROP TABLE IF EXISTS `sent_event`");
                db.execSQL("DROP TABLE IF EXISTS `users`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase is stored first so the database object holds its handle before the
                // invalidation tracker is set up and before callbacks run.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Removes the triggers Room keeps for FTS tables before the schema changes; no FTS
                // table is declared here, and onPostMigrate has nothing to recreate.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Column arguments are name, type, not-null, primary-key position (0 when outside
                // the key), default value and origin; timestamp is the one nullable column,
                // matching its CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(4);
                _columnsEvents.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEvents.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEvents.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEvents.put("metadata", new TableInfo.Column("metadata", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Tables are checked in the order events, sent_event, users, and the first
                // mismatch is returned, so its message names only that table.
                final RoomOpenHelper.ValidationResult _events = validate(db, "events", _columnsEvents);
                if (!_events.isValid) {
                    return _events;
                }
                final HashMap<String, TableInfo.Column> _columnsSentEvent = new HashMap<String, TableInfo.Column>(2);
                _columnsSentEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSentEvent.put("last_sent_event", new TableInfo.Column("last_sent_event", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final RoomOpenHelper.ValidationResult _sentEvent = validate(db, "sent_event", _columnsSentEvent);
                if (!_sentEvent.isValid) {
                    return _sentEvent;
                }
                final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(8);
                _columnsUsers.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUsers.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUsers.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUsers.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The default is the SQL text of the DEFAULT clause with its quotes, as TableInfo
                // reads it back from the file; activated likewise expects 0.
                _columnsUsers.put("clientIdentifier", new TableInfo.Column("clientIdentifier", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
                _columnsUsers.put("regionStatus", new TableInfo.Column("regionStatus", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
                _columnsUsers.put("exRegions", new TableInfo.Column("exRegions", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
                _columnsUsers.put("activated", new TableInfo.Column("activated", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                return validate(db, "users", _columnsUsers);
            }
        }, IDENTITY_HASH, LEGACY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Builds the expected TableInfo with no foreign keys or indices and compares it with what
     * TableInfo.read finds in the file; on a mismatch the message shows the expected layout before
     * the found one.
     */
    private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String table, HashMap<String, TableInfo.Column> columns) {
        final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(db, table);
        if (!_info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, table + "(" + table + ").\n Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // With no FTS shadow tables and no views, the tracker watches exactly the three listed
        // tables and notifies their observers after writes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "events", "sent_event", "users");
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread throws on the main thread unless the builder allowed main-thread
        // queries, since the deletes and VACUUM below may take long.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes share one transaction, so a failure before
            // setTransactionSuccessful leaves every table as it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `events`");
            _db.execSQL("DELETE FROM `sent_event`");
            _db.execSQL("DELETE FROM `users`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction ends, a full WAL checkpoint writes pages back to the main file
            // and VACUUM shrinks it. VACUUM cannot run inside a transaction, so it is skipped when
            // clearAllTables was called within an outer transaction still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO to the converter classes it needs so Room can check they were supplied;
        // EventDao needs none, the other two report their own lists.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(EventDao.class, new ArrayList<Class<?>>());
        _typeConvertersMap.put(SentEventDao.class, SentEventDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because neither auto migration takes a spec, so the spec map given to
        // getAutoMigrations goes unused.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // A new list on each call; Room chains the steps, so a version 1 file runs both and a
        // version 2 file only the second.
        return new ArrayList<Migration>(Arrays.asList(new UserTableMigration1To2(), new UserTableMigration2To3()));
    }

    @Override
    public EventDao getEventsDao() {
        // Double-checked locking: once built, the DAO is returned without locking; inside the lock
        // the null check repeats so two racing callers still share one RoomEventDao.
        if (_eventDao != null) {
            return _eventDao;
        }
        synchronized (this) {
            if (_eventDao == null) {
                _eventDao = new RoomEventDao(this);
            }
            return _eventDao;
        }
    }

    @Override
    public SentEventDao getSentEventDao() {
        // Same pattern, building SentEventDaoImpl at most once.
        if (_sentEventDao != null) {
            return _sentEventDao;
        }
        synchronized (this) {
            if (_sentEventDao == null) {
                _sentEventDao = new SentEventDaoImpl(this);
            }
            return _sentEventDao;
        }
    }

    @Override
    public UserDao getUserDao() {
        if (_userDao != null) {
            return _userDao;
        }
        synchronized (this) {
            if (_userDao == null) {
                _userDao = new UserDao_Impl(this);
            }
            return _userDao;
        }
    }

    /**
     * Written into room_master_table by createAllTables and checked on each open; LEGACY_HASH is
     * the second value that check accepts.
     */
    private static final String IDENTITY_HASH = "5b3c3f1e0a9d4c6e8f2a7b1d9e4c0a63";

    private static final String LEGACY_HASH = "5b3c3f1e0a9d4c6e8f2a7b1d9e4c0a63";
}
