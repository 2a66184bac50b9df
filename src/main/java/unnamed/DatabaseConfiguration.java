/*
 * Holds the settings a Room database is opened with (open-helper factory, context, name, migration
 * container, callbacks and executors) in final fields set once by the constructor.
 * isMigrationRequired combines two of those flags to decide whether a version change must go
 * through a migration.
 */
package unnamed;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class DatabaseConfiguration {
   public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;
   public final Context context;
   public final String name;
   public final RoomDatabase.MigrationContainer migrationContainer;
   public final List<RoomDatabase.Callback> migrations;
   public final Executor queryExecutor;
   public final Executor transactionExecutor;
   public final boolean requireMigration;
   public final boolean allowDestructiveMigrationOnDowngrade;

   public DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory, RoomDatabase.MigrationContainer migrationContainer, ArrayList migrations, boolean enabled, int mode, Executor queryExecutor, Executor transactionExecutor, boolean requireMigration, boolean allowDestructiveMigrationOnDowngrade) {
      this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
      this.context = context;
      this.name = name;
      this.migrationContainer = migrationContainer;
      this.migrations = migrations;
      this.queryExecutor = queryExecutor;
      this.transactionExecutor = transactionExecutor;
      this.requireMigration = requireMigration;
      this.allowDestructiveMigrationOnDowngrade = allowDestructiveMigrationOnDowngrade;
   }

   /**
    * Only a downgrade (fromVersion above toVersion) with destructive downgrade allowed skips the
    * requirement. Every other case returns requireMigration. Example: 5 to 3 with the flag set
    * gives false, while 3 to 5, or 5 to 3 without the flag, gives requireMigration.
    */
   public final boolean isMigrationRequired(int fromVersion, int toVersion) {
      if (fromVersion > toVersion && this.allowDestructiveMigrationOnDowngrade) {
         return false;
      }

      return this.requireMigration;
   }
}
