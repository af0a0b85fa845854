/*
 * Rebuilds the users table for schema version 3 without the previousRegion column. It creates
 * _new_users, copies the eight kept columns, drops users, renames _new_users to users, and then
 * runs the post-migration hook of SecondMigrationSpec. The steps must run in this order, because
 * the rename needs the name users to be free.
 */
package cyvidor;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class UserTableMigration2To3 extends Migration {

    public final AutoMigrationSpec autoMigrationSpec = new SecondMigrationSpec();

    /**
     * Registers this migration with start version 2 and end version 3.
     */
    public UserTableMigration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `_new_users` " +
                        "(" +
                        "`userId` TEXT NOT NULL, " +
                        "`deviceId` TEXT NOT NULL, " +
                        "`region` TEXT NOT NULL, " +
                        "`lastUpdateTime` INTEGER NOT NULL, " +
                        "`clientIdentifier` TEXT NOT NULL DEFAULT '', " +
                        "`regionStatus` TEXT NOT NULL DEFAULT '', " +
                        "`exRegions` TEXT NOT NULL DEFAULT '', " +
                        "`activated` INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY(`userId`)" +
                        ")"
        );

        // previousRegion is missing from both column lists, so its values are discarded. Every
        // other column keeps its value, and source rows need non-null values in NOT NULL columns,
        // because an explicit NULL does not fall back to DEFAULT.
        database.execSQL(
                "INSERT INTO `_new_users` " +
                        "(" +
                        "`regionStatus`," +
                        "`clientIdentifier`," +
                        "`region`," +
                        "`userId`," +
                        "`deviceId`," +
                        "`exRegions`," +
                        "`lastUpdateTime`," +
                        "`activated`" +
                        ") " +
                        "SELECT " +
                        "`regionStatus`," +
                        "`clientIdentifier`," +
                        "`region`," +
                        "`userId`," +
                        "`deviceId`," +
                        "`exRegions`," +
                        "`lastUpdateTime`," +
                        "`activated`" +
                        " FROM `users`"
        );

        database.execSQL("DROP TABLE `users`");
        database.execSQL("ALTER TABLE `_new_users` RENAME TO `users`");

        // Runs once the renamed table is in place, so the hook works on the final users table.
        autoMigrationSpec.onPostMigrate(database);
    }
}
