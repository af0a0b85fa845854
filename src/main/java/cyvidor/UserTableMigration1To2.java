/*
 * Moves the users table from schema version 1 to version 2 by rebuilding it. It creates _new_users
 * with the new columns, copies six existing columns across, drops users, renames _new_users into
 * its place, and then runs the post-migration hook of InitialMigrationSpec. The drop must come
 * before the rename so that the name users is free.
 */
package cyvidor;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserTableMigration1To2 extends Migration {

    public final AutoMigrationSpec autoMigrationSpec = new InitialMigrationSpec();

    /**
     * Registers this migration with start version 1 and end version 2.
     */
    public UserTableMigration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `_new_users` " +
                        "(" +
                        "`userId` TEXT NOT NULL, " +
                        "`deviceId` TEXT NOT NULL, " +
                        "`region` TEXT NOT NULL, " +
                        "`previousRegion` TEXT, " +
                        "`lastUpdateTime` INTEGER NOT NULL, " +
                        "`clientIdentifier` TEXT NOT NULL DEFAULT '', " +
                        "`regionStatus` TEXT NOT NULL DEFAULT '', " +
                        "`exRegions` TEXT NOT NULL DEFAULT '', " +
                        "`activated` INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY(`userId`)" +
                        ")"
        );

        // regionStatus, exRegions and activated are not copied, so each migrated row gets their
        // defaults: an empty string, an empty string and 0. Source rows need non-null values in
        // the copied NOT NULL columns, because an explicit NULL does not fall back to DEFAULT.
        database.execSQL(
                "INSERT INTO `_new_users` " +
                        "(" +
                        "`clientIdentifier`," +
                        "`previousRegion`," +
                        "`region`," +
                        "`userId`," +
                        "`deviceId`," +
                        "`lastUpdateTime`" +
                        ") " +
                        "SELECT " +
                        "`clientIdentifier`," +
                        "`previousRegion`," +
                        "`region`," +
                        "`userId`," +
                        "`deviceId`," +
                        "`lastUpdateTime`" +
                        " FROM `users`"
        );

        database.execSQL("DROP TABLE `users`");
        database.execSQL("ALTER TABLE `_new_users` RENAME TO `users`");

        // Runs after the rename, so the hook sees the final users table.
        autoMigrationSpec.onPostMigrate(database);
    }
}
