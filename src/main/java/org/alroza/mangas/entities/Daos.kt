/*
 * Room queries on manga and chapter rows, filtered by the owning user's uid. Timestamps drive
 * sync: getAllForSync picks rows changed after a given time, updateAllTimestamp restamps all of a
 * user's rows, and cleanUp purges soft-deleted rows stamped at or before a time.
 */
package org.alroza.mangas.entities

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
abstract class MangaDao {
    @Query("SELECT * FROM mangas WHERE id = :id")
    abstract fun get(id: String): StoredManga?

    @Query("SELECT * FROM mangas WHERE uid = :uid")
    abstract fun getLibrarySimple(uid: String): List<StoredManga>

    /**
     * The comparison is strict, so a row stamped exactly at timestamp is not picked again.
     */
    @Query("SELECT * FROM mangas WHERE uid = :uid AND timestamp > :timestamp")
    abstract fun getAllForSync(timestamp: Long, uid: String): List<StoredManga>

    @Query("UPDATE mangas SET timestamp = :time WHERE uid = :uid")
    abstract fun updateAllTimestamp(time: Long, uid: String)

    /** Updates the rows that are there and inserts the others, in one transaction. */
    @Upsert
    abstract fun safeUpsertAll(vararg mangas: StoredManga)

    /**
     * Only rows marked deleted are removed, of every user; live rows of any age stay.
     */
    @Query("DELETE FROM mangas WHERE isDeleted = 1 AND timestamp <= :timestamp")
    abstract fun cleanUp(timestamp: Long)
}

@Dao
abstract class ChaptersDao {
    /**
     * Soft-deleted chapters are hidden here but are still returned by getAll and getAllForSync.
     */
    @Query("SELECT * FROM chapters WHERE mangaId = :mangaId AND isDeleted = 0")
    abstract fun getForManga(mangaId: String): List<StoredChapter>

    @Query("SELECT * FROM chapters WHERE uid = :uid")
    abstract fun getAll(uid: String): List<StoredChapter>

    @Query("SELECT * FROM chapters WHERE uid = :uid AND timestamp > :timestamp")
    abstract fun getAllForSync(timestamp: Long, uid: String): List<StoredChapter>

    @Query("UPDATE chapters SET timestamp = :time WHERE uid = :uid")
    abstract fun updateAllTimestamp(time: Long, uid: String)

    @Upsert
    abstract fun safeUpsertAll(vararg chapters: StoredChapter)

    @Query("DELETE FROM chapters WHERE isDeleted = 1 AND timestamp <= :timestamp")
    abstract fun cleanUp(timestamp: Long)
}

@Dao
abstract class StateDao
