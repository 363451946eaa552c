/*
 * Handles a tap on a search result's add button by showing the row's spinner, hiding the button,
 * then asking the holder to add this manga with a callback that is given this listener.
 */
package org.alroza.mangas.search.holder

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import kotlinx.coroutines.CoroutineExceptionHandler
import org.alroza.mangas.R
import org.alroza.mangas.models.Manga

class MangaAddClickListener(val holder: MangaViewHolder, private val manga: Manga) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Swap the add button for the loading spinner while the manga is being added
        val loadingSpinner = holder.itemView.findViewById<ProgressBar>(R.id.loadingSpinner)
        loadingSpinner.visibility = View.VISIBLE
        val btnAdd = holder.itemView.findViewById<Button>(R.id.btnAdd)
        btnAdd.visibility = View.GONE
        val callback = AddMangaCallback(CoroutineExceptionHandler, this)
        // The button is hidden before the add starts, so it cannot be tapped again while this add
        // is in progress.
        holder.addManga(manga, callback)
    }
}
