/*
 * Carries one user's manga and chapter rows with a timestamp and a delay, serialized as JSON.
 */
package org.alroza.mangas.models

import org.alroza.mangas.entities.StoredChapter
import org.alroza.mangas.entities.StoredManga

class SyncRequest(
    val timestamp: Long,
    val uid: String,
    val mangas: List<StoredManga>,
    val chapters: List<StoredChapter>,
    val delay: Int
)
