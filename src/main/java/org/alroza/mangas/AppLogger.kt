/*
 * Writes a throwable's message and stack trace to Logcat under one tag.
 */
package org.alroza.mangas

import android.util.Log

object AppLogger {
    fun logError(e: Throwable) {
        Log.e("Mangas", e.message, e)
    }
}
