/*
 * Implements the event store over an events table with the columns id, timestamp, kind and
 * metadata. UUIDs are stored as blobs through UUIDUtil. Dates pass through the shared converter
 * field on every write and read. Writes run inside explicit transactions that are marked
 * successful only after the statement finishes, so a throwing statement commits nothing. Reads
 * acquire a RoomSQLiteQuery, map each cursor row to a DBEvent by column name, and close the cursor
 * and release the query in finally. Each database method first asserts that it is not inside a
 * suspending transaction.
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
import androidx.room.util.StringUtil;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ttp.orbu.sdk.repository.model.DBEvent;

public final class RoomEventDao implements EventDao {

    public final RoomDatabase database;
    /**
     * The one converter that insert binding and all row readers share, so stored timestamps and
     * read timestamps go through the same Date-to-Long mapping.
     */
    public final DateConverter converter = new DateConverter();

    /**
     * Uses INSERT OR REPLACE, so an event that conflicts on a unique or primary key replaces the
     * existing row instead of failing.
     */
    public final EntityInsertionAdapter<DBEvent> insertionAdapter;

    /**
     * Deletes by the entity's id alone; the other fields of the passed event play no part.
     */
    public final EntityDeletionOrUpdateAdapter<DBEvent> deleteOrUpdateAdapter;

    /**
     * A reusable DELETE by id. deleteById acquires it, binds the id, and must release it
     * afterwards.
     */
    public final SharedSQLiteStatement deleteStatement;

    /**
     * Static accessor that returns the same converter instance the DAO itself uses.
     */
    public static DateConverter getConverter(RoomEventDao arg0)
    {
        return arg0.converter;
    }
    /**
     * Builds the three statement holders, each of which supplies its SQL through createQuery.
     */
    public RoomEventDao(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DBEvent>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `events` (`id`,`timestamp`,`kind`,`metadata`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DBEvent value) {
                // Binds parameters 1 to 4 in the INSERT's column order. A null field binds SQL
                // NULL rather than throwing.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindBlob(1, UUIDUtil.convertUUIDToByte(value.id));
                }
                // The converter turns the Date into a Long, and a null result is stored as NULL.
                Long timestamp = RoomEventDao.this.converter.toTimestamp(value.timestamp);
                if (timestamp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, timestamp);
                }
                if (value.kind == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.kind);
                }
                if (value.metadata == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.metadata);
                }
            }
        };
        // end insertionAdapter

        this.deleteOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<DBEvent>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `events` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DBEvent value) {
                // A null id compares as `id = NULL`, which matches no row.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindBlob(1, UUIDUtil.convertUUIDToByte(value.id));
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM events WHERE `id` = ?";
            }
        };
    }

    /**
     * Returns the row id that Room reports for the inserted or replacing row. endTransaction in
     * finally commits only if setTransactionSuccessful was reached.
     */
    @Override
    public long insert(final DBEvent event) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long insertId = insertionAdapter.insertAndReturnId(event);
            database.setTransactionSuccessful();
            return insertId;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has the event's id. If handle
     * throws, the exception propagates and the transaction is not committed.
     */
    @Override
    public int delete(final DBEvent event) {
        int row = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            row = deleteOrUpdateAdapter.handle(event);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return row;
    }

    @Override
    public int deleteById(final UUID id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = deleteStatement.acquire();

        // A null id binds NULL, and id = NULL matches no row, so the result is 0.
        if (id == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(id));
        }

        // The id is bound before the transaction opens, and only the execute step runs inside it.
        database.beginTransaction();
        try {
            final int r = stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return r;
        } finally {
            database.endTransaction();
            // Released after endTransaction in finally, so the shared statement goes back even
            // when the delete throws.
            deleteStatement.release(stmt);
        }
    }

    /**
     * Returns the first matching row as a DBEvent, or null when nothing matches. A null id also
     * gives null.
     */
    @Override
    public DBEvent getById(final UUID id) {
        final String sql = "SELECT * FROM events WHERE `id` = ?";
        final RoomSQLiteQuery stmt = RoomSQLiteQuery.acquire(sql, 1);
        if (id == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(id));
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, stmt, false, null);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter. A
            // missing column throws before any row is read.
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
            DBEvent _result = null;
            // Only the first row is read, and any further matches are ignored.
            if (cursor.moveToFirst()) {
                final UUID key;
                if (cursor.isNull(columnIndexOrThrow)) {
                    key = null;
                } else {
                    key = UUIDUtil.convertByteToUUID(cursor.getBlob(columnIndexOrThrow));
                }
                final Long _tmpTimestamp;
                if (cursor.isNull(columnIndexOrThrow2)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = cursor.getLong(columnIndexOrThrow2);
                }
                final String _tmpKind;
                if (cursor.isNull(columnIndexOrThrow3)) {
                    _tmpKind = null;
                } else {
                    _tmpKind = cursor.getString(columnIndexOrThrow3);
                }
                final String _tmpMetadata;
                if (cursor.isNull(columnIndexOrThrow4)) {
                    _tmpMetadata = null;
                } else {
                    _tmpMetadata = cursor.getString(columnIndexOrThrow4);
                }
                _result = new DBEvent(key, converter.fromTimestamp(_tmpTimestamp), _tmpKind, _tmpMetadata);
            }
            return _result;
        } finally {
            cursor.close();
            stmt.release();
        }
    }

    /**
     * Builds NOT IN with one placeholder per excluded kind, then binds LIMIT last. For example,
     * kinds [a, b] with batchSize 50 give NOT IN (?,?) LIMIT ?, with a and b bound to arguments 1
     * and 2 and 50 bound to argument 3. Rows come back ordered by kind and then by timestamp.
     */
    @Override
    public List<DBEvent> getAllExcluding(final List<String> excludeKinds, final int batchSize) {
        final StringBuilder sb = StringUtil.newStringBuilder();
        sb.append("SELECT * FROM events WHERE `kind` NOT IN (");
        final int size = excludeKinds.size();
        StringUtil.appendPlaceholders(sb, size);
        sb.append(") ORDER BY `kind`, `timestamp` LIMIT ");
        sb.append("?");

        final String sql = sb.toString();
        final RoomSQLiteQuery stmt = RoomSQLiteQuery.acquire(sql, size+1);
        int ndx = 1;
        // A null entry binds NULL, which makes NOT IN never true, so the result is empty. When the
        // list is non-empty, rows whose kind is NULL are also left out.
        for (final String text : excludeKinds) {
            if (text == null) {
                stmt.bindNull(ndx);
            } else {
                stmt.bindString(ndx, text);
            }
            ndx++;
        }
        // Sets the index explicitly so that LIMIT always lands in the last slot, size + 1,
        // whatever the loop did.
        ndx = size + 1;
        // In SQLite a negative LIMIT means no upper bound. Integer.MAX_VALUE, the default batch
        // size, also acts as no cap in practice.
        stmt.bindLong(ndx, batchSize);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, stmt, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
            // The list is presized to the cursor's row count to avoid regrowth.
            final List<DBEvent> _result = new ArrayList<DBEvent>(cursor.getCount());
            while (cursor.moveToNext()) {
                final UUID key;
                if (cursor.isNull(columnIndexOrThrow)) {
                    key = null;
                } else {
                    key = UUIDUtil.convertByteToUUID(cursor.getBlob(columnIndexOrThrow));
                }
                final Long _tmpTimestamp;
                if (cursor.isNull(columnIndexOrThrow2)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = cursor.getLong(columnIndexOrThrow2);
                }
                final Date _tmpTimestamp2 = converter.fromTimestamp(_tmpTimestamp);
                final String _tmpKind;
                if (cursor.isNull(columnIndexOrThrow3)) {
                    _tmpKind = null;
                } else {
                    _tmpKind = cursor.getString(columnIndexOrThrow3);
                }
                final String _tmpMetadata;
                if (cursor.isNull(columnIndexOrThrow4)) {
                    _tmpMetadata = null;
                } else {
                    _tmpMetadata = cursor.getString(columnIndexOrThrow4);
                }
                final DBEvent _item = new DBEvent(key, _tmpTimestamp2, _tmpKind, _tmpMetadata);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            stmt.release();
        }
    }

    /**
     * Counts the events whose kind is outside excludeKinds. There is no LIMIT here, so the query
     * takes exactly one argument per kind. For example, [a] gives NOT IN (?) with one bound
     * argument.
     */
    @Override
    public int countExcluding(final List<String> excludeKinds) {
        final StringBuilder sb = StringUtil.newStringBuilder();
        // COUNT of id skips rows whose id is NULL, so such rows are not counted.
        sb.append("SELECT COUNT (`id`) FROM events WHERE `kind` NOT IN (");
        final int _inputSize = excludeKinds.size();
        StringUtil.appendPlaceholders(sb, _inputSize);
        sb.append(")");
        final String _sql = sb.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        // As in getAllExcluding, a null entry makes NOT IN never true, and the count becomes 0.
        for (String _item : excludeKinds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // COUNT yields one row; the 0 fallback covers a cursor that has no row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByKind(final String kind) {
        final String _sql = "SELECT COUNT (`id`) FROM events WHERE `kind` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null kind binds NULL, and kind = NULL matches nothing, so the count is 0.
        if (kind == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kind);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Fetches up to batchSize events of one kind, oldest timestamp first. A null kind matches no
     * row and gives an empty list.
     */
    @Override
    public List<DBEvent> getByKind(final String kind, final int batchSize) {
        final String sql = "SELECT * FROM events WHERE `kind` = ? ORDER BY `timestamp` ASC LIMIT ?";
        final RoomSQLiteQuery stmt = RoomSQLiteQuery.acquire(sql, 2);
        int ndx = 1;
        if (kind == null) {
            stmt.bindNull(ndx);
        } else {
            stmt.bindString(ndx, kind);
        }
        // LIMIT is the second parameter, and batchSize is bound to it.
        ndx = 2;
        stmt.bindLong(ndx, batchSize);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, stmt, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata");
            final List<DBEvent> _result = new ArrayList<DBEvent>(cursor.getCount());
            while (cursor.moveToNext()) {
                final UUID key;
                if (cursor.isNull(columnIndexOrThrow)) {
                    key = null;
                } else {
                    key = UUIDUtil.convertByteToUUID(cursor.getBlob(columnIndexOrThrow));
                }
                final Long _tmpTimestamp;
                if (cursor.isNull(columnIndexOrThrow2)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = cursor.getLong(columnIndexOrThrow2);
                }
                final Date _tmpTimestamp2 = converter.fromTimestamp(_tmpTimestamp);
                final String _tmpKind;
                if (cursor.isNull(columnIndexOrThrow3)) {
                    _tmpKind = null;
                } else {
                    _tmpKind = cursor.getString(columnIndexOrThrow3);
                }
                final String _tmpMetadata;
                if (cursor.isNull(columnIndexOrThrow4)) {
                    _tmpMetadata = null;
                } else {
                    _tmpMetadata = cursor.getString(columnIndexOrThrow4);
                }
                final DBEvent _item = new DBEvent(key, _tmpTimestamp2, _tmpKind, _tmpMetadata);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            stmt.release();
        }
    }

    /**
     * Lists each kind once, in no guaranteed order. If any row has a NULL kind, the list holds a
     * single null entry, because DISTINCT treats NULLs as equal.
     */
    @Override
    public List<String> getDistinctKinds() {
        final String sql = "SELECT DISTINCT(`kind`) FROM events";
        final RoomSQLiteQuery stmt = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, stmt, false, null);
        try {
            final List<String> _result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String _item;
                if (cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            stmt.release();
        }
    }

    /**
     * Static method that returns an immutable empty list.
     */
    public static List<Class<?>> getEntityClasses() {
        return Collections.emptyList();
    }
}
