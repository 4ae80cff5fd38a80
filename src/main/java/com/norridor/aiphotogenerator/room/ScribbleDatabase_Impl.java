/*
 * Implements the Room database for one ScribbleEntity table. createOpenHelper builds a delegate
 * that creates, drops, validates and opens that table, and passes it as the callback to the helper
 * factory in the configuration. On open, the database is stored and invalidation tracking starts,
 * limited to ScribbleEntity. clearAllTables empties the table off the main thread, and artDao
 * lazily builds one shared ScribbleDaoImpl. No auto-migrations, migration specs or type converters
 * are declared.
 */
package com.norridor.aiphotogenerator.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.ScribbleDao;
import dao.ScribbleDaoImpl;

public final class ScribbleDatabase_Impl extends ScribbleDatabase {
    /**
     * Volatile so that the unlocked read in artDao sees a DAO fully published by another thread;
     * it stays null until the first artDao call.
     */
    public volatile ScribbleDaoImpl scribbleDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 2 given to the delegate is the schema version this open helper works with.
        RoomOpenHelper openHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Every column is NOT NULL and id is the only primary key; these flags must match
                // the columns built in onValidateSchema, or validation of an existing file fails.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `ScribbleEntity` (`id` TEXT NOT NULL, `prompt` TEXT NOT NULL, `styleId` TEXT NOT NULL, `inputImage` TEXT NOT NULL, `model` TEXT NOT NULL, `negativePrompt` TEXT NOT NULL, `createAt` INTEGER NOT NULL, `imagePath` TEXT NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity string, which must equal the first string passed to
                // RoomOpenHelper below so the helper can match the stored row against it.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8cf2e0e8f41c7ebbc4fb3baffb70b652')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `ScribbleEntity`");
                // Callbacks run after the table is dropped; a null callback list skips
                // notification.
                if (ScribbleDatabase_Impl.this.mCallbacks != null) {
                    int size = ScribbleDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ScribbleDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (ScribbleDatabase_Impl.this.mCallbacks != null) {
                    int size = ScribbleDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ScribbleDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database is stored before tracking starts and before callbacks run, so a
                // listener that calls back into this instance finds it set.
                ScribbleDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                ScribbleDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (ScribbleDatabase_Impl.this.mCallbacks != null) {
                    int size = ScribbleDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ScribbleDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Expected layout: each column is notNull, with primary key position 1 for id and
                // 0 for the rest, and no foreign keys or indices.
                HashMap hashMap = new HashMap(8);
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("prompt", new TableInfo.Column("prompt", "TEXT", true, 0, null, 1));
                hashMap.put("styleId", new TableInfo.Column("styleId", "TEXT", true, 0, null, 1));
                hashMap.put("inputImage", new TableInfo.Column("inputImage", "TEXT", true, 0, null, 1));
                hashMap.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, 1));
                hashMap.put("negativePrompt", new TableInfo.Column("negativePrompt", "TEXT", true, 0, null, 1));
                hashMap.put("createAt", new TableInfo.Column("createAt", "INTEGER", true, 0, null, 1));
                hashMap.put("imagePath", new TableInfo.Column("imagePath", "TEXT", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("ScribbleEntity", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "ScribbleEntity");
                // Any difference in names, types, nullability or key positions gives a failed
                // result whose message holds both layouts.
                if (tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "ScribbleEntity(com.norridor.scribbleaiartgenerate.room.ScribbleEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }, "8cf2e0e8f41c7ebbc4fb3baffb70b652", "7a5f391b98cabdb5512fc722e5aa4c98");
        // The configuration is named after the database and uses the RoomOpenHelper as its
        // callback, so create, upgrade and open events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context)
                .name(databaseConfiguration.name).callback(openHelper).build();
        return databaseConfiguration.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are mapped, and ScribbleEntity is the only table observers can
        // watch.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), new String[]{"ScribbleEntity"});
    }

    @Override
    public final void clearAllTables() {
        // Room rejects main-thread calls here because the delete, checkpoint and VACUUM below all
        // block on disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `ScribbleEntity`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if the delete throws; the checkpoint then moves write-ahead
            // log contents into the main file.
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it runs only when no outer
            // transaction is still open on this connection.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // ScribbleDao is listed with an empty list because it needs no type converters.
        hashMap.put(ScribbleDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final ScribbleDao artDao() {
        ScribbleDaoImpl scribbleDaoImpl;
        // Fast path that takes no lock once the DAO exists; the second null check inside the lock
        // stops two racing callers from each building one.
        if (this.scribbleDao != null) {
            return this.scribbleDao;
        }
        synchronized (this) {
            if (this.scribbleDao == null) {
                this.scribbleDao = new ScribbleDaoImpl(this);
            }
            scribbleDaoImpl = this.scribbleDao;
        }
        return scribbleDaoImpl;
    }
}
