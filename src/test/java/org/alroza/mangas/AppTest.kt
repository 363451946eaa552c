/*
 * Robolectric tests for the database upgrade and settings, library sync, the manga detail screen
 * and the Add button, plus a run that renders the detail screen to a PNG. Test classes extend
 * DatabaseTest so the database instance is dropped after each test. The signed-in user is set
 * directly on FirebaseAuth, and sync tests post to a local SyncServer whose URL goes in the
 * sync.url property. startDetail seeds Room the way the app does and launches MangaDetail through
 * its whole start-up.
 */
package org.alroza.mangas

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.*
import org.alroza.mangas.entities.*
import org.alroza.mangas.mangaDetail.MangaDetail
import org.alroza.mangas.models.Manga
import org.alroza.mangas.search.holder.MangaViewHolder
import org.alroza.mangas.services.LibrarySyncService
import org.alroza.mangas.stubs.SyncServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import java.io.FileOutputStream

/**
 * Drops the database instance after every test, so the next getInstance() opens a new one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class DatabaseTest {
    @After
    fun destroyDatabase() = MangaDatabase.destroyInstance()
}

/** Stores the manga and its chapters as the app does, and starts MangaDetail for it. */
fun startDetail(manga: StoredManga, vararg chapters: String): MangaDetail {
    MangaDatabase.getInstance().mangaDao().safeUpsertAll(manga)
    // Chapter ids are built as mangaId/name, so chapter names can repeat across mangas without
    // clashing.
    chapters.forEach { MangaDatabase.getInstance().chaptersDao().safeUpsertAll(StoredChapter("${manga.id}/$it", manga.id, it, manga.uid)) }
    // The manga goes in the intent as the Serializable extra "manga"; setup() drives create,
    // start, resume and visible.
    return Robolectric.buildActivity(MangaDetail::class.java, Intent().putExtra("manga", manga)).setup().get()
}

class MangaDatabaseTest : DatabaseTest() {
    /**
     * Writes a version-1 file by hand with raw SQL, then opens it with getInstance() and expects
     * version 5 with the old rows intact; mangaColumns appends extra column definitions to the
     * mangas table.
     */
    private fun openVersion1(mangaColumns: String): MangaDatabase {
        MangaApplication.context().openOrCreateDatabase("mangas.db", 0, null).use {
            it.execSQL("CREATE TABLE mangas (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, uid TEXT NOT NULL$mangaColumns)")
            it.execSQL("CREATE TABLE chapters (id TEXT NOT NULL PRIMARY KEY, mangaId TEXT NOT NULL, name TEXT NOT NULL, uid TEXT NOT NULL)")
            it.execSQL("CREATE TABLE settings (`key` TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)")
            it.execSQL("INSERT INTO mangas (id, name, uid) VALUES ('m1', 'Akira', 'u1')")
            it.execSQL("INSERT INTO chapters VALUES ('c1', 'm1', 'One', 'u1')")
            it.version = 1
        }
        val db = MangaDatabase.getInstance()
        assertEquals(5, db.openHelper.readableDatabase.version)
        // The columns added later must read back as the data class defaults: timestamp 0, flags
        // false and no categories.
        assertEquals(StoredManga("m1", "Akira", "u1"), db.mangaDao().get("m1"))
        assertEquals(listOf(StoredChapter("c1", "m1", "One", "u1")), db.chaptersDao().getAll("u1"))
        return db
    }

    @Test
    fun upgradesVersion1File() {
        val db = openVersion1("")
        MangaDatabase.destroyInstance()
        assertNotSame(db, MangaDatabase.getInstance())
    }

    @Test
    fun failedMigrationIsNotRethrown() {
        // isRead is there already, so MIGRATION_1_2 fails
        openVersion1(", isRead INTEGER NOT NULL DEFAULT 0")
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
        // stamp keys its row by the current user's uid, so a user must be signed in first.
        FirebaseAuth.getInstance().currentUser = FirebaseUser("u1")
        dao.stamp(42)
        assertEquals("42", dao.get("u1"))
        dao.stamp()
        assertTrue(dao.get("u1")!!.toLong() > 42)
    }
}

class LibrarySyncServiceTest : DatabaseTest() {
    /**
     * Port 0 lets the system pick a free port, and url reports the port that was bound.
     */
    private val server = SyncServer(0)

    @Before
    fun setUp() {
        System.setProperty("sync.url", server.url)
        FirebaseAuth.getInstance().currentUser = FirebaseUser("u1")
    }

    @After
    fun stopServer() = server.stop()

    private fun library() = MangaDatabase.getInstance().mangaDao().getLibrarySimple("u1").map { it.id }.sorted()

    @Test
    fun syncsTheLibraryBothWays() {
        val db = MangaDatabase.getInstance()
        db.mangaDao().safeUpsertAll(StoredManga("m1", "Akira", "u1"), StoredManga("m2", "Berserk", "u1"))
        db.chaptersDao().safeUpsertAll(StoredChapter("c1", "m1", "One", "u1"), StoredChapter("c2", "m2", "Two", "u1"))
        // The first sync sends m1, m2 and both chapters, must return 30000 and must send its body
        // uncompressed.
        assertEquals(30000, LibrarySyncService.Sync())
        assertNull(server.lastEncoding)
        // The server time is expected under u1.ServerTimestamp; the later edits are stamped after
        // it so the next sync sends them.
        val first = db.settingsDao().get("u1.ServerTimestamp")!!.toLong()

        // The 900-character categories string makes this second body the one expected to go
        // gzipped.
        db.mangaDao().safeUpsertAll(
            StoredManga("m2", "Berserk", "u1", first + 1, isDeleted = true),
            StoredManga("m3", "Claymore", "u1", first + 1, "x".repeat(900))
        )
        LibrarySyncService.Sync()
        assertEquals("gzip", server.lastEncoding)
        // The deletion of m2 must remove it from the local library after the sync.
        assertEquals(listOf("m1", "m3"), library())

        // a second device: a fresh database, the same user
        db.close()
        // A fresh database must pull m1, m3 and both chapters back; m2, deleted on the server,
        // must not reappear.
        MangaApplication.context().deleteDatabase("mangas.db")
        MangaDatabase.destroyInstance()
        LibrarySyncService.Sync()
        assertEquals(listOf("m1", "m3"), library())
        assertEquals(2, MangaDatabase.getInstance().chaptersDao().getAll("u1").size)
    }

    @Test
    fun errorStatusThrowsTheServersText() {
        // No context matches the replaced path, so the server answers 404 with a Not Found body.
        System.setProperty("sync.url", server.url.replace("sync2", "other"))
        val e = assertThrows(Exception::class.java) { LibrarySyncService.Sync() }
        assertTrue(e.message!!.contains("Not Found"))
    }
}

class MangaDetailTest : DatabaseTest() {
    private val manga = StoredManga("m1", "Akira", "u1", categories = "Sci-fi")

    private fun start(vararg chapters: String) = startDetail(manga, *chapters)

    private fun rows(activity: MangaDetail): List<TextView> {
        // Runs pending main-looper work so the list has laid out its rows before they are read.
        shadowOf(getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.chapterList)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun home(activity: MangaDetail) = activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))

    @Test
    fun showsTheMangaAndItsChapters() {
        val activity = start("One", "Two")
        assertEquals("Akira", activity.supportActionBar!!.title)
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        assertEquals("Sci-fi", activity.findViewById<TextView>(R.id.categories).text.toString())
        assertEquals(listOf("One", "Two"), rows(activity).map { it.text.toString() })
        // A chapter written after launch must show only once forceReload runs.
        MangaDatabase.getInstance().chaptersDao().safeUpsertAll(StoredChapter("Three", "m1", "Three", "u1"))
        activity.forceReload()
        assertEquals(3, rows(activity).size)
    }

    @Test
    fun backAndHomeLeaveUnlessChaptersAreSelected() {
        val back = start("One")
        back.onBackPressed()
        assertTrue(back.isFinishing)
        assertEquals(R.anim.left_slide_in, shadowOf(back).pendingTransitionEnterAnimationResourceId)

        val home = start("One")
        // While a chapter is selected, home must not finish; unselecting it lets home leave.
        rows(home)[0].performLongClick()
        home(home)
        assertFalse(home.isFinishing)
        rows(home)[0].performLongClick()
        home(home)
        assertTrue(home.isFinishing)
    }

    @Test
    fun appliesTheStoredLanguage() {
        MangaDatabase.getInstance().settingsDao().add(Settings("h_language", "es"))
        // The h_language setting must reach the activity's resources before it is shown.
        assertEquals("es", start().resources.configuration.locales[0].language)
    }
}

class MangaAddClickListenerTest : DatabaseTest() {
    /**
     * A row inflated outside any RecyclerView, which is enough for the holder to bind.
     */
    private val row = LayoutInflater.from(MangaApplication.context()).inflate(R.layout.item_search_manga, null)
    private val button = row.findViewById<View>(R.id.btnAdd)

    private fun tapAdd(uid: String?) {
        FirebaseAuth.getInstance().currentUser = uid?.let { FirebaseUser(it) }
        MangaViewHolder(row).bind(Manga("m1", "Akira"))
        button.performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(View.GONE, row.findViewById<View>(R.id.loadingSpinner).visibility)
    }

    @Test
    fun addsTheMangaToTheUsersLibrary() {
        tapAdd("u1")
        assertEquals(View.GONE, button.visibility)
        assertEquals("u1", MangaDatabase.getInstance().mangaDao().get("m1")!!.uid)
    }

    @Test
    fun failureShowsAddAgain() {
        // With no signed-in user the add throws, so the Add button must come back and nothing is
        // stored.
        tapAdd(null)
        assertEquals(View.VISIBLE, button.visibility)
        assertNull(MangaDatabase.getInstance().mangaDao().get("m1"))
    }
}

/** The start (README): does the host's part for the manga named by -D properties. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @Test
    fun run() {
        // manga.chapters is split on commas, and each name becomes one chapter.
        val manga = StoredManga(System.getProperty("manga.id"), System.getProperty("manga.name"), "local")
        val view = startDetail(manga, *System.getProperty("manga.chapters").split(",").toTypedArray()).window.decorView
        // Lets layout and pending work finish so the view has a size before it is drawn.
        shadowOf(getMainLooper()).idle()
        // Native graphics mode draws real pixels, which are saved under target as a lossless PNG.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream("target/manga-detail.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
