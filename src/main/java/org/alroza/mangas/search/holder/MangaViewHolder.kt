/*
 * Shows a search result in a row and writes it to the signed-in user's library when it is added.
 * The Add button gets a MangaAddClickListener that holds this holder and the manga. addManga
 * writes the row in a main-thread coroutine: success hides the spinner, and any exception goes to
 * the given AddMangaCallback.
 */
package org.alroza.mangas.search.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.alroza.mangas.R
import org.alroza.mangas.entities.MangaDatabase
import org.alroza.mangas.entities.StoredManga
import org.alroza.mangas.models.Manga
import java.util.Date

class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(manga: Manga) {
        itemView.findViewById<TextView>(R.id.name).text = manga.name
        itemView.findViewById<View>(R.id.btnAdd).setOnClickListener(MangaAddClickListener(this, manga))
    }

    /** Stamped with the time, so that the next sync sends it. */
    fun addManga(manga: Manga, callback: AddMangaCallback) {
        CoroutineScope(Dispatchers.Main).launch(callback) {
            // With no signed-in user this throws before anything is written.
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            MangaDatabase.getInstance().mangaDao()
                .safeUpsertAll(StoredManga(manga.id, manga.name, uid, Date().time))
            itemView.findViewById<View>(R.id.loadingSpinner).visibility = View.GONE
        }
    }
}
