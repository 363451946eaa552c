// Stand-in for the sync server, which can't be had here: serves POST /api/sync2 on 127.0.0.1 and
// merges each user's rows in memory. Port 0 takes a free one.
package org.alroza.mangas.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpServer
import org.alroza.mangas.DateAdapter
import org.alroza.mangas.models.SyncRequest
import java.net.InetSocketAddress
import java.util.Date
import java.util.zip.GZIPInputStream

class SyncServer(port: Int) {
    private val adapter = Moshi.Builder().add(Date::class.java, DateAdapter()).build()
        .adapter(SyncRequest::class.java)
    private val mangas = HashMap<Pair<String, String>, org.alroza.mangas.entities.StoredManga>()
    private val chapters = HashMap<Pair<String, String>, org.alroza.mangas.entities.StoredChapter>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/api/sync2"

    /** Content-Encoding of the last request. */
    var lastEncoding: String? = null

    init {
        server.createContext("/api/sync2") { exchange ->
            lastEncoding = exchange.requestHeaders.getFirst("Content-Encoding")
            val body = exchange.requestBody.let { if (lastEncoding == "gzip") GZIPInputStream(it) else it }
            val request = adapter.fromJson(body.readBytes().toString(Charsets.UTF_8))!!
            val response = synchronized(this) {
                SyncRequest(
                    Date().time, request.uid,
                    merge(mangas, request.uid, request.mangas, { it.id }, { it.timestamp }, request.timestamp),
                    merge(chapters, request.uid, request.chapters, { it.id }, { it.timestamp }, request.timestamp),
                    request.delay
                )
            }
            val bytes = adapter.toJson(response).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /** Keeps each row unless the stored one is newer; gives the user's rows changed after since. */
    private fun <T> merge(
        store: HashMap<Pair<String, String>, T>, uid: String, rows: List<T>,
        id: (T) -> String, time: (T) -> Long, since: Long
    ): List<T> {
        rows.forEach { if (store[uid to id(it)]?.let(time) ?: Long.MIN_VALUE <= time(it)) store[uid to id(it)] = it }
        return store.filterKeys { it.first == uid }.values.filter { time(it) > since }
    }

    fun stop() = server.stop(0)
}
