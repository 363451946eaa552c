/*
 * Room tables for a user's mangas and chapters and for key-value settings. isDeleted marks a row
 * as removed while keeping it, so getAllForSync still returns it until cleanUp purges it.
 */
package org.alroza.mangas.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/** A manga of uid's library; timestamp is the time in ms of its last change. */
@Entity(tableName = "mangas")
data class StoredManga(
    @PrimaryKey val id: String,
    val name: String,
    val uid: String,
    val timestamp: Long = 0,
    val categories: String? = null,
    val isRead: Boolean = false,
    val isDeleted: Boolean = false,
    val isFavorite: Boolean = false
) : Serializable

/**
 * The id is a primary key across all mangas, not per manga; mangaId links the chapter to its
 * StoredManga.
 */
@Entity(tableName = "chapters")
data class StoredChapter(
    @PrimaryKey val id: String,
    val mangaId: String,
    val name: String,
    val uid: String,
    val timestamp: Long = 0,
    val isDeleted: Boolean = false
)

@Entity(tableName = "settings")
data class Settings(@PrimaryKey val key: String, val value: String)
