/*
 * Lets Moshi read and write Date fields: fromJson reads a long and toJson writes Date.time, so the
 * milliseconds round-trip unchanged.
 */
package org.alroza.mangas

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.util.Date

/** A date as its milliseconds, a JSON number. */
class DateAdapter : JsonAdapter<Date>() {
    override fun fromJson(reader: JsonReader) = Date(reader.nextLong())

    override fun toJson(writer: JsonWriter, value: Date?) {
        writer.value(value!!.time)
    }
}
