/*
 * Sends the signed-in user's library changes to a sync server and merges the server's reply into
 * the local database. Sync reads the saved per-user server timestamp and picks either every row or
 * only rows changed since then. It serialises them as a SyncRequest with Moshi and posts them,
 * gzipped above a size threshold. On a 200 or 201 reply it stores the returned mangas, chapters
 * and timestamp in one transaction.
 */
package org.alroza.mangas.services

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.Moshi
import org.alroza.mangas.DateAdapter
import org.alroza.mangas.entities.MangaDatabase
import org.alroza.mangas.entities.Settings
import org.alroza.mangas.entities.StoredChapter
import org.alroza.mangas.entities.StoredManga
import org.alroza.mangas.models.SyncRequest
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.zip.GZIPOutputStream

class LibrarySyncService {
    companion object {
        fun Sync(): Int {
            // The double-bang throws if no user is signed in, so a caller must check sign-in
            // first.
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            // A missing setting gives 0, which forces a full sync below. A stored value that is
            // not a number makes toLong throw.
            val timestamp = MangaDatabase.getInstance()
                .settingsDao().get("$uid.ServerTimestamp")
                ?.toLong() ?: 0L

            val mangas: List<StoredManga>
            val chapters: List<StoredChapter>

            //Force full sync
            if (timestamp == 0L) {
                // The timestamp updates run before the reads, so the rows sent carry the values
                // written here.
                MangaDatabase.getInstance().mangaDao()
                    .updateAllTimestamp(Date().time, uid)
                MangaDatabase.getInstance().chaptersDao()
                    .updateAllTimestamp(Date().time, uid)
                mangas = MangaDatabase.getInstance().mangaDao()
                    .getLibrarySimple(uid)
                chapters = MangaDatabase.getInstance().chaptersDao().getAll(uid)
            } else {
                mangas = MangaDatabase.getInstance().mangaDao()
                    .getAllForSync(timestamp, uid)
                chapters = MangaDatabase.getInstance().chaptersDao()
                    .getAllForSync(timestamp, uid)
            }

            val syncRequest = SyncRequest(
                timestamp,
                uid,
                mangas,
                chapters, 30000
            )

            // The same adapter serialises Date fields in the request and parses them in the reply
            // at the end.
            val moshi = Moshi.Builder()
                .add(Date::class.java, DateAdapter())
                .build()

            val jsonAdapter = moshi.adapter(SyncRequest::class.java)
            val json = jsonAdapter.toJson(syncRequest);

            // The sync.url system property overrides the default endpoint.
            val url = URL(System.getProperty("sync.url", "https://sync.example/api/sync2"))
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            // 300000 ms is five minutes, used for both connecting and reading.
            conn.connectTimeout = 300000
            conn.readTimeout = 300000
            conn.doOutput = true

            val jsonByteArray = json.toByteArray(Charsets.UTF_8)

            // Only bodies over 860 bytes are compressed. A 2000-byte JSON is sent gzipped, while a
            // 500-byte one goes out raw.
            if (jsonByteArray.size > 860) {
                val bos = ByteArrayOutputStream(jsonByteArray.size)
                val gzip = GZIPOutputStream(bos)
                gzip.write(jsonByteArray)
                // The gzip stream must be closed before toByteArray, or its trailer would be
                // missing from the bytes.
                gzip.close()
                bos.close()

                val compressed: ByteArray = bos.toByteArray()

                conn.setRequestProperty("charset", "utf-8")
                // The length header gives the compressed size, not the JSON size.
                conn.setRequestProperty("Content-length", compressed.size.toString())
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Content-Encoding", "gzip")

                try {
                    DataOutputStream(conn.outputStream).apply {
                        write(compressed)
                        close()
                    }
                } catch (e: Exception) {
                    // A failed compressed write returns 30000 without reading any response. Write
                    // errors in the uncompressed branch are not caught and propagate.
                    Crashlytics.logException(e)
                    return 30000;
                }

            } else {
                conn.setRequestProperty("charset", "utf-8")
                conn.setRequestProperty("Content-length", jsonByteArray.size.toString())
                conn.setRequestProperty("Content-Type", "application/json")

                DataOutputStream(conn.outputStream).apply {
                    write(jsonByteArray)
                    close()
                }
            }

            // Any other status throws with the error body as its message, so nothing is stored and
            // the saved timestamp stays unchanged.
            if (conn.responseCode != HttpURLConnection.HTTP_OK &&
                conn.responseCode != HttpURLConnection.HTTP_CREATED
            ) {
                val result = conn.errorStream.use { it.readBytes() }.toString(Charsets.UTF_8)
                throw Exception(result)
            }

            val result =
                conn.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8)

            // The reply uses the same SyncRequest shape. A body that parses to null throws here.
            val response: SyncRequest = jsonAdapter.fromJson(result)!!

            // Store the server's changes and its new timestamp in one transaction
            MangaDatabase.getInstance().runInTransaction(Runnable {
                MangaDatabase.getInstance()
                    .chaptersDao()
                    .safeUpsertAll(*response.chapters.toTypedArray())

                MangaDatabase.getInstance()
                    .mangaDao()
                    .safeUpsertAll(*response.mangas.toTypedArray())

                // Saving this timestamp means the next call sends only rows changed since this
                // reply.
                MangaDatabase.getInstance()
                    .settingsDao()
                    .safeUpsert(
                        Settings(
                            "${uid}.ServerTimestamp",
                            response.timestamp.toString()
                        )
                    )

                // Cleanup runs after the upserts and uses the same server timestamp that was just
                // stored.
                MangaDatabase.getInstance().mangaDao().cleanUp(
                    response.timestamp
                )

                MangaDatabase.getInstance().chaptersDao().cleanUp(
                    response.timestamp
                )
            })
            Log.d("SyncService", "Synced successfully")
            // The server's delay is returned as is, while the caught write failure returns 30000
            // instead.
            return response.delay;
        }
    }
}
