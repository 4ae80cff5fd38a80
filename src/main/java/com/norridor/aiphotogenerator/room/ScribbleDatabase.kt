/*
 * Builds a Room database with one entity table and shares a single instance of it. Callers use
 * databaseProvider.getDatabase, which builds the database from the application context on the
 * first call, keeps it in INSTANCE and returns that same object afterwards. The registered 1-to-2
 * migration upgrades files that are still at version 1.
 */
package com.norridor.aiphotogenerator.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import aiart.AIArtEntity
import dao.ScribbleDao

@Database(entities = [AIArtEntity::class], version = 2)
abstract class ScribbleDatabase : RoomDatabase() {

    abstract fun artDao(): ScribbleDao


    class DatabaseProvider {
        fun getDatabase(context: Context): ScribbleDatabase {
            // Double-checked locking: the unlocked read skips the lock once the database exists,
            // and the second read inside synchronized stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ScribbleDatabase::class.java,
                    "ai_database.db"
                )
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .build().also { INSTANCE = it }
            }
        }


    }

    companion object {
        /**
         * Volatile so that other threads doing the unlocked first read see the instance the
         * building thread stored.
         */
        @Volatile
        private var INSTANCE: ScribbleDatabase? = null
        @JvmField
        val databaseProvider = DatabaseProvider()
        private val MIGRATION_1_2: Migration =
            object : Migration(1, 2) {

                // Each column is NOT NULL with a default, which SQLite requires when adding a NOT
                // NULL column to a table that may already hold rows; the column names come from
                // the entity's property names.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE AIArtEntity  " +
                            "ADD COLUMN ${               AIArtEntity::imagePathFirst.name} TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE AIArtEntity  " +
                            "ADD COLUMN ${               AIArtEntity::imagePathSecond.name} TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE AIArtEntity  " +
                            "ADD COLUMN ${               AIArtEntity::imageFirstUrl.name} TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE AIArtEntity  " +
                            "ADD COLUMN ${               AIArtEntity::imageSecondUrl.name} TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE AIArtEntity  " +
                            "ADD COLUMN ${               AIArtEntity::time.name} TEXT NOT NULL DEFAULT ''")
                }
            }
    }
}
