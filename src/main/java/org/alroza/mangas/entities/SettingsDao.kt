/*
 * Reads and writes string values by key in the settings table through Room. safeUpsert pairs an
 * update with an insert that ignores conflicts, so the key ends up holding the new value whether
 * or not it existed before. stamp uses safeUpsert to store a time under the signed-in Firebase
 * user's uid as the key.
 */
package org.alroza.mangas.entities

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.google.firebase.auth.FirebaseAuth
import java.util.Date

@Dao
abstract class SettingsDao {

    @Query("SELECT value FROM settings WHERE `key` = :key")
    abstract fun get(key: String): String?

    @Update
    abstract fun update(settings: Settings)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun add(settings: Settings)


    /**
     * Both calls run in one transaction; update matches the row by its primary key, and add skips
     * an existing key.
     */
    @Transaction
    open fun safeUpsert(settings: Settings) {
        update(settings)
        add(settings)
    }

    @Transaction
    @Query("SELECT value FROM settings WHERE `key`='h_language'")
    abstract fun getLanguage(): String?

    @Transaction
    open fun stamp(stamp: Long? = null) {
        // With no argument, the current time in epoch milliseconds is stored; stamp(1000) stores
        // "1000". Either branch throws if no Firebase user is signed in.
        if (stamp==null) {
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            safeUpsert(Settings(uid, Date().time.toString()))
        }else{
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            safeUpsert(Settings(uid, stamp.toString()))
        }
    }
}
