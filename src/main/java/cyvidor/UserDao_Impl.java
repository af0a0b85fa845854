/*
 * Maps the users table to DBUser objects for Room, with one method per read, insert, update and
 * delete. The constructor builds three reusable write statements bound to the same database: an
 * insert-or-replace, an update keyed on userId, and a delete by userId. Each write runs in its own
 * transaction that commits only when the statement returns normally; each read borrows a pooled
 * query, reads columns by name into DBUser, and frees the cursor and query in finally. exRegions
 * travels as one string through StringListConverter, and activated is stored as 1 or 0.
 */
package cyvidor;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ttp.orbu.sdk.repository.model.DBUser;

/**
 * Every method calls assertNotSuspendingTransaction before touching the database, and none of them
 * suspends, so each call blocks its thread until SQLite finishes.
 */
public final class UserDao_Impl implements UserDao {

    /**
     * Database the adapters and statements are bound to, and on which every transaction begins and
     * ends.
     */
    public final RoomDatabase __db;

    /**
     * Reusable INSERT OR REPLACE statement; on a key conflict SQLite deletes the old row and
     * inserts the new one instead of failing.
     */
    public final EntityInsertionAdapter<DBUser> __insertionAdapterOfDBUser;

    /**
     * Reusable UPDATE OR ABORT statement matched on userId; a constraint conflict aborts that
     * statement and surfaces as an exception.
     */
    public final EntityDeletionOrUpdateAdapter<DBUser> __deletionOrUpdateAdapterOfDBUser;

    /**
     * Delete-by-userId statement shared across calls; each acquire must be paired with a release
     * so it can be reused.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteUser;

    /**
     * Turns exRegions into one column string on write and back into a list on read; both adapters
     * and all three reads use this one instance.
     */
    public final StringListConverter __stringListConverter = new StringListConverter();

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDBUser = new EntityInsertionAdapter<DBUser>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `users` (`userId`,`deviceId`,`region`,`lastUpdateTime`,`clientIdentifier`,`regionStatus`,`exRegions`,`activated`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBUser value) {
                if (value.userId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.userId);
                }
                if (value.deviceId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.deviceId);
                }
                if (value.region == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.region);
                }
                // lastUpdateTime is a primitive long, so it is bound directly with no null branch.
                stmt.bindLong(4, value.lastUpdateTime);
                if (value.clientIdentifier == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.clientIdentifier);
                }
                if (value.regionStatus == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.regionStatus);
                }
                // exRegions is flattened to one string first; a null result from the converter
                // stores NULL in column 7.
                final String _tmp = __stringListConverter.joinToString(value.exRegions);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                // SQLite has no boolean type: true is stored as 1 and false as 0.
                final int _tmp_1 = value.activated ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
            }
        };
        this.__deletionOrUpdateAdapterOfDBUser = new EntityDeletionOrUpdateAdapter<DBUser>(__db) {
            @Override
            public String createQuery() {
                // Nine placeholders: the eight SET values in insert order, then one for the WHERE
                // clause.
                return "UPDATE OR ABORT `users` SET `userId` = ?,`deviceId` = ?,`region` = ?,`lastUpdateTime` = ?,`clientIdentifier` = ?,`regionStatus` = ?,`exRegions` = ?,`activated` = ? WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBUser value) {
                if (value.userId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.userId);
                }
                if (value.deviceId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.deviceId);
                }
                if (value.region == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.region);
                }
                stmt.bindLong(4, value.lastUpdateTime);
                if (value.clientIdentifier == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.clientIdentifier);
                }
                if (value.regionStatus == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.regionStatus);
                }
                final String _tmp = __stringListConverter.joinToString(value.exRegions);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                final int _tmp_1 = value.activated ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                // Index 9 repeats value.userId as the match key, so the row is found by the
                // entity's own id; a null userId matches nothing because NULL = NULL is not true
                // in SQL.
                if (value.userId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.userId);
                }
            }
        };
        this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // One placeholder, filled with the userId on each deleteUser call.
                return "DELETE FROM users WHERE `userId` = ?";
            }
        };
    }

    @Override
    public DBUser getUserById(String userId) {
        final String _sql = "SELECT * FROM users WHERE `userId` = ?";
        // Pooled query with one argument slot; it goes back to the pool in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        __db.assertNotSuspendingTransaction();
        // maybeCopy is false, so the live cursor is read directly, and no cancellation signal is
        // passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by column name once per query; if a column is absent the
            // lookup throws rather than reading a wrong position.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
            final int _cursorIndexOfClientIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "clientIdentifier");
            final int _cursorIndexOfRegionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "regionStatus");
            final int _cursorIndexOfExRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "exRegions");
            final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
            final DBUser _result;
            // Only the first row is read; on an empty result moveToFirst is false and the method
            // returns null.
            if (_cursor.moveToFirst()) {
                final String _tmpUserId;
                // isNull is checked before getString so SQL NULL becomes Java null.
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpRegion;
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _tmpRegion = null;
                } else {
                    _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                }
                final long _tmpLastUpdateTime;
                // Read with no null check since the DBUser field is a primitive long.
                _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
                final String _tmpClientIdentifier;
                if (_cursor.isNull(_cursorIndexOfClientIdentifier)) {
                    _tmpClientIdentifier = null;
                } else {
                    _tmpClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
                }
                final String _tmpRegionStatus;
                if (_cursor.isNull(_cursorIndexOfRegionStatus)) {
                    _tmpRegionStatus = null;
                } else {
                    _tmpRegionStatus = _cursor.getString(_cursorIndexOfRegionStatus);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfExRegions)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfExRegions);
                }
                final List<String> _tmpExRegions;
                // splitToList gets null when the column is NULL; whatever list it returns goes
                // straight into the entity.
                _tmpExRegions = __stringListConverter.splitToList(_tmp);
                final boolean _tmpActivated;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActivated);
                // Any non-zero value reads as true, matching the 1 or 0 the adapters write.
                _tmpActivated = _tmp_1 != 0;
                _result = new DBUser(_tmpUserId,_tmpDeviceId,_tmpRegion,_tmpLastUpdateTime,_tmpClientIdentifier,_tmpRegionStatus,_tmpExRegions,_tmpActivated);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query happen even when reading throws, so
            // neither is leaked.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteUser(String userId) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared statement; the release in finally returns it even if the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
        int _argIndex = 1;
        if (userId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userId);
        }
        // The delete is committed only after setTransactionSuccessful; if executeUpdateDelete
        // throws, endTransaction rolls it back.
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUser.release(_stmt);
        }
    }

    @Override
    public DBUser getLatestUser() {
        final String _sql = "SELECT * FROM users ORDER BY `lastUpdateTime` DESC LIMIT 1";
        // Zero argument slots because the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
            final int _cursorIndexOfClientIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "clientIdentifier");
            final int _cursorIndexOfRegionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "regionStatus");
            final int _cursorIndexOfExRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "exRegions");
            final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
            final DBUser _result;
            // LIMIT 1 leaves at most one row, so only moveToFirst is needed.
            if (_cursor.moveToFirst()) {
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpRegion;
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _tmpRegion = null;
                } else {
                    _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                }
                final long _tmpLastUpdateTime;
                _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
                final String _tmpClientIdentifier;
                if (_cursor.isNull(_cursorIndexOfClientIdentifier)) {
                    _tmpClientIdentifier = null;
                } else {
                    _tmpClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
                }
                final String _tmpRegionStatus;
                if (_cursor.isNull(_cursorIndexOfRegionStatus)) {
                    _tmpRegionStatus = null;
                } else {
                    _tmpRegionStatus = _cursor.getString(_cursorIndexOfRegionStatus);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfExRegions)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfExRegions);
                }
                final List<String> _tmpExRegions;
                // Same NULL-tolerant conversion as in getUserById.
                _tmpExRegions = __stringListConverter.splitToList(_tmp);
                final boolean _tmpActivated;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActivated);
                _tmpActivated = _tmp_1 != 0;
                _result = new DBUser(_tmpUserId,_tmpDeviceId,_tmpRegion,_tmpLastUpdateTime,_tmpClientIdentifier,_tmpRegionStatus,_tmpExRegions,_tmpActivated);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateUser(DBUser user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity to the update statement and runs it; the commit happens only
            // if it returns without throwing.
            final int _total = __deletionOrUpdateAdapterOfDBUser.handle(user);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DBUser> getAllUsers() {
        final String _sql = "SELECT * FROM users";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
            final int _cursorIndexOfClientIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "clientIdentifier");
            final int _cursorIndexOfRegionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "regionStatus");
            final int _cursorIndexOfExRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "exRegions");
            final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
            // Sized from the cursor's row count up front, so adding every row never grows the
            // list.
            final List<DBUser> _result = new ArrayList<DBUser>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (_cursor.moveToNext()) {
                final DBUser _item;
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpRegion;
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _tmpRegion = null;
                } else {
                    _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                }
                final long _tmpLastUpdateTime;
                _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
                final String _tmpClientIdentifier;
                if (_cursor.isNull(_cursorIndexOfClientIdentifier)) {
                    _tmpClientIdentifier = null;
                } else {
                    _tmpClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
                }
                final String _tmpRegionStatus;
                if (_cursor.isNull(_cursorIndexOfRegionStatus)) {
                    _tmpRegionStatus = null;
                } else {
                    _tmpRegionStatus = _cursor.getString(_cursorIndexOfRegionStatus);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfExRegions)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfExRegions);
                }
                final List<String> _tmpExRegions;
                _tmpExRegions = __stringListConverter.splitToList(_tmp);
                final boolean _tmpActivated;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActivated);
                _tmpActivated = _tmp_1 != 0;
                // Each row becomes a separate DBUser; the column reads match those in the
                // single-row queries.
                _item = new DBUser(_tmpUserId,_tmpDeviceId,_tmpRegion,_tmpLastUpdateTime,_tmpClientIdentifier,_tmpRegionStatus,_tmpExRegions,_tmpActivated);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insertUser(DBUser user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Insert and commit share one transaction; if insertAndReturnId throws, endTransaction
            // rolls back and nothing is stored.
            final long _result = __insertionAdapterOfDBUser.insertAndReturnId(user);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reports no converters that must be supplied from outside; StringListConverter is created by
     * this class itself.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
