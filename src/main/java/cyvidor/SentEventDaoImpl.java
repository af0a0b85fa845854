/*
 * Room data access object for the sent_event table, which maps each DBEventSent's kind to the id
 * column and its lastSentDate to last_sent_event. The constructor prepares an insert adapter, an
 * update adapter and a shared delete statement against the given database, and the methods run
 * these or one-off SELECT queries. Each write runs in its own transaction, and every method
 * asserts that it is not called inside a suspending transaction.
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

import java.util.Collections;
import java.util.List;

import ttp.orbu.sdk.repository.model.DBEventSent;

public final class SentEventDaoImpl implements SentEventDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<DBEventSent> insertionAdapter;
    public final SharedSQLiteStatement deleteStatement;
    public final EntityDeletionOrUpdateAdapter<DBEventSent> updateAdapter;

    public SentEventDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // INSERT OR REPLACE means that inserting a kind that already exists replaces its row
        // instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<DBEventSent>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `sent_event` (`id`,`last_sent_event`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DBEventSent entity) {
                // A null kind is bound as SQL NULL instead of failing.
                if (entity.kind == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.kind);
                }
                statement.bindLong(2, entity.lastSentDate);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DBEventSent>(__db) {
            @Override
            public String createQuery() {
                // The new id and the WHERE id are both bound from the same kind, so an update can
                // change last_sent_event but never moves a row to another id.
                return "UPDATE OR ABORT `sent_event` SET `id` = ?,`last_sent_event` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DBEventSent entity) {
                if (entity.kind == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.kind);
                }
                statement.bindLong(2, entity.lastSentDate);
                // With a null kind, the WHERE clause compares id = NULL, which matches no row, so
                // update returns 0.
                if (entity.kind == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.kind);
                }
            }
        };
        // This statement is compiled once and reused, so every acquire must be paired with a
        // release.
        this.deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM sent_event WHERE `id` = ?";
            }
        };
    }

    @Override
    public long insert(DBEventSent dbEventSent) {
        SentEventDaoImpl.this.database.assertNotSuspendingTransaction();
        SentEventDaoImpl.this.database.beginTransaction();
        try {
            // Returns the SQLite row id of the inserted or replacing row.
            long _result = SentEventDaoImpl.this.insertionAdapter.insertAndReturnId(dbEventSent);
            // Without this mark, endTransaction would roll the insert back.
            SentEventDaoImpl.this.database.setTransactionSuccessful();
            return _result;
        } finally {
            SentEventDaoImpl.this.database.endTransaction();
        }
    }

    @Override
    public int update(DBEventSent dbEventSent) {
        SentEventDaoImpl.this.database.assertNotSuspendingTransaction();
        SentEventDaoImpl.this.database.beginTransaction();
        try {
            // handle returns how many rows the update changed, which is 0 when no row has this
            // kind.
            int _total = SentEventDaoImpl.this.updateAdapter.handle(dbEventSent) + 0;
            SentEventDaoImpl.this.database.setTransactionSuccessful();
            return _total;
        } finally {
            SentEventDaoImpl.this.database.endTransaction();
        }
    }

    @Override
    public int deleteById(String sentEventId) {
        SentEventDaoImpl.this.database.assertNotSuspendingTransaction();
        // Binding happens before the transaction starts, and the statement is released in the
        // finally block after the transaction ends, so it is returned even when the delete throws.
        SupportSQLiteStatement _stmt = SentEventDaoImpl.this.deleteStatement.acquire();
        if (sentEventId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, sentEventId);
        }
        SentEventDaoImpl.this.database.beginTransaction();
        try {
            // Returns the number of rows deleted; a null id deletes nothing, since id = NULL never
            // matches.
            int _result = _stmt.executeUpdateDelete();
            SentEventDaoImpl.this.database.setTransactionSuccessful();
            return _result;
        } finally {
            SentEventDaoImpl.this.database.endTransaction();
            SentEventDaoImpl.this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public DBEventSent findById(String sentEventId) {
        DBEventSent _result;
        String _tmpId;
        // Room pools this query object, and it is released in finally together with the cursor.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sent_event WHERE `id` = ?", 1);
        if (sentEventId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, sentEventId);
        }
        SentEventDaoImpl.this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(SentEventDaoImpl.this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfLastSentEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sent_event");
            // Only the first row is read, and with no match the result is null.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                long _tmpLastSentEvent = _cursor.getLong(_cursorIndexOfLastSentEvent);
                _result = new DBEventSent(_tmpId, _tmpLastSentEvent);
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
    public DBEventSent findSentEventById(String sentEventId) {
        DBEventSent _result;
        String _tmpId;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sent_event WHERE `id` = ?", 1);
        if (sentEventId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, sentEventId);
        }
        SentEventDaoImpl.this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(SentEventDaoImpl.this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfLastSentEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sent_event");
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                long _tmpLastSentEvent = _cursor.getLong(_cursorIndexOfLastSentEvent);
                _result = new DBEventSent(_tmpId, _tmpLastSentEvent);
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
    public int count() {
        // COUNT(id) skips rows whose id is NULL, and the result stays 0 if the cursor has no row.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT (`id`) FROM sent_event", 0);
        SentEventDaoImpl.this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(SentEventDaoImpl.this.database, _statement, false, null);
        try {
            int _result = 0;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * This DAO needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
