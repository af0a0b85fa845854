/*
 * Room auto-migration spec with no overrides, so migration runs with the default hooks only.
 */
package cyvidor;

import androidx.room.migration.AutoMigrationSpec;

public final class SecondMigrationSpec implements AutoMigrationSpec {
}
