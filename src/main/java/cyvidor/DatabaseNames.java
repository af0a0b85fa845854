/*
 * Single constant naming the local database file.
 */
package cyvidor;

public final class DatabaseNames {
    public static final String DATABASE_FILE_NAME = "ttpDB.db";
}
