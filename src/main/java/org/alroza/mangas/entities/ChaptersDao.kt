package org.alroza.mangas.entities

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
abstract class ChaptersDao {
    @Query("SELECT * FROM chapters WHERE mangaId = :mangaId AND isDeleted = 0")
    abstract fun getForManga(mangaId: String): List<StoredChapter>

    @Query("SELECT * FROM chapters WHERE uid = :uid")
    abstract fun getAll(uid: String): List<StoredChapter>

    @Query("SELECT * FROM chapters WHERE uid = :uid AND timestamp > :timestamp")
    abstract fun getAllForSync(timestamp: Long, uid: String): List<StoredChapter>

    @Query("UPDATE chapters SET timestamp = :time WHERE uid = :uid")
    abstract fun updateAllTimestamp(time: Long, uid: String)

    @Update
    abstract fun updateAll(vararg chapters: StoredChapter)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun addAll(vararg chapters: StoredChapter)

    @Transaction
    open fun safeUpsertAll(vararg chapters: StoredChapter) {
        updateAll(*chapters)
        addAll(*chapters)
    }

    @Query("DELETE FROM chapters WHERE isDeleted = 1 AND timestamp <= :timestamp")
    abstract fun cleanUp(timestamp: Long)
}
