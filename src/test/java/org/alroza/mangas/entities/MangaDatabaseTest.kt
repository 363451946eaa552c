package org.alroza.mangas.entities

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import org.alroza.mangas.MangaApplication
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MangaDatabaseTest {
    @After
    fun tearDown() = MangaDatabase.destroyInstance()

    private fun writeFile(version: Int, vararg sql: String) =
        MangaApplication.context().openOrCreateDatabase("mangas.db", 0, null).use { db ->
            sql.forEach { db.execSQL(it) }
            db.version = version
        }

    @Test
    fun upgradesVersion1FileKeepingRows() {
        writeFile(
            1,
            "CREATE TABLE mangas (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, uid TEXT NOT NULL)",
            "CREATE TABLE chapters (id TEXT NOT NULL PRIMARY KEY, mangaId TEXT NOT NULL, name TEXT NOT NULL, uid TEXT NOT NULL)",
            "CREATE TABLE settings (`key` TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)",
            "INSERT INTO mangas VALUES ('m1', 'Akira', 'u1')",
            "INSERT INTO chapters VALUES ('c1', 'm1', 'One', 'u1')"
        )
        val db = MangaDatabase.getInstance()
        assertEquals(5, db.openHelper.readableDatabase.version)
        assertEquals(StoredManga("m1", "Akira", "u1"), db.mangaDao().get("m1"))
        assertEquals(listOf(StoredChapter("c1", "m1", "One", "u1")), db.chaptersDao().getAll("u1"))
        MangaDatabase.destroyInstance()
        assertNotSame(db, MangaDatabase.getInstance())
    }

    @Test
    fun failedMigrationIsNotRethrown() {
        // isFavorite is there already, so MIGRATION_4_5 fails
        writeFile(
            4,
            "CREATE TABLE mangas (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, uid TEXT NOT NULL, timestamp INTEGER NOT NULL, categories TEXT, isRead INTEGER NOT NULL, isDeleted INTEGER NOT NULL, isFavorite INTEGER NOT NULL)",
            "CREATE TABLE chapters (id TEXT NOT NULL PRIMARY KEY, mangaId TEXT NOT NULL, name TEXT NOT NULL, uid TEXT NOT NULL, timestamp INTEGER NOT NULL, isDeleted INTEGER NOT NULL)",
            "CREATE TABLE settings (`key` TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)"
        )
        assertEquals(5, MangaDatabase.getInstance().openHelper.readableDatabase.version)
    }

    @Test
    fun settings() {
        val dao = MangaDatabase.getInstance().settingsDao()
        dao.add(Settings("h_language", "es"))
        assertEquals("es", dao.getLanguage())
        dao.update(Settings("h_language", "fr"))
        assertEquals("fr", dao.get("h_language"))
        dao.safeUpsert(Settings("k", "1"))
        dao.safeUpsert(Settings("k", "2"))
        assertEquals("2", dao.get("k"))
        FirebaseAuth.getInstance().currentUser = FirebaseUser("u1")
        dao.stamp(42)
        assertEquals("42", dao.get("u1"))
        dao.stamp()
        assertTrue(dao.get("u1")!!.toLong() > 42)
    }
}
