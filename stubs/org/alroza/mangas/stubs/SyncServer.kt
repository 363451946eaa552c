// Stand-in for the sync server: POST /api/sync2 on 127.0.0.1, each user's rows kept in memory.
package org.alroza.mangas.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpServer
import org.alroza.mangas.DateAdapter
import org.alroza.mangas.entities.StoredChapter
import org.alroza.mangas.entities.StoredManga
import org.alroza.mangas.models.SyncRequest
import java.net.InetSocketAddress
import java.util.Date
import java.util.zip.GZIPInputStream

class SyncServer(port: Int) {
    private val adapter = Moshi.Builder().add(Date::class.java, DateAdapter()).build().adapter(SyncRequest::class.java)
    private val mangas = HashMap<Pair<String, String>, StoredManga>()
    private val chapters = HashMap<Pair<String, String>, StoredChapter>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/api/sync2"
    var lastEncoding: String? = null

    init {
        server.createContext("/api/sync2") { exchange ->
            lastEncoding = exchange.requestHeaders.getFirst("Content-Encoding")
            val body = exchange.requestBody.let { if (lastEncoding == "gzip") GZIPInputStream(it) else it }
            val request = adapter.fromJson(body.readBytes().toString(Charsets.UTF_8))!!
            val (uid, since) = request.uid to request.timestamp
            // A row replaces the stored one unless that one is newer.
            val response = synchronized(this) {
                request.mangas.forEach { if (mangas[uid to it.id]?.timestamp ?: 0 <= it.timestamp) mangas[uid to it.id] = it }
                request.chapters.forEach { if (chapters[uid to it.id]?.timestamp ?: 0 <= it.timestamp) chapters[uid to it.id] = it }
                SyncRequest(
                    Date().time, uid,
                    mangas.filter { it.key.first == uid && it.value.timestamp > since }.values.toList(),
                    chapters.filter { it.key.first == uid && it.value.timestamp > since }.values.toList(),
                    request.delay
                )
            }
            val bytes = adapter.toJson(response).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
