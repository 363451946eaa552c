package org.alroza.mangas.entities

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
abstract class MangaDao {
    @Query("SELECT * FROM mangas WHERE id = :id")
    abstract fun get(id: String): StoredManga?

    @Query("SELECT * FROM mangas WHERE uid = :uid")
    abstract fun getLibrarySimple(uid: String): List<StoredManga>

    @Query("SELECT * FROM mangas WHERE uid = :uid AND timestamp > :timestamp")
    abstract fun getAllForSync(timestamp: Long, uid: String): List<StoredManga>

    @Query("UPDATE mangas SET timestamp = :time WHERE uid = :uid")
    abstract fun updateAllTimestamp(time: Long, uid: String)

    @Update
    abstract fun updateAll(vararg mangas: StoredManga)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun addAll(vararg mangas: StoredManga)

    @Transaction
    open fun safeUpsertAll(vararg mangas: StoredManga) {
        updateAll(*mangas)
        addAll(*mangas)
    }

    @Query("DELETE FROM mangas WHERE isDeleted = 1 AND timestamp <= :timestamp")
    abstract fun cleanUp(timestamp: Long)
}
