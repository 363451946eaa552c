package org.alroza.mangas.models

import org.alroza.mangas.entities.StoredChapter
import org.alroza.mangas.entities.StoredManga

/** Sent to the sync server, and its answer: rows changed after timestamp, and the next delay. */
class SyncRequest(
    val timestamp: Long,
    val uid: String,
    val mangas: List<StoredManga>,
    val chapters: List<StoredChapter>,
    val delay: Int
)
