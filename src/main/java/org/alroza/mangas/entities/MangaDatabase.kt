/*
 * A Room database with tables for stored mangas, chapters and settings at schema version 5, shared
 * as one lazily built instance. getInstance builds it once under a lock on the class. It opens
 * "mangas.db" in write-ahead logging mode, allows queries on the main thread and registers four
 * migrations that each raise the schema by one version. Every migration only adds columns with
 * ALTER TABLE. Errors are logged and reported, not rethrown. destroyInstance drops the reference,
 * so the next getInstance call builds a new instance.
 */
package org.alroza.mangas.entities

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.crashlytics.android.Crashlytics
import org.alroza.mangas.AppLogger
import org.alroza.mangas.MangaApplication

@Database(
    entities = arrayOf(StoredManga::class, StoredChapter::class, Settings::class),
    version = 5
)
abstract class MangaDatabase : RoomDatabase() {

    abstract fun statesDao(): StateDao;



    abstract fun chaptersDao(): ChaptersDao;
    abstract fun mangaDao(): MangaDao;
    abstract fun settingsDao(): SettingsDao;

    companion object {
        /**
         * Volatile makes a value written inside the synchronized block visible to threads that
         * read it in the unlocked first check.
         */
        @Volatile private var INSTANCE: MangaDatabase? = null;

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // SQLite needs a default when it adds a NOT NULL column to a table that may
                    // already have rows, so existing mangas start with isRead 0.
                    database.execSQL("ALTER TABLE mangas ADD COLUMN isRead INTEGER NOT NULL DEFAULT 0");
                } catch (e: Exception) {
                    // The exception is swallowed, so Room goes on as though this step had
                    // succeeded.
                    AppLogger.logError(e);
                    Crashlytics.logException(e);
                }
            }
        }
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // No default is given, so every existing row gets NULL for categories.
                    database.execSQL("ALTER TABLE mangas ADD COLUMN categories TEXT");
                } catch (e: Exception) {
                    AppLogger.logError(e);
                    Crashlytics.logException(e);

                }
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // All four statements share one try, so if one throws, the statements after it
                    // are skipped.
                    database.execSQL("ALTER TABLE mangas ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0");
                    database.execSQL("ALTER TABLE mangas ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");

                    database.execSQL("ALTER TABLE chapters ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0");
                    database.execSQL("ALTER TABLE chapters ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
                } catch (e: Exception) {
                    AppLogger.logError(e);
                    Crashlytics.logException(e);
                }
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE mangas ADD COLUMN isFavorite INTEGER NOT NULL DEFAULT 0");
                } catch (e: Exception) {
                    AppLogger.logError(e);
                    Crashlytics.logException(e);
                }
            }
        }

        fun destroyInstance() {
            INSTANCE = null;
        }

        fun getInstance(): MangaDatabase {
            // The unlocked check skips the lock once the instance exists. The second check inside
            // the lock stops two threads that both saw null from each building a database.
            if (INSTANCE==null) {
                synchronized(MangaDatabase::class) {
                    // A file still at version 1 runs 1→2, 2→3, 3→4 and then 4→5, in that order, to
                    // reach version 5.
                    if (INSTANCE==null) INSTANCE = Room
                        .databaseBuilder(
                            MangaApplication.context(),
                            MangaDatabase::class.java, "mangas.db"
                        )
                        .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                        .allowMainThreadQueries()
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                        .build();
                }
            }
            return INSTANCE!!;
        }
    }
}
