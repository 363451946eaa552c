/*
 * Coroutine exception handler for adding a manga from a search row. It writes the failure to the
 * app log and to Crashlytics, then hides the row's spinner.
 */
package org.alroza.mangas.search.holder

import android.view.View
import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import org.alroza.mangas.AppLogger
import org.alroza.mangas.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** After a failed add, shows the row's Add button again. */
class AddMangaCallback(key: CoroutineContext.Key<*>, private val listener: MangaAddClickListener) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * This touches views, so the coroutine must run on the main thread, as the one in addManga
     * does.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AppLogger.logError(exception)
        Crashlytics.logException(exception)
        val row = listener.holder.itemView
        row.findViewById<View>(R.id.loadingSpinner).visibility = View.GONE
        row.findViewById<View>(R.id.btnAdd).visibility = View.VISIBLE
    }
}
